/*
 * Declares ContactsHistoryBean as an empty public class without fields or methods.
 */
package com.veldelin.ui.message;

public class ContactsHistoryBean {
}
