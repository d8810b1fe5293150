/*
 * Plain holder for one row of the main list: a name, a message, an image address and a numeric
 * time. MainActivity passes on only the name when a row is tapped.
 */
package com.dalnonia.friedrice.enter;

/**
 * 主界面列表的一道菜（今日菜单 / 我的订单 / 今日厨房）
 */
public class MainDateInfo {

    private String name;
    private String message;
    private String imageUrl;
    private long time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
