/*
 * Public-field holder for a signed-in user's IDs, name, role, gender and device type.
 */
package com.veldelin.ui.domain;

/**
 * 用户登录返回信息
 */

public class UserInfo{

    public int userId;
    public int serverId;
    public String name;
    public int role;
    public int gender;
    public int signDevType;

}
