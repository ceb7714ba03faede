/*
 * Shows store sign-in records from the local t_store_signin table as numbered markers on a Baidu
 * map. onCreate picks the mode from the launching intent: a "rec" extra shows the single record
 * with that _id, otherwise initOverlayData draws one user's trajectory, every user's trajectory,
 * or only each user's latest point. Each mode queries through a builder that folds the vchcode,
 * startDate and endDate fields into SQL, drops rows without coordinates, adds markers, and sets
 * start, which onCreate then uses as the camera target. resetOverlay clears the map and replays
 * the same mode.
 */
package com.nordenia.wlbcommon.storemanagement;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SignInModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@SuppressLint("ResourceAsColor")
public class Overlay extends ActivitySupportParent
{

	/**
	 * Owned by mMapView; every overlay and info window in this screen is added to or removed from
	 * it.
	 */
	private BaiduMap mBaiduMap;

	// 地图
	private MapView mMapView = null;
	/**
	 * _id of the single record to show, read from the "rec" extra (-1 if absent) and put into the
	 * query by sqlForLocationpoint.
	 */
	private int rec;
	/**
	 * First point of the most recently drawn row set; when several users are drawn, each call
	 * overwrites it, so the camera ends on the last user's start point.
	 */
	private LatLng start;
	/**
	 * Filters read by the SQL builders; initOverlayData fills them from the intent, and
	 * sqlForLocationpoint reads vchcode as it stands at that time.
	 */
	private String vchcode, startDate, endDate;

	/**
	 * Inflates the marker layout, writes num into its label and renders the whole view to a
	 * bitmap, so each marker carries its own order number (1, 2, 3...).
	 */
	private BitmapDescriptor bitmapDescriptor(int num)
	{
		View view = LayoutInflater.from(Overlay.this).inflate(R.layout.baidumap_icon_marker, null);
		TextView tv_number = (TextView) view.findViewById(R.id.tv_num);

		tv_number.setText(num + "");

		return BitmapDescriptorFactory.fromView(view);
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value)
	{
		// Doubles single quotes so a value can sit inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_overlay);

		ActionBar actionBar = getActionBar();
		actionBar.setTitle(R.string.menu_detailOverlay_signin);
		actionBar.setDisplayHomeAsUpEnabled(true);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();

		// 改变地图状态
		MapStatusUpdate msus = MapStatusUpdateFactory.zoomTo(14f);
		// Starting zoom; when a start point is found it is replaced below by a view centred on
		// that point at zoom 18.
		mBaiduMap.setMapStatus(msus);

		// The intent's extras choose the mode; resetOverlay makes the same choice so a reset
		// redraws the same view.
		if (getIntent().hasExtra("rec"))
		{
			initLocationPointData();
		} else
		{
			initOverlayData();
		}
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(start).zoom(18).build();
		// 改变地图状态
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		// With no rows start stays null and the map keeps its status.
		if (start != null)
			mBaiduMap.setMapStatus(msu);

		// Tapping a marker pops up a button holding the marker's title; tapping the button closes
		// it.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(final Marker marker)
			{
				Button button = new Button(getApplicationContext());
				button.setTextColor(getResources().getColor(R.color.black));
				button.setBackgroundResource(R.drawable.popup3);
				button.setTextSize(14);
				button.setText(" " + marker.getTitle() + " ");
				button.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						mBaiduMap.hideInfoWindow();
					}
				});
				LatLng ll = marker.getPosition();
				// The -47 y offset lifts the popup above the marker icon rather than covering the
				// tapped point.
				InfoWindow mInfoWindow = new InfoWindow(button, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);
				// Returning true marks the tap as handled by this listener.
				return true;
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			// Home closes the screen only for the "oa" and "carsale" connection types; super is
			// still called in every case.
			if (WlbMiddlewareApplication.CONNECTSYS.equals("oa"))
			{
				((Activity) mContext).finish();
			}
			if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale"))
			{
				((Activity) mContext).finish();
			}

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// Back finishes the screen only for these two connection types.
		if (WlbMiddlewareApplication.CONNECTSYS.equals("oa"))
		{
			((Activity) mContext).finish();
		}
		if (WlbMiddlewareApplication.CONNECTSYS.equals("carsale"))
		{
			((Activity) mContext).finish();
		}
	}

	// 去重复
	public static List<SignInModel> removeDuplicate(List<SignInModel> list)
	{
		// LinkedHashSet drops repeats by SignInModel equality and keeps the first-seen order; the
		// caller's list is refilled and returned.
		Set<SignInModel> set = new LinkedHashSet<SignInModel>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}

	// Rows without both coordinates cannot be placed on the map. The list passed in is changed in
	// place and returned.
	public static List<SignInModel> removeWithoutPosition(List<SignInModel> list)
	{
		// Walks backwards so that remove(i) never shifts an element that has not been checked yet.
		for (int i = list.size() - 1; i >= 0; i--)
		{
			if (TextUtils.isEmpty(list.get(i).baiduy) || TextUtils.isEmpty(list.get(i).baidux))
			{
				list.remove(i);
			}
		}
		return list;
	}

	// 获取所有最近一条轨迹点
	private String sqlForLastPoint()
	{
		// The subquery finds each loginid's latest date inside the range; the join keeps that
		// user's rows at that date, and the outer group by reduces them to one row per user via
		// max() on each column. Dates are compared as strings, which orders correctly for a fixed
		// "yyyy-MM-dd HH:mm" layout.
		String sql = "select distinct a.loginid,a.loginname,max(a.details) as details,max(a.address) as address,max(a.date) as date,max(a.mobileno) as mobileno,max(a.baidux) as baidux,max(a.baiduy) as baiduy from t_store_signin a inner join "
		+ "(select distinct loginid,max(date) as date from t_store_signin where date >='"
		+ escapeSql(startDate) + "' and date<='" + escapeSql(endDate) +
		"' group by loginid) b on a.loginid = b.loginid and a.date = b.date group by a.loginid,a.loginname ";

		// A non-empty vchcode narrows the subquery to that code.
		if (!TextUtils.isEmpty(vchcode))
		{
			sql = "select distinct a.loginid,a.loginname,max(a.details) as details,max(a.address) as address,max(a.date) as date,max(a.mobileno) as mobileno,max(a.baidux) as baidux,max(a.baiduy) as baiduy from t_store_signin a inner join "
			+ "(select distinct loginid,max(date) as date from t_store_signin where date >='"
			+ escapeSql(startDate)
			+ "' and date<='"
			+ escapeSql(endDate)
			+ "' and vchcode='"
			+ escapeSql(vchcode)
			+ "' group by loginid) b on a.loginid = b.loginid and a.date = b.date group by a.loginid,a.loginname ";

		}

		return sql;
	}

	private void initallLastPointData()
	{
		List<SignInModel> list = new ArrayList<SignInModel>();
		// Maps each result column by name into a fresh SignInModel.
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>()
		{
			SignInModel signIn;

			@Override
			public SignInModel mapRow(Cursor cursor, int index)
			{
				signIn = new SignInModel();
				signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				signIn.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				signIn.details = cursor.getString(cursor.getColumnIndex("details"));
				signIn.address = cursor.getString(cursor.getColumnIndex("address"));
				signIn.date = cursor.getString(cursor.getColumnIndex("date"));
				signIn.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				signIn.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				signIn.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return signIn;
			}
		}, sqlForLastPoint(), new String[] {});
		removeWithoutPosition(list);
		if (list.size() == 0)
		{
			showToast(R.string.notrajectory);
		} else
		{
			// baiduy is passed as latitude and baidux as longitude here and at every other LatLng
			// in this class.
			start = new LatLng(Double.valueOf(list.get(0).baiduy), Double.valueOf(list.get(0).baidux));
			for (int i = 0; i < list.size(); i++)
			{
				LatLng p1 = new LatLng(Double.valueOf(list.get(i).baiduy), Double.valueOf(list.get(i).baidux));

				// Markers are numbered by list position, 1 for the first row.
				BitmapDescriptor bdgcode = bitmapDescriptor(i + 1);
				MarkerOptions ooA = new MarkerOptions().position(p1).icon(bdgcode).zIndex(9)
						.draggable(true);
				ooA.animateType(MarkerOptions.MarkerAnimateType.grow);
				// Title shows the order number, user name, date and a marker that this is the
				// user's latest sign-in, and appears in the tap popup.
				ooA.title(i + 1 + ".[" + list.get(i).loginname + "]" + list.get(i).date + "最近签到点");
				mBaiduMap.addOverlay(ooA);

			}

		}
	}

	private void initLocationPointData()
	{
		// Reads the record _id into rec before sqlForLocationpoint, which uses it, is called.
		rec = getIntent().getIntExtra("rec", -1);
		String loginid = getIntent().getStringExtra("loginid");
		List<SignInModel> list = new ArrayList<SignInModel>();
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>()
		{
			SignInModel signIn;

			@Override
			public SignInModel mapRow(Cursor cursor, int index)
			{
				signIn = new SignInModel();
				signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				signIn.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				signIn.details = cursor.getString(cursor.getColumnIndex("details"));
				signIn.address = cursor.getString(cursor.getColumnIndex("address"));
				signIn.date = cursor.getString(cursor.getColumnIndex("date"));
				signIn.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				signIn.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				signIn.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return signIn;
			}
		}, sqlForLocationpoint(loginid), new String[] {});
		removeWithoutPosition(list);
		if (list.size() == 0)
		{
			showToast(R.string.notrajectory);
		} else
		{
			// 起点用不同图标标注
			start = new LatLng(Double.valueOf(list.get(0).baiduy), Double.valueOf(list.get(0).baidux));

			// Only the first returned row gets a marker, labelled 1 as a start point.
			BitmapDescriptor bdgcodestart = bitmapDescriptor(1);
			MarkerOptions ooA = new MarkerOptions().position(start).icon(bdgcodestart).zIndex(9)
					.draggable(true);
			ooA.animateType(MarkerOptions.MarkerAnimateType.grow);
			ooA.title("1.[" + list.get(0).loginname + "]" + list.get(0).date + "签到起点");
			mBaiduMap.addOverlay(ooA);

		}
	}

	private String sqlForLocationpoint(String loginid)
	{
		// Selects by loginid and record _id, sorted by loginid then date.
		String sql = "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid='"
				+ escapeSql(loginid) + "' and _id=" + rec + " order by loginid,date ";
		if (!TextUtils.isEmpty(vchcode))
		{
			sql = "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid='"
					+ escapeSql(loginid)
					+ "' and vchcode='"
					+ escapeSql(vchcode)
					+ "' and _id="
					+ rec
					+ " order by loginid,date ";
		}
		return sql;
	}

	private void initOverlayData()
	{
		vchcode = getIntent().getStringExtra("vchcode");
		String loginid = getIntent().getStringExtra("loginid");

		startDate = getIntent().getStringExtra("startDate");
		if (startDate == null)
		{
			// With no start date, a far-past bound lets the range include every date.
			startDate = "1900-01-01 00:00";
		}
		endDate = getIntent().getStringExtra("endDate");
		if (endDate == null)
		{
			// Likewise a far-future end bound.
			endDate = "2300-01-01 23:59";
		}
		// 如果loginid=null，查询该时间段内所有人轨迹
		if (loginid == null)
		{
			List<SignInModel> loginidList = new ArrayList<SignInModel>();
			// This query alone binds its dates as ? parameters; it lists each loginid with a
			// sign-in in the range.
			loginidList = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>()
			{
				SignInModel signIn;

				@Override
				public SignInModel mapRow(Cursor cursor, int index)
				{
					signIn = new SignInModel();
					signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
					return signIn;
				}
			},
					"select loginid from t_store_signin where date >=? and date<=? group by loginid order by loginid,date ",
					new String[] { startDate, endDate });
			for (int i = 0; i < loginidList.size(); i++)
			{
				String lastPoints = "";
				// The lastPoints extra is checked on each pass; when it is "true", the first pass
				// draws everyone's latest point and the loop stops, so an empty user list draws
				// nothing and shows no toast.
				if (getIntent().hasExtra("lastPoints"))
				{
					lastPoints = getIntent().getStringExtra("lastPoints");
				}
				if (lastPoints.equals("true"))
				{
					// This call is not tied to loginidList.get(i): it draws every user's latest
					// point, so it runs once.
					initallLastPointData();
					break;
				} else
				{
					// Otherwise each user gets a full trajectory; a user with no usable rows shows
					// its own "no trajectory" toast.
					initOneOverlay(loginidList.get(i).loginid);
				}

			}

		}// 如果loginid!=null，查询某人呢该时间段内轨迹
		else
		{
			initOneOverlay(loginid);

		}
	}

	private String sqlForInitOne(String loginid)
	{
		// Rows for one user inside the date range, ordered by date so that list order is
		// trajectory order.
		String sql = "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid='"
				+ escapeSql(loginid)
				+ "' and date >='"
				+ escapeSql(startDate)
				+ "' and date<='"
				+ escapeSql(endDate)
				+ "' order by loginid,date ";
		// A non-empty vchcode narrows the rows to that code.
		if (!TextUtils.isEmpty(vchcode))
		{
			sql = "select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid='"
					+ escapeSql(loginid)
					+ "' and date >='"
					+ escapeSql(startDate)
					+ "' and date<='"
					+ escapeSql(endDate)
					+ "' and vchcode='"
					+ escapeSql(vchcode)
					+ "' order by loginid,date ";
		}
		return sql;
	}

	private void initOneOverlay(String loginid)
	{
		List<SignInModel> list = new ArrayList<SignInModel>();
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>()
		{
			SignInModel signIn;

			@Override
			public SignInModel mapRow(Cursor cursor, int index)
			{
				signIn = new SignInModel();
				signIn.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
				signIn.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
				signIn.details = cursor.getString(cursor.getColumnIndex("details"));
				signIn.address = cursor.getString(cursor.getColumnIndex("address"));
				signIn.date = cursor.getString(cursor.getColumnIndex("date"));
				signIn.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
				signIn.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
				signIn.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
				return signIn;
			}
		}, sqlForInitOne(loginid), new String[] {});
		removeWithoutPosition(list);
		if (list.size() == 0)
		{
			showToast(R.string.notrajectory);
		} else
		{
			// Collects the polyline vertices in date order.
			List<LatLng> points1 = new ArrayList<LatLng>();
			// 起点用不同图标标注
			start = new LatLng(Double.valueOf(list.get(0).baiduy), Double.valueOf(list.get(0).baidux));

			// Marker numbering runs 1..n: start gets 1, middle rows i+1, the last row n. With 3
			// rows: start 1, middle 2, end 3.
			BitmapDescriptor bdgcodestart = bitmapDescriptor(1);
			MarkerOptions ooA = new MarkerOptions().position(start).icon(bdgcodestart).zIndex(9)
					.draggable(true);
			ooA.animateType(MarkerOptions.MarkerAnimateType.grow);
			ooA.title("1.[" + list.get(0).loginname + "]" + list.get(0).date + "签到起点");
			mBaiduMap.addOverlay(ooA);

			// 中间用不同图标标注
			if (list.size() > 2)
			{
				for (int i = 1; i < list.size() - 1; i++)
				{
					LatLng p1 = new LatLng(Double.valueOf(list.get(i).baiduy), Double.valueOf(list
							.get(i).baidux));

					BitmapDescriptor bdgcode = bitmapDescriptor(i + 1);
					MarkerOptions ooAtemp = new MarkerOptions().position(p1).icon(bdgcode).zIndex(9)
							.draggable(true);
					ooAtemp.animateType(MarkerOptions.MarkerAnimateType.grow);
					ooAtemp.title(i + 1 + ".[" + list.get(i).loginname + "]" + list.get(i).date);
					mBaiduMap.addOverlay(ooAtemp);

				}
			}
			// 结尾用不同图标标注
			if (list.size() > 1)
			{
				LatLng stop = new LatLng(Double.valueOf(list.get(list.size() - 1).baiduy),
						Double.valueOf(list.get(list.size() - 1).baidux));
				// Inside this branch the list has at least two rows, so i is list.size(); with 5
				// rows the end marker reads 5.
				int i = list.size() - 1 == 0 ? 1 : list.size();
				BitmapDescriptor bdgcodeend = bitmapDescriptor(i);
				MarkerOptions ooB = new MarkerOptions().position(stop).icon(bdgcodeend).zIndex(9)
						.draggable(true);
				ooB.animateType(MarkerOptions.MarkerAnimateType.grow);
				ooB.title(i + ".[" + list.get(list.size() - 1).loginname + "]"
						+ list.get(list.size() - 1).date + "签到终点");
				mBaiduMap.addOverlay(ooB);

			}

			// 标折线
			for (int i = 0; i < list.size(); i++)
			{
				// Only rows with both coordinates go into the line; rows without them were already
				// dropped above.
				if (!TextUtils.isEmpty(list.get(i).baiduy) && !TextUtils.isEmpty(list.get(i).baidux))
				{
					LatLng p1 = new LatLng(Double.valueOf(list.get(i).baiduy), Double.valueOf(list
							.get(i).baidux));
					points1.add(p1);
				}
			}

			// A line needs at least two points; a single row leaves only the start marker.
			if (points1.size() > 1)
			{
				List<Integer> colorValue = new ArrayList<Integer>();
				colorValue.add(0xAAFF0000);
				// One semi-transparent red colour for the whole line, also given as the single
				// entry of colorsValues.
				OverlayOptions ooPolyline1 = new PolylineOptions().width(5).color(0xAAFF0000)
						.points(points1).colorsValues(colorValue);
				mBaiduMap.addOverlay(ooPolyline1);

			}

		}
	}

	// 清除地图覆盖数据
	public void clearOverlay(View view)
	{
		// Removes every overlay and any open info window from the map.
		mBaiduMap.clear();

	}

	// 重置地图覆盖数据
	public void resetOverlay(View view)
	{
		// Passes null because clearOverlay ignores its view argument.
		clearOverlay(null);
		// Rebuilds what onCreate showed: the single record when the screen was opened with "rec".
		if (getIntent().hasExtra("rec"))
			initLocationPointData();
		else
			initOverlayData();

	}

	@Override
	protected void onPause()
	{

		// MapView must receive the activity's lifecycle calls to pause, resume and free its map
		// rendering.
		mMapView.onPause();
		super.onPause();
		// Ends the statistics page timing that onResume starts under the same page name.
		StatService.onPageEnd(this, "Overlayp");
	}

	@Override
	protected void onResume()
	{

		mMapView.onResume();
		super.onResume();
		StatService.onPageStart(this, "Overlayp");
	}

	@Override
	protected void onDestroy()
	{

		// Frees the map view's resources before the activity is destroyed.
		mMapView.onDestroy();
		super.onDestroy();
	}

}
