/*
 * Pairs a message string with a list of MainDateInfo rows. It can be filled field by field through
 * the no-argument constructor and setters, or all at once through the two-argument constructor.
 */
package com.dalnonia.friedrice.enter;

import java.util.ArrayList;

public class MainDatas {

    //主界面从服务器返回的json解析的基类
    private ArrayList<MainDateInfo> infos;
    private String message;


    public MainDatas() {
    }

    public MainDatas(String message, ArrayList<MainDateInfo> infos) {
        this.infos = infos;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<MainDateInfo> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<MainDateInfo> infos) {
        this.infos = infos;
    }
}
