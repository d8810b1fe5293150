/*
 * Holds one person's VIP card values as plain fields, with no logic of its own. Every field is a
 * String except id. The getters and setters only read and write the matching field.
 */
package com.dalnonia.friedrice.integral;

public class PersonVipCardInfo {
	
	private String daoFu;
	private String send;
	private String clean;
	private String cooking;
	private String chef;
	private String discount;
	/**
	 * An int, so an instance whose id was never set reports 0 rather than null.
	 */
	private int id;
	private String msg;
	private String atonce;
	private String vip_type;
	/**
	 * Kept as text exactly as supplied; nothing in this class parses or checks it.
	 */
	private String vip_time;
	
	
	public String getVip_type() {
		return vip_type;
	}
	public void setVip_type(String vip_type) {
		this.vip_type = vip_type;
	}
	public String getVip_time() {
		return vip_time;
	}
	public void setVip_time(String vip_time) {
		this.vip_time = vip_time;
	}
	public String getAtonce() {
		return atonce;
	}
	public void setAtonce(String atonce) {
		this.atonce = atonce;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDaoFu() {
		return daoFu;
	}
	public void setDaoFu(String daoFu) {
		this.daoFu = daoFu;
	}
	public String getSend() {
		return send;
	}
	public void setSend(String send) {
		this.send = send;
	}
	public String getClean() {
		return clean;
	}
	public void setClean(String clean) {
		this.clean = clean;
	}
	public String getCooking() {
		return cooking;
	}
	public void setCooking(String cooking) {
		this.cooking = cooking;
	}
	public String getChef() {
		return chef;
	}
	public void setChef(String chef) {
		this.chef = chef;
	}
	public String getDiscount() {
		return discount;
	}
	public void setDiscount(String discount) {
		this.discount = discount;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	

}
