/*
 * Describes one tool entry, built either from a bare index or from a JSON object whose string
 * fields are resolved into a drawable id, a color and an Activity class.
 */
package com.talretra.electronichouse.common;

import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

public class ToolItem {
    /**
     * 编号ID
     */
    public String itemId;
    /**
     * 名称
     */
    public String name;
    /**
     * 页面
     */
    public String page;
    /**
     * 描述
     */
    public String description;
    /**
     * web地址
     */
    public String url;
    /**
     * 图标资源ID
     */
    public int imageResId;
    /**
     * 颜色
     */
    public int color;
    /**
     * 下标
     */
    public int index;
    /**
     * Neither constructor sets this field, so it starts at 0.
     */
    public int flag;
    /**
     * 工具页面类
     */
    public Class<?> activityClass;

    public ToolItem(int index) {
        this.index = index;
    }

    public ToolItem(Context context, JSONObject json) {
        this.itemId = json.optString("id");
        this.name = json.optString("name");
        this.description = json.optString("desc");
        this.page = json.optString("page");
        this.url = json.optString("url");
        // optString turns missing keys into "", so a missing image gives resource id 0, and a
        // missing or malformed color makes Color.parseColor throw IllegalArgumentException out of
        // this constructor.
        String resName = json.optString("image");
        String colorString = json.optString("color");
        String className = json.optString("activity");
        this.imageResId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());// 通过名称获取资源ID
        this.color = Color.parseColor(colorString);
        try {
            // An unknown class name prints the stack trace and leaves activityClass null.
            this.activityClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
