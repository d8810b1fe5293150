/*
 * Entity holding the fields of one goods item: name, image paths, prices, flags, counts, group-buy
 * figures and times, and up to three locations. It implements Serializable so an instance can be
 * written by Java serialization, for example into an Intent extra. Every field has a getter and a
 * setter except name, image, price and zhongLei, which have setters only. Callers fill it through
 * those setters and read it back through the getters.
 */
package com.dalnonia.friedrice.enter;

import java.io.Serializable;

/**
 * 操作信息对应的操作信息的加载使用的实体对应的类
 */
public class VegetableInfo implements Serializable {

    /**
     * These fields are public, so other code can read or set them directly. The setters write the
     * same fields.
     */
    public String name;
    public String image;
    public String price;
    public String falges;
    public String zhongLei;
    public String jianJie;

    /**
     * Package-private, so code in the same package can read these directly as well as through
     * their getters.
     */
    String effect;
    String imageDown;
    String imageOver;

    /**
     * Counts here are kept as strings, except total and minPeole, which are ints. Callers must
     * parse before comparing, e.g. groupNumber against minPeole.
     */
    private String num;
    private int total;           //商品总份数
    private String pic;          //跳转的网页地址
    private String groupPrice;   //团购价格
    private int minPeole;        //达到团购需要的最小的人数
    private String groupNumber;  //参与团购的人数
    private long nowTime;        //服务器的当前时间
    private long groupOutTime;   //团购超时时间
    private String nowPersonNumber;
    private String loc1Special;  //商品地点1
    private String loc2Special;  //商品地点2
    private String loc3Special;  //商品地点3

    public String getFalges() {
        return falges;
    }

    public void setFalges(String falges) {
        this.falges = falges;
    }

    public String getLoc1Special() {
        return loc1Special;
    }

    public void setLoc1Special(String loc1Special) {
        this.loc1Special = loc1Special;
    }

    public String getLoc2Special() {
        return loc2Special;
    }

    public void setLoc2Special(String loc2Special) {
        this.loc2Special = loc2Special;
    }

    public String getLoc3Special() {
        return loc3Special;
    }

    public void setLoc3Special(String loc3Special) {
        this.loc3Special = loc3Special;
    }

    /**
     * Reads total. The getter is named getTotle, while its setter is setTotal.
     */
    public int getTotle() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getNowPersonNumber() {
        return nowPersonNumber;
    }

    public void setNowPersonNumber(String nowPersonNumber) {
        this.nowPersonNumber = nowPersonNumber;
    }


    public String getGroupNumber() {
        return groupNumber;
    }

    public void setGroupNumber(String groupNumber) {
        this.groupNumber = groupNumber;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public long getGroupOutTime() {
        return groupOutTime;
    }

    public void setGroupOutTime(long groupOutTime) {
        this.groupOutTime = groupOutTime;
    }

    public int getMinPeole() {
        return minPeole;
    }

    public void setMinPeole(int minPeole) {
        this.minPeole = minPeole;
    }

    public String getGroupPrice() {
        return groupPrice;
    }

    public void setGroupPrice(String groupPrice) {
        this.groupPrice = groupPrice;
    }

    public String getEffect() {
        return effect;
    }

    public void setEffect(String effect) {
        this.effect = effect;
    }


    /**
     * Returns the page address kept in pic.
     */
    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getJianJie() {
        return jianJie;
    }

    public void setJianJie(String jianJie) {
        this.jianJie = jianJie;
    }

    public String getZhongLei() {
        return zhongLei;
    }

    public void setZhongLei(String zhongLei) {
        this.zhongLei = zhongLei;
    }

    public String getImageOver() {
        return imageOver;
    }

    public void setImageOver(String imageOver) {
        this.imageOver = imageOver;
    }

    public String getImageDown() {
        return imageDown;
    }

    public void setImageDown(String imageDown) {
        this.imageDown = imageDown;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
