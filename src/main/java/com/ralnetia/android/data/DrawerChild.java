/*
 * Holds an option's label and a resource id, both set by the constructor and never changed
 * afterwards.
 */
package com.ralnetia.android.data;

/**
 * One option under an expandable drawer item.
 */
public class DrawerChild {

    private String name;
    private int resId;

    public DrawerChild(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public int getResId() {
        return resId;
    }
}
