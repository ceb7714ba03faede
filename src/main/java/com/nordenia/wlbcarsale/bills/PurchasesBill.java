/*
 * Sets up the purchase bill screen on AllBillParent. It relabels the warehouse and partner rows,
 * moves the default warehouse from the in side to the out side, and defaults the partner from
 * t_sys_config and the pay account from the value last saved through util. Header validation
 * requires a partner when its row is visible, limits the account total, then checks the detail
 * rows. The account-total row is shown only for vchtype 14; its value is saved with the header and
 * restored from a cursor or from JSON.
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

/**
 * 采购单 单据界面
 */

public class PurchasesBill extends AllBillParent {

	@Override
	protected void setSelfVisible() {
		super.setSelfVisible();
		this.label_kfullname.setText(getRString(R.string.BillParent_sub_receipt));
		label_bfullname.setText(getRString(R.string.vendorname));
	}

	/**
	 * 选择往来单位类型
	 */
	@Override
	protected void selectBType() {
		Btype();

	}

	/**
	 * 设置业务单位默认单据
	 */
	@Override
	protected void setSelfDefaultData() {
		// The copy must happen before inktypeid is cleared. Otherwise outktypeid would receive the
		// empty string.
		outktypeid = inktypeid;
		inktypeid = "";
		isContorlBtype = getServerConfigByBoolean(getString(R.string.basic_gongyingshang));
		// These defaults are set before super.setSelfDefaultData, so the parent works from them.
		btypeid = db.getStringFromSQL(
				"select value from t_sys_config where name = 'btype'", null);
		receiveatypeid = util.getPurchaseBillPayAccount();
		super.setSelfDefaultData();
	}

	/**
	 * 检验表头数据
	 * 
	 * @return true检验通过，false检验未通过
	 */
	@Override
	protected boolean checkTitleData() {
		if (ll_customer.getVisibility() == View.VISIBLE
				&& btypeid.compareTo("") == 0) {
			showToast(getRString(R.string.BillParent_msg_entervtype));
			return false;
		} else {
			// The check applies only while the row is visible. For example, 1000000001 fails,
			// while exactly 1000000000 passes.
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
			// If accounttotal is missing, the exception is caught and the current text stays.
			textview_accounttotal.setText(ComFunc.TotalZeroToEmpty(json.getDouble("accounttotal")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void SaveReceiveAccount() {
		super.SaveReceiveAccount();
		// Stores the chosen account so that setSelfDefaultData can offer it on the next bill.
		util.setPurchaseBillPayAccount(receiveatypeid);
	}

	@Override
	protected void insertDataBaseNdxData(ContentValues values) {

		// The account id comes from the receive-account view's tag, which must be set before
		// saving.
		values.put("account", textview_receiveaccount.getTag().toString());
		values.put("accountTotal", textview_accounttotal.getText().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onPageStart(this, "PurchasesBillp");
	}

	@Override
	public void onPause() {
		super.onPause();

		StatService.onPageEnd(this, "PurchasesBillp");
	}
}
