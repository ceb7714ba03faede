/*
 * Plain holder for one order line: product code, name and order, delivery and outstanding
 * quantities, all as strings.
 */
package com.nordenia.wlbcarsale.bills;

public class ChooseBillChildModel {
	public String pusercode;
	public String pfullname;
	public String orderqty;
	public String deliverqty;
	public String undeliverqty;
	public String dlyorder;
	public String recordcount;
	public String linesummary;
	/**
	 * 是否继续拉数据
	 */
	public boolean loadmore;
}
