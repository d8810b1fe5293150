/*
 * Plain holder for one exchangeable gift: a name, two image fields, an integral value and an
 * introduction, all stored as given.
 */
package com.dalnonia.friedrice.integral;

/**
 * 可兑换的礼品
 */
public class IntegralExchangeInfo {

    private String gift_name;
    private String image;
    /**
     * Kept as a string, so any arithmetic on it must parse it first, and parsing fails on
     * non-numeric text.
     */
    private String integral;
    private String introduce;
    private String down_image;

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getDown_image() {
        return down_image;
    }

    public void setDown_image(String down_image) {
        this.down_image = down_image;
    }
}
