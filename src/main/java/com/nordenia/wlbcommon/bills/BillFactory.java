/*
 * Maps bill types to the activity that handles them and starts that activity. It either creates a
 * bill from chosen order lines or opens a server bill read-only. Construction fills billMap
 * through initBillDictionary, and billIntent turns a type into an Intent that makeBill and
 * viewRemoteBill fill with their own extras. The static menuIdOf and getVchName lookups are shared
 * with BillList for permission ids and type names.
 */
package com.nordenia.wlbcommon.bills;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 单据工厂:单据类型对应的界面,按订单生成新单据,打开服务器上的单据
 */
public class BillFactory {

	/** 单据类型 → 单据界面;子类在 initBillDictionary 中加入自己的类型 */
	protected Map<Integer, Class<?>> billMap = new HashMap<Integer, Class<?>>();
	/**
	 * Both stay null under the no-argument constructor, which BillList uses only to copy billMap.
	 */
	protected Context mContext;
	protected SQLiteTemplate db;

	public BillFactory() {
		// billMap already exists from its field initializer here, so an overriding
		// initBillDictionary can add to it.
		initBillDictionary();
	}

	public BillFactory(Context cxt, SQLiteTemplate db) {
		this.mContext = cxt;
		this.db = db;
		initBillDictionary();
	}

	/** 通用单据类型:没有专门界面的由 AllBillParent 自己处理 */
	protected void initBillDictionary() {
		billMap.put(151, AllBillParent.class);
		billMap.put(11, AllBillParent.class);
		billMap.put(45, AllBillParent.class);
		billMap.put(21, AllBillParent.class);
		billMap.put(150, AllBillParent.class);
	}

	/**
	 * 新建一张该类型的单据,明细取自所选的订单行
	 * @param json [{"vchcode":订单,"dlyorder":订单行,"qty":本次数量}]
	 */
	public void makeBill(int vchtype, String json) {
		Intent intent = billIntent(vchtype);
		if (intent == null) {
			return;
		}
		// The permission check runs only when a database was given. When menuLimited returns false
		// for the type's menu id, no bill is opened.
		if (db != null && !ComFunc.menuLimited(db, menuIdOf(vchtype))) {
			ToastUtil.showMessage(mContext, R.string.BillFactory_msg_no_limit);
			return;
		}
		intent.putExtra("orderjson", json);
		mContext.startActivity(intent);
	}

	/** 只读打开服务器上的单据 */
	public void viewRemoteBill(int vchtype, int vchcode, boolean isDraft) {
		Intent intent = billIntent(vchtype);
		if (intent == null) {
			return;
		}
		intent.putExtra("vchcode", vchcode);
		intent.putExtra("isremote", true);
		intent.putExtra("isdraft", isDraft);
		mContext.startActivity(intent);
	}

	private Intent billIntent(int vchtype) {
		// Only types in billMap are supported. With the base dictionary, type 4 has a menu id and
		// a name but no screen, so it reaches this toast.
		Class<?> cls = billMap.get(vchtype);
		if (cls == null) {
			ToastUtil.showMessage(mContext, R.string.BillFactory_msg_no_supporttype);
			return null;
		}
		Intent intent = new Intent(mContext, cls);
		intent.putExtra("vchtype", vchtype);
		if (!(mContext instanceof Activity)) {
			// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
			// non-Activity context such as an application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** 单据类型对应的菜单权限(t_base_menu) */
	public static String menuIdOf(int vchtype) {
		switch (vchtype) {
		case 150:
			return "1";
		case 34:
			return "2";
		case 6:
			return "3";
		case 151:
			return "4";
		case 11:
			return "5";
		case 45:
			return "6";
		case 4:
			return "7";
		case 21:
			return "8";
		default:
			// Types without a case fall to menu id 0.
			return "0";
		}
	}

	/** 单据类型的名称 */
	public static String getVchName(Context context, int vchtype) {
		switch (vchtype) {
		case 151:
			return context.getString(R.string.billsaleorder);
		case 11:
			return context.getString(R.string.billsale);
		case 45:
			return context.getString(R.string.billsaleback);
		case 4:
			return context.getString(R.string.billgathering);
		case 21:
			return context.getString(R.string.billallot);
		case 34:
			return context.getString(R.string.menu_detail_billpurchase);
		case 6:
			return context.getString(R.string.menu_detail_billpurchaseback);
		case 150:
			return context.getString(R.string.menu_detail_purchasesorder);
		default:
			return context.getString(R.string.billlist);
		}
	}
}
