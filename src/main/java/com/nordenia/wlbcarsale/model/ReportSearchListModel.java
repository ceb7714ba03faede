package com.nordenia.wlbcarsale.model;

import java.io.Serializable;

/**
 * 客户查询的一行:金额、笔数都是带标签的显示文字
 */
public class ReportSearchListModel implements Serializable {

	private int index;
	private String fullname;
	private String typeid;
	private String artotal;
	private String preartotal;
	private String qty;
	private String income;
	private String total;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getArtotal() {
		return artotal;
	}

	public void setArtotal(String artotal) {
		this.artotal = artotal;
	}

	public String getPreartotal() {
		return preartotal;
	}

	public void setPreartotal(String preartotal) {
		this.preartotal = preartotal;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public String getTotal() {
		return total;
	}
}
