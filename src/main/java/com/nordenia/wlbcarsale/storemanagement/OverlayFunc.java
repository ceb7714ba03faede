/*
 * Static helpers that open the Overlay map screen with extras that choose its mode: one person's
 * track, every person's tracks, or each person's latest point, all limited to the date range. Each
 * then finishes the calling screen.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OverlayFunc {
	
	/**
	 * 显示单人坐标点
	 * 
	 * @param mContext
	 * @param loginid
	 * @param startDate
	 * @param endDate
	 */
	public static void ShowOverlayByOperater(Context mContext,String loginid,
			String startDate,String endDate) {
		Intent intent = new Intent();
		intent.putExtra("loginid", loginid);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		// mContext must be an Activity, since the next line casts it in order to finish it; null
		// dates are allowed because Overlay replaces them with defaults.
		mContext.startActivity(intent);// 打开Overlay地图坐标界面
		((Activity) mContext).finish();
	}

	/**
	 * 显示多人坐标点
	 * 
	 * @param mContext
	 * @param startDate
	 * @param endDate
	 */
	public static void ShowOverlay(Context mContext,String startDate,
			String endDate) {
		Intent intent = new Intent();
		// There is no loginid extra, so Overlay draws a track for each loginid with sign-ins in
		// the range.
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);// 打开Overlay地图坐标界面
		((Activity) mContext).finish();
	}

	/**
	 * 显示所有人最后坐标点
	 * 
	 * @param mContext
	 * @param startDate
	 * @param endDate
	 */
	public static void ShowOverlayLastPoints(Context mContext,String startDate,
			String endDate) {
		Intent intent = new Intent();
		// Overlay checks for exactly "true", and with no loginid it takes the branch that reads
		// this extra.
		intent.putExtra("lastPoints", "true");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);// 打开Overlay地图坐标界面
		((Activity) mContext).finish();
	}
	
	
}
