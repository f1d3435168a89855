/*
 * Plain holder for one phone contact; isSelected starts false.
 */
package com.sytalor.im.model;

/**
 * 手机通讯录联系人model
 */

public class PhoneContacts {

    public long contact_id;
    public String name;
    public String number;
    public long photo_id;
    public boolean isSelected = false;
}
