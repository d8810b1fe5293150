/*
 * Pairs an isOk status string with a list of IntegralInfo records; the list is stored by
 * reference, not copied.
 */
package com.dalnonia.friedrice.integral;

import java.util.ArrayList;

/**
 * 积分记录列表
 */
public class IntegralRecord {

    private String isOk;
    private ArrayList<IntegralInfo> infos;

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }

    public ArrayList<IntegralInfo> getInfos() {
        return infos;
    }

    public void setInfos(ArrayList<IntegralInfo> infos) {
        this.infos = infos;
    }
}
