/*
 * Plain holder for one record row with six string fields, stored exactly as set without parsing or
 * validation.
 */
package com.dalnonia.friedrice.integral;

/**
 * 积分记录（充值记录也用它）
 */
public class IntegralInfo {

    private String id;
    /**
     * The time and the two amount fields are text, so sorting or summing them needs the caller to
     * parse them first.
     */
    private String time;
    private String outNum;
    private String intNum;
    private String state;
    private String getMoney;

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOutNum() {
        return outNum;
    }

    public void setOutNum(String outNum) {
        this.outNum = outNum;
    }

    public String getIntNum() {
        return intNum;
    }

    public void setIntNum(String intNum) {
        this.intNum = intNum;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGetMoney() {
        return getMoney;
    }

    public void setGetMoney(String getMoney) {
        this.getMoney = getMoney;
    }
}
