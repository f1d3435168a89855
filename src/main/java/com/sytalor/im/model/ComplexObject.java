package com.sytalor.im.model;

/**
 * A header row of the contacts lists: a category title, or the class row whose object is the
 * IMClass.
 */
public class ComplexObject {
    private String name;
    private int type;
    private Object object;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
