/*
 * Builds quick-menu entries from permission records and saved selection flags. quickMenus checks
 * nine fixed vchtype values through hasLimit. A permitted type becomes a model with a string name,
 * an icon and an isSelected flag read from preferences. A type without permission has its stored
 * key removed. quickMenusSelected filters that result down to the selected entries and appends an
 * add entry. menuLimited separately counts t_base_menulimit rows for a menu id and the current
 * operator. Keys take the form "quickmenu_" + CURRSERVERGUID + "_" + OPERATORID + "_" + vchtype,
 * the same form AddQuickMenuActivity writes.
 */
package com.nordenia.wlbcarsale;

import android.content.Context;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.ArrayList;

/**
 * 功能:快捷菜单模型
 *
 */
public class QuickMenuModel {
	public String name;
	public int picture;
	/**
	 * Reflects the stored key when quickMenus builds the model; AddQuickMenuActivity flips it as
	 * the user toggles.
	 */
	public boolean isSelected;
	public int vchtype;

	/**
	 * 判断当前菜单ID是否有权限
	 * 
	 * @param db
	 *            数据库模板对象
	 * @param id
	 *            菜单ID
	 * @return 权限记录数
	 */
	public static int menuLimited(SQLiteTemplate db, String id) {
		// Stays 0 when there is no application instance, no usable database, or any exception,
		// because exceptions are swallowed.
		int returnvalue = 0;
		try {
			if (WlbMiddlewareApplication.getInstance() != null) {
				// A missing or closed template is replaced by the shared instance from
				// getDBInstance.
				if (db == null || db.getDatabase() == null) {
					db = SQLiteTemplate.getDBInstance();
				}
				if (db != null && db.getDatabase() != null) {
					StringBuilder sb = new StringBuilder();
					sb.append(" select count(1) from t_base_menulimit where ");
					sb.append("menuid=?");
					sb.append(" and loginid=? ");
					// Counts rows matching the given menu id and the current OPERATORID; any count
					// above 0 means a permission row exists.
					returnvalue = db.getIntFromSQL(sb.toString(), new String[] {
							id, WlbMiddlewareApplication.OPERATORID });
				}
			}
		} catch (Exception e) {
		}

		return returnvalue;
	}

	/**
	 * 判断当前菜单是否有权限
	 * 
	 * @param limits
	 *            快捷菜单权限集合
	 * @param vchtype
	 *            单据类型
	 * @return 是否有权限
	 */
	public static boolean hasLimit(ArrayList<QuickMenuLimit> limits,
			int vchtype) {
		// Every entry is scanned and the last match wins, so [(11,true),(11,false)] gives false
		// for 11; with no match the result is false.
		boolean limit = false;
		for (QuickMenuLimit limitmodel : limits) {
			if (vchtype == limitmodel.vchtype) {
				limit = limitmodel.haslimit;
			}
		}
		return limit;
	}

	public static void removeMenuSelected(SharePreferenceUtil util, int vchtype) {
		util.remove("quickmenu_" + WlbMiddlewareApplication.CURRSERVERGUID + "_"
				+ WlbMiddlewareApplication.OPERATORID + "_" + vchtype);
	}

	public static boolean getMenuSelected(SharePreferenceUtil util, int vchtype) {
		return util.getBoolean("quickmenu_"
				+ WlbMiddlewareApplication.CURRSERVERGUID + "_"
				+ WlbMiddlewareApplication.OPERATORID + "_" + vchtype);
	}

	/**
	 * 获取所有快捷菜单
	 * 
	 * @param context
	 * @param limits
	 *            快捷菜单权限集合
	 * @return 快捷菜单集合
	 */
	public static ArrayList<QuickMenuModel> quickMenus(Context context,
			ArrayList<QuickMenuLimit> limits) {
		// Opens the same preference file as AddQuickMenuActivity, so the two read and write the
		// same selection keys.
		SharePreferenceUtil util = new SharePreferenceUtil(context,
				WlbMiddlewareApplication.SAVE_FILENAME);
		ArrayList<QuickMenuModel> menus = new ArrayList<QuickMenuModel>();
		// The block order fixes the display order: 150, 34, 6, 151, 11, 100, 45, 4, 21. Each
		// missing permission removes that type's key, so a menu selected before its permission was
		// withdrawn does not stay selected.
		if (hasLimit(limits, 150)) {
			QuickMenuModel model = new QuickMenuModel();
			model.vchtype = 150;
			model.name = context.getString(R.string.menu_detail_purchasesorder);
			model.picture = R.drawable.submenu_detail_purchasesorder;
			model.isSelected = getMenuSelected(util, 150);
			menus.add(model);
		} else
			removeMenuSelected(util, 150);

		if (hasLimit(limits, 34)) {
			QuickMenuModel model = new QuickMenuModel();
			model.vchtype = 34;
			model.name = context.getString(R.string.menu_detail_billpurchase);
			model.picture = R.drawable.submenu_detail_billpurchase;
			model.isSelected = getMenuSelected(util, 34);
			menus.add(model);
		} else
			removeMenuSelected(util, 34);

		if (hasLimit(limits, 6)) {
			QuickMenuModel model = new QuickMenuModel();
			model.vchtype = 6;
			model.name = context
					.getString(R.string.menu_detail_billpurchaseback);
			model.picture = R.drawable.submenu_detail_billpurchaseback;
			model.isSelected = getMenuSelected(util, 6);
			menus.add(model);
		} else
			removeMenuSelected(util, 6);

		if (hasLimit(limits, 151)) {
			QuickMenuModel model = new QuickMenuModel();
			model.vchtype = 151;
			model.name = context.getString(R.string.billsaleorder);
			model.picture = R.drawable.submenu_saleorderbill;
			model.isSelected = getMenuSelected(util, 151);
			menus.add(model);
		} else
			removeMenuSelected(util, 151);

		if (hasLimit(limits, 11)) {
			QuickMenuModel model2 = new QuickMenuModel();
			model2.vchtype = 11;
			model2.name = context.getString(R.string.billsale);
			model2.picture = R.drawable.submenu_salebill;
			model2.isSelected = getMenuSelected(util, 11);
			menus.add(model2);
		} else
			removeMenuSelected(util, 11);

		if (hasLimit(limits, 100)) {
			QuickMenuModel model = new QuickMenuModel();
			model.vchtype = 100;
			model.name = context.getString(R.string.billsalebyorder);
			model.picture = R.drawable.submenu_choosebill;
			model.isSelected = getMenuSelected(util, 100);
			menus.add(model);
		} else
			removeMenuSelected(util, 100);

		if (hasLimit(limits, 45)) {
			QuickMenuModel model3 = new QuickMenuModel();
			model3.vchtype = 45;
			model3.name = context.getString(R.string.billsaleback);
			model3.picture = R.drawable.submenu_xiaoshoutuihuodan;
			model3.isSelected = getMenuSelected(util, 45);
			menus.add(model3);
		} else
			removeMenuSelected(util, 45);

		if (hasLimit(limits, 4)) {
			QuickMenuModel model4 = new QuickMenuModel();
			model4.vchtype = 4;
			model4.name = context.getString(R.string.billgathering);
			model4.picture = R.drawable.submenu_shoukuandan;
			model4.isSelected = getMenuSelected(util, 4);
			menus.add(model4);
		} else
			removeMenuSelected(util, 4);

		if (hasLimit(limits, 21)) {
			QuickMenuModel model5 = new QuickMenuModel();
			model5.vchtype = 21;
			model5.name = context.getString(R.string.billallot);
			model5.picture = R.drawable.submenu_diaobodan;
			model5.isSelected = getMenuSelected(util, 21);
			menus.add(model5);
		} else
			removeMenuSelected(util, 21);

		// If limits grants none of the nine types, the list is empty.
		return menus;
	}

	public static ArrayList<QuickMenuModel> quickMenusSelected(
			Context context, ArrayList<QuickMenuLimit> limits) {
		ArrayList<QuickMenuModel> menusSelected = new ArrayList<QuickMenuModel>();
		// Calling quickMenus also clears keys for types without permission, as a side effect.
		ArrayList<QuickMenuModel> menus = quickMenus(context, limits);
		for (QuickMenuModel model : menus) {
			if (model.isSelected) {
				menusSelected.add(model);
			}
		}
		// The trailing entry has vchtype 0, an empty name, the add icon and isSelected true, so it
		// always comes last; two selected menus give a list of three.
		QuickMenuModel model = new QuickMenuModel();
		model.picture = R.drawable.submenu_addsubmen;
		model.vchtype = 0;
		model.isSelected = true;
		model.name = "";
		menusSelected.add(model);
		return menusSelected;
	}
}
