/*
 * Serializable plain data holder whose public fields, such as class name, class id, avatar and
 * join flag, are read and written directly; it has no logic.
 */
package com.sytalor.im.model;

import java.io.Serializable;

public class InvitedMsg implements Serializable {

    public String schoolName;
    public boolean isV;
    public String class_avatar;
    public String className;
    public String classId;
    public String content;
    public boolean isJoin;
    public String invited_user_name;
    public String invite_user_name;
    public String tag;
}
