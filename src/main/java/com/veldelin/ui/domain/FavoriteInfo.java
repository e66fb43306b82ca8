/*
 * Serializable public-field record of one favorited course, holding its own record id, the course
 * id, names, image, type and description.
 */
package com.veldelin.ui.domain;

import java.io.Serializable;

/**
 * 功能描述：收藏课程的相关信息
 */

public class FavoriteInfo  implements Serializable{
    private static final long serialVersionUID = 1L;
    public int id;
    public int courseId;
    public String courseName;
    public String providerName;
    public String organizationName;
    public String coursePhoto;
    public String courseType;
    public String courseDescription;
}
