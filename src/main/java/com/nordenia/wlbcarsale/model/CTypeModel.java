package com.nordenia.wlbcarsale.model;

/**
 * 客户详情(getctypeinfo 的 json,字段名即键名)
 */
public class CTypeModel {

	private String artotal;
	private String preartotal;
	private String fullname;
	private String contact;
	private String fax;
	private String mobile;
	private String tel;
	private String email;
	private String address;
	private String openingbank;
	private String bankaccount;
	private String taxnumber;
	private String comment;
	private String settlename = "";
	private String upperlimit;
	private String usercode;
	private String cpartype;
	private String ipreprice;

	public String getArtotal() {
		return artotal;
	}

	public String getPreartotal() {
		return preartotal;
	}

	public String getFullname() {
		return fullname;
	}

	public String getContact() {
		return contact;
	}

	public String getFax() {
		return fax;
	}

	public String getMobile() {
		return mobile;
	}

	public String getTel() {
		return tel;
	}

	public String getEmail() {
		return email;
	}

	public String getAddress() {
		return address;
	}

	public String getOpeningbank() {
		return openingbank;
	}

	public String getBankaccount() {
		return bankaccount;
	}

	public String getTaxNumber() {
		return taxnumber;
	}

	public String getComment() {
		return comment;
	}

	public String getSettlename() {
		return settlename == null ? "" : settlename;
	}

	public String getUpperlimit() {
		return upperlimit;
	}

	public String getUsercode() {
		return usercode;
	}

	public String getCpartype() {
		return cpartype;
	}

	public String getIpreprice() {
		return ipreprice;
	}
}
