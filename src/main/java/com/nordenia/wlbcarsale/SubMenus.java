/*
 * Builds the second-level menu entries in six sections: bills, search, reports, store management,
 * company platform and system management. Each section method appends entries to the inherited
 * list through addMenu or addMenuByParam, then returns that same list. An entry with a positive id
 * is kept only when the current operator has a permission row for it; negative ids skip that
 * check. GetAllMenu chains the six sections into one list.
 */
package com.nordenia.wlbcarsale;

import android.content.Context;

import com.nordenia.wlbcarsale.bills.CarSaleBillList;
import com.nordenia.wlbcarsale.report.CarSaleDraftReportCound;
import com.nordenia.wlbcarsale.report.CashBankReportCound;
import com.nordenia.wlbcarsale.report.CtypeReceivableCound;
import com.nordenia.wlbcarsale.report.SigininReportCound;
import com.nordenia.wlbcarsale.search.OrderReportCound;
import com.nordenia.wlbcarsale.storemanagement.CompetingActivity;
import com.nordenia.wlbcarsale.storemanagement.DisplayPromotionalActivity;
import com.nordenia.wlbcarsale.storemanagement.LocationOverlayActivity;
import com.nordenia.wlbcarsale.sysmanagement.UsersConfig;
import com.nordenia.wlbcommon.model.SubmenuModel;
import com.nordenia.wlbcommon.report.PSaleReportCound;
import com.nordenia.wlbcommon.report.StockReportCound;
import com.nordenia.wlbcommon.search.SearchBTypeActivity;
import com.nordenia.wlbcommon.search.SearchProjectActivity;
import com.nordenia.wlbcompanyplatform.companyinfo.NoticesInfo;
import com.nordenia.wlbcompanyplatform.companyinfo.RecommendInfo;
import com.nordenia.wlbcompanyplatform.companyinfo.SalesPromotionInfo;
import com.nordenia.wlbmiddleware.sysmanagement.AboutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.LogoutActivity;
import com.nordenia.wlbmiddleware.sysmanagement.UserFreedBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级菜单
 * 
 */
public class SubMenus extends SubMenusParent {
	/**
	 * Only passes the context on; the parent creates the empty list and the database handle that
	 * every section method uses.
	 */
	public SubMenus(Context context) {
		super(context);
	}

	/**
	 * 单据
	 */
	public List<SubmenuModel> Bills() {
		// All six bill entries open the same list screen and differ only by the trailing param.
		// Ids 4 to 9 are positive, so each one is permission-checked.
		this.addMenuByParam("4",
				R.string.billsaleorder, R.drawable.submenu_saleorder,
				CarSaleBillList.class, 151);
		this.addMenuByParam("5", R.string.billsale,
				R.drawable.submenu_sale, CarSaleBillList.class, 11);
		this.addMenuByParam("6",
				R.string.billsaleback, R.drawable.submenu_saleback,
				CarSaleBillList.class, 45);
		this.addMenuByParam("7",
				R.string.billgathering, R.drawable.submenu_gathering,
				CarSaleBillList.class, 4);
		this.addMenuByParam("8",
				R.string.billallot, R.drawable.submenu_allot,
				CarSaleBillList.class, 21);
		this.addMenuByParam("9",
				R.string.billlist, R.drawable.submenu_billlist,
				CarSaleBillList.class, 0);
		// The Bluetooth entry is added only when this config query yields true. Its id -2 bypasses
		// the permission lookup, and it carries a null class and param 0.
		boolean blinkbluetooth = db
				.getBooleanFromSQL(
						"select value from t_sys_config where name = 'blinkbluetooth'",
						null);
		if (blinkbluetooth) {
			this.addMenuByParam("-2", R.string.selectbluetooth,
					R.drawable.lanya, null, 0);
		}
		// Returns the shared list itself, so calling this twice on one instance appends every
		// entry a second time.
		return list;
	}

	/**
	 * 查询
	 */
	public List<SubmenuModel> Search() {
		// addMenu stores param -1, unlike the two draft report entries below, which share one
		// class and differ by param 0 and 1.
		this.addMenu("100",
				R.string.menu_detail_searchproject,
				R.drawable.submenu_searchproject, SearchProjectActivity.class);
		this.addMenu("101",
				R.string.menu_detail_search_btype,
				R.drawable.submenu_search_btype, SearchBTypeActivity.class);
		this.addMenuByParam("102",
				R.string.menu_detail_search_draft,
				R.drawable.submenu_search_draft,
				CarSaleDraftReportCound.class, 0);

		this.addMenuByParam("103",
				R.string.menu_detail_search_process,
				R.drawable.submenu_search_process,
				CarSaleDraftReportCound.class, 1);

		this.addMenu("104",
				R.string.menu_detail_search_order,
				R.drawable.submenu_search_order, OrderReportCound.class);
		return list;
	}

	/**
	 * 报表
	 */
	public List<SubmenuModel> Report() {
		// Both sales report entries open the same condition screen and differ only by param 1 or
		// 2.
		this.addMenuByParam("202",
				R.string.report_psale, R.drawable.submenu_report_psale,
				PSaleReportCound.class, 1);

		this.addMenuByParam("203",
				R.string.report_csale, R.drawable.submenu_report_csale,
				PSaleReportCound.class, 2);

		this.addMenu("204",
				R.string.report_ctypear, R.drawable.submenu_report_ctypear,
				CtypeReceivableCound.class);
		this.addMenu("205",
				R.string.report_cashbank, R.drawable.submenu_cashbank,
				CashBankReportCound.class);

		this.addMenu("206", R.string.report_stock, R.drawable.submenu_stocks, StockReportCound.class);
		return list;
	}

	/**
	 * 门店管理
	 */
	public List<SubmenuModel> Storemanagement() {
		// Ids 300 to 303 are positive, so each appears only for an operator with the matching
		// permission row.
		this.addMenu("300",
				R.string.menu_detail_signin, R.drawable.submenu_signin,
				LocationOverlayActivity.class);
		this.addMenu("301",
				R.string.menu_detail_displaypromotionalproducts,
				R.drawable.submenu_displaypromotionalproducts,
				DisplayPromotionalActivity.class);
		this.addMenu("302",
				R.string.menu_detail_competingmanage,
				R.drawable.submenu_competingmanage, CompetingActivity.class);
		this.addMenu("303",
				R.string.menu_detail_signinreport,
				R.drawable.submenu_signinreport, SigininReportCound.class);
		return list;
	}

	/**
	 * 公司平台
	 */
	public List<SubmenuModel> Companyplatform() {
		this.addMenu("400",
				R.string.menu_detail_recommendinfo,
				R.drawable.submenu_recommendinfo, RecommendInfo.class);
		this.addMenu("401",
				R.string.menu_detail_salespromotion,
				R.drawable.submenu_salespromotion, SalesPromotionInfo.class);
		this.addMenu("402",
				R.string.menu_detail_noticesinfo,
				R.drawable.submenu_noticesinfo, NoticesInfo.class);
		return list;
	}

	/**
	 * 系统管理
	 */
	public List<SubmenuModel> Sysmanagement() {
		// Only 501 is permission-checked. The negative ids -504 to -507 are always listed, so
		// feedback, about, logout and exit appear for every operator; exit has a null class.
		this.addMenu("501",
				R.string.menu_detail_userset, R.drawable.submenu_userset,
				UsersConfig.class);
		this.addMenu("-504", R.string.menu_detail_userfreedback,
				R.drawable.submenu_userfreedback, UserFreedBack.class);
		this.addMenu("-505", R.string.menu_detail_about,
				R.drawable.submenu_about, AboutActivity.class);
		this.addMenu("-506", R.string.menu_detail_cancellation,
				R.drawable.submenu_cancellation, LogoutActivity.class);
		this.addMenu("-507", R.string.exit, R.drawable.submenu_cancellation,
				null);
		return list;
	}

	/**
	 * Each section returns the shared list, so list is replaced after every call. Without that, a
	 * later addAll would copy earlier sections again: six bill entries followed by five search
	 * entries would add 6 + 11 items. Afterwards list holds only the system-management entries.
	 */
	@Override
	public List<SubmenuModel> GetAllMenu() {
		ArrayList<SubmenuModel> listAll = new ArrayList<SubmenuModel>();
		listAll.addAll(Bills());
		list = new ArrayList<SubmenuModel>();
		listAll.addAll(Search());
		list = new ArrayList<SubmenuModel>();
		listAll.addAll(Report());
		list = new ArrayList<SubmenuModel>();
		listAll.addAll(Storemanagement());
		list = new ArrayList<SubmenuModel>();
		listAll.addAll(Companyplatform());
		list = new ArrayList<SubmenuModel>();
		listAll.addAll(Sysmanagement());
		return listAll;
	}
}
