/*
 * Shared constants: two string keys, two distinct integer status codes for a network error and a
 * full collection, and a set of action names.
 */
package com.veldelin.app.entity;

public interface Constants {
    public static final String CLASS_ID      =  "CLASSID";
    public static final String IS_IGNORE     =  "CLASSID";
    public static final int NETWORK_ERROR    =   0x00100001;
    public static final int COLLECTION_FULL  =   0x00100002; 
   
    /**
     * Each action string equals its own constant name, so a received action can be matched with
     * equals against these constants.
     */
    public static final String ACTION_COME_NEW_MESSAGE_IN_CHATTING    =  "ACTION_COME_NEW_MESSAGE_IN_CHATTING";
    public static final String ACTION_IGNORE_MESSAGE                  =  "ACTION_IGNORE_MESSAGE";
    public static final String ACTION_CAHT_MSG_CLEAR                  =  "ACTION_CAHT_MSG_CLEAR";
    public static final String ACTION_CONTACTS_ADD                    =  "ACTION_CONTACTS_ADD";
    public static final String ACTION_CLASS_JOIN_SUCCESS              =  "ACTION_CLASS_JOIN_SUCCESS";
    public static final String ACTION_CLASS_CREATE_SUCCESS            =  "ACTION_CLASS_CREATE_SUCCESS";
}
