package com.sytalor.im.model;

import java.io.Serializable;

public class CommentItem implements Serializable {
    private static final long serialVersionUID = 5259589347327455664L;

    public String comment;
    public String show_name;
    public String userId;

}
