/*
 * Serializable holder of one report item's label and display text. Its plain setters neither check
 * nor format values, so both fields start as null.
 */
package com.nordenia.wlbmiddleware.report.model;

import java.io.Serializable;

/**
 * 员工日报的一项:名称和显示的值(如"销售笔数"、"2笔")
 */
public class EmployeeDailySaleReportModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
