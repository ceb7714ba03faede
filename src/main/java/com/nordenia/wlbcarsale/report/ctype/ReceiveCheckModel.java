/*
 * Holds one statement row as parsed from the server's list: voucher type and code as ints, and
 * name, date, number and the two totals as strings, with one getter and setter per field. Rows are
 * grouped by comparing date exactly, and a row's code, name and type are passed on when it is
 * clicked.
 */
package com.nordenia.wlbcarsale.report.ctype;

import java.io.Serializable;

public class ReceiveCheckModel implements Serializable{

	private int vchtype;
	private int vchcode;
	
	private String vchname;
	private String date;
	private String number;
	/**
	 * Both totals stay as the server's strings and are shown without any formatting.
	 */
	private String atotal;
	private String dtotal;
	
	public int getVchtype() {
		return vchtype;
	}
	public void setVchtype(int vchtype) {
		this.vchtype = vchtype;
	}
	public int getVchcode() {
		return vchcode;
	}
	public void setVchcode(int vchcode) {
		this.vchcode = vchcode;
	}
	public String getVchname() {
		return vchname;
	}
	public void setVchname(String vchname) {
		this.vchname = vchname;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getAtotal() {
		return atotal;
	}
	public void setAtotal(String atotal) {
		this.atotal = atotal;
	}
	public String getDtotal() {
		return dtotal;
	}
	public void setDtotal(String dtotal) {
		this.dtotal = dtotal;
	}
	
	
}
