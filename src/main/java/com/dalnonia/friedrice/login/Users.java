/*
 * Plain holder for one server answer with five string fields, filled through setters and stored as
 * given; only rt, id and rtmsg can be read back.
 */
package com.dalnonia.friedrice.login;

/**
 * 登录、验证码等接口的返回结果
 */
public class Users {

    private String rt;
    private String id;
    private String rtmsg;
    private String mark;
    private String is_or_no;

    public String getRt() {
        return rt;
    }

    public void setRt(String rt) {
        this.rt = rt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRtmsg() {
        return rtmsg;
    }

    public void setRtmsg(String rtmsg) {
        this.rtmsg = rtmsg;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setIs_or_no(String is_or_no) {
        this.is_or_no = is_or_no;
    }
}
