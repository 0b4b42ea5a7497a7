/*
 * Entry tying a title, tag and icon resource to a Class; the constructor sets all four fields.
 */
package com.telrotro.www.model;

public class Item {

    public Item(Class<?> cls, String title, String tag, int iconRes) {

        this.tag = tag;
        mIconRes = iconRes;
        mCls = cls;
        this.title = title;
    }

    public String title; //标题
    public String tag;
    public int mIconRes; //icon
    public Class<?> mCls; //点击标签要打开的Activity
}
