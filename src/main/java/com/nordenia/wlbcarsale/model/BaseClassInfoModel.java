package com.nordenia.wlbcarsale.model;

/**
 * 分类(getbaseclassinfolist 的 classdata 一行)
 */
public class BaseClassInfoModel {

	private String fullname;
	private String typeid;

	public BaseClassInfoModel() {
	}

	public BaseClassInfoModel(String fullname, String typeid) {
		this.fullname = fullname;
		this.typeid = typeid;
	}

	public String getFullname() {
		return fullname;
	}

	public String getTypeid() {
		return typeid;
	}
}
