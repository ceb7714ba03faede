/*
 * Opens a bill screen titled with the inherited vchname that requests receivable account details
 * via the getaraccountdetails function type.
 */
package com.nordenia.wlbcarsale.report.ctype;

import org.json.JSONObject;

public class ArtotalAccountBill extends MsgBillParent {
	@Override
	protected void initParams() {
		getActionBar().setTitle(vchname);
		FuncType = "getaraccountdetails";//获取应收账款
	}

	@Override
	protected void doSuccess(JSONObject object) {
		super.doSuccess(object);
	}
}
