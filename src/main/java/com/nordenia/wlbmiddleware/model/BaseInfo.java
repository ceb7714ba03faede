/*
 * Plain bean for one row of a basic-information pick list, with seven properties that each have a
 * getter and a setter. None of the setters check their input, so every string property starts as
 * null until it is set.
 */
package com.nordenia.wlbmiddleware.model;

/**
 * 基本信息选择列表的一行
 */
public class BaseInfo {
	private String baseTypeid;
	private String baseFullName;
	private String baseUserCode;
	private String baseCustom1;
	private String baseStandard;
	private String baseType;
	/**
	 * A primitive flag, so it reads false until setShowPre(true) is called.
	 */
	private boolean showPre;

	public String getBaseTypeid() { return baseTypeid; }
	public void setBaseTypeid(String baseTypeid) { this.baseTypeid = baseTypeid; }
	public String getBaseFullName() { return baseFullName; }
	public void setBaseFullName(String baseFullName) { this.baseFullName = baseFullName; }
	public String getBaseUserCode() { return baseUserCode; }
	public void setBaseUserCode(String baseUserCode) { this.baseUserCode = baseUserCode; }
	public String getBaseCustom1() { return baseCustom1; }
	public void setBaseCustom1(String baseCustom1) { this.baseCustom1 = baseCustom1; }
	public String getBaseStandard() { return baseStandard; }
	public void setBaseStandard(String baseStandard) { this.baseStandard = baseStandard; }
	public String getBaseType() { return baseType; }
	public void setBaseType(String baseType) { this.baseType = baseType; }
	public boolean isShowPre() { return showPre; }
	public void setShowPre(boolean showPre) { this.showPre = showPre; }
}
