/*
 * Plain data holder for one user's profile and account figures, set and read through getters and
 * setters with no checks or derived values. The voucher fields and chargeMoneySum are int counts
 * that start at 0. integral and money are kept as strings and stay null until set, so callers must
 * handle null before parsing them.
 */
package com.dalnonia.friedrice.person;

public class PersonalInfo {
	private int chargeMoneySum;
	private int voucher100;
	private int voucher50;
	private int voucher20;
	private int voucher10;
	private int voucher5;
	private int oldVoucher;
	private int voucher2;
	private int expireVoucher;
	private int num;

	private int id;
	private String nickName;
	private String grade;
	private String phoneNum;
	private String vipToDate;
	private String integral;
	private String money;
	/**
	 * discount is the only floating-point field, and getDiscount returns 0.0 until it is set.
	 */
	private double discount;
	/**
	 * Its accessors are named isBoundWeiXin and setBoundWeiXin, the bean pattern for a boolean
	 * property called boundWeiXin.
	 */
	private boolean isBoundWeiXin;
	
	public boolean isBoundWeiXin() {
		return isBoundWeiXin;
	}
	public void setBoundWeiXin(boolean isBoundWeiXin) {
		this.isBoundWeiXin = isBoundWeiXin;
	}
	public int  getOldVoucher(){
		return oldVoucher;
	}
	public void setOldVoucher(int oldVoucher){
		this.oldVoucher = oldVoucher;
	}
	public int getVoucher2() {
		return voucher2;
	}
	public void setVoucher2(int voucher2) {
		this.voucher2 = voucher2;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public int getChargeMoneySum() {
		return chargeMoneySum;
	}
	public void setChargeMoneySum(int chargeMoneySum) {
		this.chargeMoneySum = chargeMoneySum;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public String getVipToDate() {
		return vipToDate;
	}
	public int getExpireVoucher(){
		return expireVoucher;
	}
	public void setExpireVoucher(int expireVoucher){
		this.expireVoucher = expireVoucher;
	}
	public void setVipToDate(String vipToDate) {
		this.vipToDate = vipToDate;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getVoucher100() {
		return voucher100;
	}
	public void setVoucher100(int voucher100) {
		this.voucher100 = voucher100;
	}
	public int getVoucher50() {
		return voucher50;
	}
	public void setVoucher50(int voucher50) {
		this.voucher50 = voucher50;
	}
	public int getVoucher20() {
		return voucher20;
	}
	public void setVoucher20(int voucher20) {
		this.voucher20 = voucher20;
	}
	public int getVoucher10() {
		return voucher10;
	}
	public void setVoucher10(int voucher10) {
		this.voucher10 = voucher10;
	}
	public int getVoucher5() {
		return voucher5;
	}
	public void setVoucher5(int voucher5) {
		this.voucher5 = voucher5;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIntegral() {
		return integral;
	}
	public void setIntegral(String integral) {
		this.integral = integral;
	}
	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	/**
	 * Includes only the five main voucher counts, id, grade, integral, money and discount.
	 * chargeMoneySum, oldVoucher, voucher2, expireVoucher, num, nickName, phoneNum, vipToDate and
	 * the binding flag are left out, so two objects can print alike while differing in those
	 * fields.
	 */
	@Override
	public String toString() {
		return "PersonalInfo [voucher100=" + voucher100 + ", voucher50="
				+ voucher50 + ", voucher20=" + voucher20 + ", voucher10="
				+ voucher10 + ", voucher5=" + voucher5 + ", id=" + id
				+ ", grade=" + grade + ", integral=" + integral + ", money="
				+ money + ", discount=" + discount + "]";
	}

}
