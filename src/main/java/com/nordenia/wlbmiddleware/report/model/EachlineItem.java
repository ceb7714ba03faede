/*
 * Holds two report items shown side by side in one row. Both fields are public and may be
 * reassigned after construction.
 */
package com.nordenia.wlbmiddleware.report.model;

import java.io.Serializable;

/**
 * 员工日报的一行:两项,项数为奇数时最后一行的 item2 为 null
 */
public class EachlineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public EmployeeDailySaleReportModel item1;
	public EmployeeDailySaleReportModel item2;

	public EachlineItem(EmployeeDailySaleReportModel item1, EmployeeDailySaleReportModel item2) {
		this.item1 = item1;
		this.item2 = item2;
	}
}
