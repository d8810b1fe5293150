/*
 * Holds one voucher entry built by ParserDatas.vourcherjson. A used-voucher record fills only
 * voucher and outTime. A counted record fills the count, start date, end date, validity, source
 * and voucher text.
 */
package com.dalnonia.friedrice.utils;

public class VourcherInfo {
	/**
	 * Kept as a long taken from the record's "time", unlike time, which holds the "date2" string.
	 */
	private long outTime;
	String startTime;
	String qiXian;// 有效日期【y_n】
	String time;
	String consume;
	String voucher;
	String voucherNum;

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getQiXian() {
		return qiXian;
	}

	public void setQiXian(String qiXian) {
		this.qiXian = qiXian;
	}

	/**
	 * Filled from the "from1" key.
	 */
	String from;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getConsume() {
		return consume;
	}

	public void setConsume(String consume) {
		this.consume = consume;
	}

	public String getVoucher() {
		return voucher;
	}

	public void setVoucher(String voucher) {
		this.voucher = voucher;
	}

	public String getVoucherNum() {
		return voucherNum;
	}

	public void setVoucherNum(String voucherNum) {
		this.voucherNum = voucherNum;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public long getOutTime() {
		return outTime;
	}

	public void setOutTime(long outTime) {
		this.outTime = outTime;
	}

	/**
	 * Lists every field, including consume, which the parser never sets.
	 */
	@Override
	public String toString() {
		return "VourcherInfo [startTime=" + startTime + ", outTime=" + outTime
				+ ", qiXian=" + qiXian + ", time=" + time + ", consume="
				+ consume + ", voucher=" + voucher + ", voucherNum="
				+ voucherNum + ", from=" + from + "]";
	}

}
