/*
 * Pairs a PersonalInfo with an isOk status string; both are null until set.
 */
package com.dalnonia.friedrice.person;

/**
 * 个人中心接口的返回结果
 */
public class PersonalResult {

    private PersonalInfo info;
    private String isOk;

    public PersonalInfo getInfo() {
        return info;
    }

    public void setInfo(PersonalInfo info) {
        this.info = info;
    }

    public void setIsOk(String isOk) {
        this.isOk = isOk;
    }
}
