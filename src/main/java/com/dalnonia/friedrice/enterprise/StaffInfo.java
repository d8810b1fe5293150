/*
 * Plain holder for one staff member. Name, phone and money are all kept as strings, and the
 * enterprise list rows display only the name and phone.
 */
package com.dalnonia.friedrice.enterprise;

/**
 * 企业员工
 */
public class StaffInfo {

    private String name;
    private String phone;
    private String money;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
