/*
 * String keys for Intent extras passed between pages and in returned results. Sender and receiver
 * must use the same constant, so changing a value breaks any side still reading the old key.
 */
package com.veldelin.ui.util;

/**用于页面返回请求时，Intent传递参数*/

public class IntentTypeUtils {
    public static final String ASC_COURSE_ID = "course_id";
    
    public static final String ASC_INTENT_LOGIN_ID = "login_id"; //记录LoginIdentifier的标识

    public static final String ASC_COURSE_DETAIL_RESULT = "course_detail_result"; //标识出课程详情页面被启动的动作

    public static final String ASC_ORGID = "orgid"; //记录登陆系统信息的ID

    public static final String ASC_ITEMID = "itemid"; //企业用户的子系统ID
   
    public static final String ASC_SNAPSHOT_ID = "snapshot_id"; //保存离线播放时章节ID
    
}
