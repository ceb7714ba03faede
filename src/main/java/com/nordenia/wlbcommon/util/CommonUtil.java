package com.nordenia.wlbcommon.util;

import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;

/**
 * 通用函数
 */
public class CommonUtil {

	/**
	 * 当前操作员能否使用该往来单位:未启用权限控制(control为假)或管理员时都能;
	 * 否则 t_base_btypelimit 中要有该单位或其上级分类
	 */
	public static boolean hasCtypeLimit(SQLiteTemplate db, String btypeid, boolean control) {
		if (!control || WlbMiddlewareApplication.ISMANAGER) {
			return true;
		}
		return db.isExistsBySQL(
				"select 1 from t_base_btypelimit where loginid = ? and substr(?, 1, length(typeid)) = typeid",
				new String[] { WlbMiddlewareApplication.OPERATORID, btypeid });
	}

	/**
	 * 当前操作员能否使用该仓库:同上,看 t_base_ktypelimit
	 */
	public static boolean hasKtypeLimit(SQLiteTemplate db, String ktypeid, boolean control) {
		if (!control || WlbMiddlewareApplication.ISMANAGER) {
			return true;
		}
		return db.isExistsBySQL(
				"select 1 from t_base_ktypelimit where loginid = ? and substr(?, 1, length(typeid)) = typeid",
				new String[] { WlbMiddlewareApplication.OPERATORID, ktypeid });
	}
}
