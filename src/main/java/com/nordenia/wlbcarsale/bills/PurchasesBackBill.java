/*
 * Sets up an AllBillParent bill screen whose partner is labelled as the vendor. Defaults are set
 * before the parent's defaults run: the control flag from server config, the partner from the
 * btype entry in t_sys_config, and the pay account last saved through util. SaveReceiveAccount
 * writes that account back. Header validation checks the partner, then an upper limit on the
 * account total, then the detail rows. The account-total row appears only for vchtype 14 and is
 * saved with the header.
 */
package com.nordenia.wlbcarsale.bills;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.bills.AllBillParent;
import com.nordenia.wlbmiddleware.common.ComFunc;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchasesBackBill extends AllBillParent {

	@Override
	protected void setSelfVisible() {
		super.setSelfVisible();

		label_bfullname.setText(getRString(R.string.vendorname));
	}

	@Override
	protected void selectBType() {
		Btype();
	}

	@Override
	protected void setSelfDefaultData() {

		isContorlBtype = getServerConfigByBoolean(getString(R.string.basic_gongyingshang));
		// The defaults are assigned before super.setSelfDefaultData, so the parent's default logic
		// sees these values.
		btypeid = db.getStringFromSQL(
				"select value from t_sys_config where name = 'btype'", null);
		receiveatypeid = util.getPurchaseBackPayAccount();
		super.setSelfDefaultData();
	}

	@Override
	protected boolean checkTitleData() {
		if (ll_customer.getVisibility() == View.VISIBLE
				&& btypeid.compareTo("") == 0) {
			showToast(getRString(R.string.BillParent_msg_entervtype));
			return false;
		} else {
			// The limit applies only while the row is visible. For example, 1000000001 is
			// rejected, while exactly 1000000000 passes.
			if (ll_accounttotal.getVisibility() == View.VISIBLE
					&& ComFunc.StringToDouble(textview_accounttotal.getText()
							.toString()) > 1000000000) {
				showToast(getRString(R.string.BillParent_msg_aptotalmaxerror));
				return false;
			}
			// Once the header is accepted, the result comes from the detail check.
			return checkDetailData();
		}
	}

	@Override
	protected void setBillTitleVisible(int vchtype, boolean bDisplayTop) {
		// When bDisplayTop is false, the visibility is left untouched.
		if (bDisplayTop) {
			switch (vchtype) {
			// 14 shows the account total row
			case 14:
				this.ll_accounttotal.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}
		}
	}

	@Override
	protected void displaySelfBillTitle(Cursor cur) {
		textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(cur.getDouble(cur.getColumnIndex("accounttotal"))));
	}

	@Override
	protected void displayDifferentNdxData(JSONObject json) {
		try {
			// If accounttotal is missing, the exception is caught and the field keeps its current
			// text.
			textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(json.getDouble("accounttotal")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void insertDataBaseNdxData(ContentValues values) {
		// The account id is read from the receive-account view's tag, so the tag must already be
		// set when the bill is saved.
		values.put("account", textview_receiveaccount.getTag().toString());
		values.put("accountTotal", textview_accounttotal.getText().toString());
	}

	@Override
	protected void SaveReceiveAccount() {
		super.SaveReceiveAccount();
		// Remembers the chosen account, so the next new bill defaults to it in setSelfDefaultData.
		util.setPurchaseBackPayAccount(receiveatypeid);
	}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "PurchasesBackBillp");
	}
	@Override
	public void onPause() {
		super.onPause();
		
		StatService.onPageEnd(this, "PurchasesBackBillp");
	}
}
