/*
 * Launches the Overlay screen, each helper setting the extras that pick one of its modes: "rec"
 * for a single record, a loginid for one user's trajectory, no loginid for all users, or
 * lastPoints "true" for each user's latest point.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.content.Context;
import android.content.Intent;

public class OverlayFunc
{
	public static void showLocationPoint(Context mContext, String loginid, String startDate, String endDate,
			String vchcode, int _id)
	{
		Intent intent = new Intent();
		// The presence of "rec" alone makes Overlay show this one record instead of a trajectory.
		intent.putExtra("rec", _id);
		intent.putExtra("vchcode", vchcode);
		intent.putExtra("loginid", loginid);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);
	}

	public static void ShowOverlayByOperater(Context mContext, String loginid, String startDate, String endDate,
			String vchcode)
	{
		Intent intent = new Intent();
		intent.putExtra("vchcode", vchcode);
		// A null loginid here makes Overlay draw every user's trajectory.
		intent.putExtra("loginid", loginid);
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);
	}

	public static void ShowOverlay(Context mContext, String startDate, String endDate)
	{
		Intent intent = new Intent();
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);
	}

	public static void ShowOverlayLastPoints(Context mContext, String startDate, String endDate)
	{
		Intent intent = new Intent();
		// Overlay checks this value with equals("true"), so only this exact string selects the
		// latest-point mode.
		intent.putExtra("lastPoints", "true");
		intent.putExtra("startDate", startDate);
		intent.putExtra("endDate", endDate);
		intent.setClass(mContext, Overlay.class);
		mContext.startActivity(intent);
	}
}
