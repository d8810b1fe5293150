/*
 * Plain holder for one staff order record. Its text fields are stored exactly as set, with no
 * parsing or checks.
 */
package com.dalnonia.friedrice.enterprise;

/**
 * 员工的订餐记录
 */
public class StaffOrderRecordInfo {

    private String name;
    private String standard;
    private String pic;
    private String sign;
    private String time;
    /**
     * A numeric time kept next to the text time field. The two are set separately, and nothing
     * here keeps them consistent with each other.
     */
    private long timeOrder;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimeOrder() {
        return timeOrder;
    }

    public void setTimeOrder(long timeOrder) {
        this.timeOrder = timeOrder;
    }
}
