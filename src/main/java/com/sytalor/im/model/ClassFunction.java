package com.sytalor.im.model;

import android.text.TextUtils;

import java.util.ArrayList;

public enum ClassFunction {
    FUNC_NULL("", 0, 0) ;

    private String name;
    private int resId, resSmallId;

    ClassFunction(String name, int resId, int resSmallId) {
        this.name = name;
        this.resId = resId;
        this.resSmallId = resSmallId;
    }

    public int getResId() {
        return resId;
    }

    public String getName() {
        return name;
    }

    public int getResSmallId() {
        return resSmallId;
    }

    public static ArrayList<ClassFunction> getAllClassFunction(String functionId) {
        ArrayList<ClassFunction> functions = new ArrayList<>(8);
        if (!TextUtils.isEmpty(functionId)) {
            String[] array = functionId.split(",");
            for (String item : array) {

            }
        }

        return functions;
    }

}
