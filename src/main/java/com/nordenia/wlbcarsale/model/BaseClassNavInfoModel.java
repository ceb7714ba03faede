package com.nordenia.wlbcarsale.model;

/**
 * 分类导航的一级(getbaseclassinfolist 的 navdata 一行),根为 "00000"
 */
public class BaseClassNavInfoModel {

	private String classid;
	private String classname;

	public String getClassid() {
		return classid;
	}

	public String getClassname() {
		return classname;
	}
}
