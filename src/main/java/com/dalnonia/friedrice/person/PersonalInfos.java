/*
 * Holds four address slots side by side, each with a name, phone and address, plus one falgs value
 * and one default_ value per slot and a single success_ok value. Every field starts as an empty
 * string, so a getter returns "" rather than null until its setter runs. The getters and setters
 * only read and replace fields; nothing here links the slots to each other or checks the format of
 * any value.
 */
package com.dalnonia.friedrice.person;

/**
 * 个人的四个收货地址（我的、公司、家庭、朋友）
 */
public class PersonalInfos {

    /**
     * falgs without a suffix belongs to the user's own slot, and the _company, _family and _friend
     * variants follow with one per slot; the class only stores their content and never reads it.
     */
    private String falgs = "";
    private String falgs_company = "";
    private String falgs_family = "";
    private String falgs_friend = "";
    /**
     * default_my and the three default_ fields after it pair one-to-one with the falgs fields, and
     * their values are kept exactly as given.
     */
    private String default_my = "";
    private String default_company = "";
    private String default_family = "";
    private String default_friend = "";
    /**
     * The own slot uses bare name, phone and address; the other slots repeat the same trio under
     * the company_, family_ and friend_ prefixes, so a change to the shape of one slot has to be
     * repeated for the other three.
     */
    private String name = "";
    private String phone = "";
    private String address = "";
    private String company_name = "";
    private String company_phone = "";
    private String company_address = "";
    private String family_name = "";
    private String family_phone = "";
    private String family_address = "";
    private String friend_name = "";
    private String friend_phone = "";
    private String friend_address = "";
    /**
     * success_ok belongs to no slot; it is a separate string carried alongside them.
     */
    private String success_ok = "";

    public String getFalgs() {
        return falgs;
    }

    /**
     * Setters neither trim nor check; passing null replaces the empty-string default, after which
     * the matching getter returns null.
     */
    public void setFalgs(String falgs) {
        this.falgs = falgs;
    }

    public String getFalgs_company() {
        return falgs_company;
    }

    public void setFalgs_company(String falgs_company) {
        this.falgs_company = falgs_company;
    }

    public String getFalgs_family() {
        return falgs_family;
    }

    public void setFalgs_family(String falgs_family) {
        this.falgs_family = falgs_family;
    }

    public String getFalgs_friend() {
        return falgs_friend;
    }

    public void setFalgs_friend(String falgs_friend) {
        this.falgs_friend = falgs_friend;
    }

    public String getDefault_my() {
        return default_my;
    }

    public void setDefault_my(String default_my) {
        this.default_my = default_my;
    }

    public String getDefault_company() {
        return default_company;
    }

    public void setDefault_company(String default_company) {
        this.default_company = default_company;
    }

    public String getDefault_family() {
        return default_family;
    }

    public void setDefault_family(String default_family) {
        this.default_family = default_family;
    }

    public String getDefault_friend() {
        return default_friend;
    }

    public void setDefault_friend(String default_friend) {
        this.default_friend = default_friend;
    }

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_phone() {
        return company_phone;
    }

    public void setCompany_phone(String company_phone) {
        this.company_phone = company_phone;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getFamily_name() {
        return family_name;
    }

    public void setFamily_name(String family_name) {
        this.family_name = family_name;
    }

    public String getFamily_phone() {
        return family_phone;
    }

    public void setFamily_phone(String family_phone) {
        this.family_phone = family_phone;
    }

    public String getFamily_address() {
        return family_address;
    }

    public void setFamily_address(String family_address) {
        this.family_address = family_address;
    }

    public String getFriend_name() {
        return friend_name;
    }

    public void setFriend_name(String friend_name) {
        this.friend_name = friend_name;
    }

    public String getFriend_phone() {
        return friend_phone;
    }

    public void setFriend_phone(String friend_phone) {
        this.friend_phone = friend_phone;
    }

    public String getFriend_address() {
        return friend_address;
    }

    public void setFriend_address(String friend_address) {
        this.friend_address = friend_address;
    }

    public String getSuccess_ok() {
        return success_ok;
    }

    public void setSuccess_ok(String success_ok) {
        this.success_ok = success_ok;
    }
}
