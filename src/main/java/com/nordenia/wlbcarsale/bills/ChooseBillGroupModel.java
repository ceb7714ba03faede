/*
 * Plain holder for one order header's id, voucher code, date and summary.
 */
package com.nordenia.wlbcarsale.bills;

public class ChooseBillGroupModel {
	public String orderid;
	public String vchcode;
	public String date;
	public String summary;
}
