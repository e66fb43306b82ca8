/*
 * Integer codes for Handler message types used by pages: general load and refresh results, chat
 * events, course data requests and user info. Values 0 to 7 cover the general and chat cases, 98
 * to 109 the course cases, and 200 the user info. The values are all distinct, so a handler's
 * switch can tell them apart; new codes must keep that.
 */
package com.veldelin.ui.util;

/**用于页面中定义Handler标识的变量类*/

public class HandlerTypeUtils {
 // 通用处理属性
    public static final int HZ_HANDLER_TYPE_LOAD_DATA = 0; //加载更多数据（当被滑动到最低端时）
    /**
     * Failure code paired with HZ_HANDLER_TYPE_LOAD_DATA.
     */
    public static final int HZ_HANDLER_TYPE_LOAD_DATA_FAIL = 1;
    public static final int HZ_HANDLER_TYPE_REFRESH = 2; //刷新数据（如果有数据刷新页面无数据更多）  
    public static final int HZ_HANDLER_FAIL_HTTP_EXCEPTION = 3; //请求时会出现网络出错、超时错误
    public static final int HZ_HANDLER_TYPE_LOAD_DATA_EMPTY = 4; //请求加载更多数据时，返回的数据为空
    public static final int LOGIN_SUCCESS=5; //登录成功

    //聊天内容
    public static final int CHAT_ACCEPT_FRIEND_MESSAGE_SUCCESS = 6;//收到好友信息
    public static final int CHAT_SEND_FRIEND_MESSAGE_SUCCESS = 7;//发送好友信息

    //课程信息获取
    public static final int ASC_LOAD_COURSE_COMMENT_SUCESS = 100; //读取课程留言信息
    /**
     * Failure code paired with ASC_LOAD_COURSE_COMMENT_SUCESS.
     */
    public static final int ASC_LOAD_COURSE_COMMENT_FAIL = 101;
    /**
     * The course-info codes are 98 and 99, just below the comment codes, though they are declared
     * after them.
     */
    public static final int ASC_LOAD_COURSE_INFO_SUCESS = 98; //读取课程信息
    public static final int ASC_LOAD_COURSE_INFO_FAIL = 99; 
    public static final int ASC_ADD_COURSE_FAVORITE_SUCESS = 102;//课程收藏
    public static final int ASC_ADD_COURSE_FAVORITE_FAIL = 103;//课程收藏失败   
    public static final int ASC_GET_COURSE_URL_SUCESS = 104; //读取课程URL地址
    public static final int ASC_GET_COURSE_URL_FAIL = 105; 
    public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_SUCESS = 106; //读取课程图片成功
    public static final int ASC_LOAD_COURSE_INFO_PIC_ICON_FAIL = 107;   
    public static final int ASC_CHECK_UPDATE_SUCCESS = 108; //检查应用更新成功
    public static final int ASC_CHECK_UPDATE_FAIL = 109;   

    //用户和好友信息
    public static final int GETUSERINFO_SUCCESS = 200; //获取用户信息
   
}
