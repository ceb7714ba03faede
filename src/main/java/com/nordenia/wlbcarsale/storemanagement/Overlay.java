/*
 * Draws store sign-in points from t_store_signin on a Baidu map. Intent extras pick the mode. With
 * a loginid, that person's points in the date range are marked in date order and joined by a
 * route. Without one, each loginid with sign-ins in the range is drawn that way, or, when
 * lastPoints is "true", only each loginid's latest sign-in is marked. All markers share the one
 * MyOverlay mOverlay, mItems keeps a copy so reset can restore them after clear, and p holds the
 * first point of the last set drawn, used for centring. Tapping a marker shows its title in a
 * popup, and tapping the map hides it.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.baidu.BMapUtil;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.model.SignInModel;

import java.util.ArrayList;
import java.util.List;

public class Overlay extends CarSaleParent {
	
	
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MyOverlay mOverlay = null;
	/**
	 * First point of the most recently loaded set; stays null until a set with coordinates is
	 * loaded.
	 */
	private GeoPoint p;
	/**
	 * Bounds on the date column for every query; initOverlayData fills them, using defaults when
	 * the extras are missing.
	 */
	private String startDate;
	private String endDate;
	
	
	/**
	 * 对地图覆盖物进行管理
	 */
	private PopupOverlay pop = null; 
	/**
	 * Copy of all markers, taken after each load; clearOverlay leaves it alone so resetOverlay can
	 * add the markers back.
	 */
	private ArrayList<OverlayItem> mItems = new ArrayList<OverlayItem>();
	private TextView popupText = null;
	private View viewCache = null;
	private View popupInfo = null;
	private Button button = null;
	/**
	 * The marker tapped last; MyOverlay.onTap sets it and the popup listener changes it.
	 */
	private OverlayItem mCurItem = null;
	private Button mClearBtn;
	private Button mResetBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initBaidu();
		getWlbMiddlewareApplication().addActivity(this);  // 添加Activity到程序中
		setContentView(R.layout.activity_overlay);
		getActionBar().setTitle(R.string.menu_detail_signin);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mClearBtn = (Button) findViewById(R.id.clear);
		mResetBtn = (Button) findViewById(R.id.reset);
		//设置启用内置的缩放控件
		mMapController = mMapView.getController();
		mMapController.enableClick(true);
		mMapController.setZoom(14);
		mMapView.setBuiltInZoomControls(true);
		
		initOverlayData();
		// p is set while loading the data, so centering has to follow initOverlayData.
		// With no rows p stays null and the map keeps its centre.
		if (p != null)
			mMapController.setCenter(p);
		
	}
	
	/**
	 * Marks only the latest sign-in of each loginid in the range, without drawing a route.
	 */
	private void initallLastPointData(){
		List<SignInModel> list  = new ArrayList<SignInModel>();
		// The subquery finds each loginid's maximum date in the range, and the join returns the
		// full row with that date; if two rows of one loginid share that date, both come back.
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			 
            @Override
            public SignInModel mapRow(Cursor cursor, int rowNum) {
                SignInModel model = new SignInModel();
	               model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
	               model.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
	               model.details = cursor.getString(cursor.getColumnIndex("details"));
	               model.address = cursor.getString(cursor.getColumnIndex("address"));
	               model.date = cursor.getString(cursor.getColumnIndex("date"));
	               model.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
	               model.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
	               model.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
                return model;
            }
        },"select a.loginid,a.loginname,a.details,a.address,a.date,a.mobileno,a.baidux,a.baiduy from t_store_signin a"
				+" join (select loginid,max(date) as date from t_store_signin where date >=? and date<=? group by loginid) b"
				+" on a.loginid = b.loginid and a.date = b.date ",new String[]{startDate,endDate});
		// Rows without both coordinates cannot be placed on the map.
		com.nordenia.wlbcommon.storemanagement.Overlay.removeWithoutPosition(list);
		
		Log.v("--------listsize", String.valueOf(list.size()));
		if (list.size()!=0) {
			// mOverlay is still null here, because this branch runs before anything else loads
			// markers.
			mOverlay= new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
			// baiduy is latitude and baidux is longitude, scaled to microdegrees and truncated.
			// For example, 31.2304 becomes 31230400. Rows without coordinates were dropped above.
			GeoPoint start = new GeoPoint((int)(Double.valueOf(list.get(0).baiduy)*1E6), (int)(Double.valueOf(list.get(0).baidux)*1E6));
			p = start;
		// Each marker's title is loginname followed directly by date, with no separator; the popup
		// shows this title.
		for (int i = 0; i < list.size(); i++) {
			GeoPoint p1= new GeoPoint((int)(Double.valueOf(list.get(i).baiduy)*1E6), (int)(Double.valueOf(list.get(i).baidux)*1E6));

			// 创建OverlayItem
			OverlayItem item1 = new OverlayItem(p1, list.get(i).loginname+list.get(i).date, "");
			// 取得overlay资源
			Drawable d = getResources().getDrawable(R.drawable.icon_gcoding);
			item1.setMarker(d);
			mOverlay.addItem(item1);
		}
		// Snapshot for resetOverlay, taken after all markers are added.
		mItems = new ArrayList<OverlayItem>();
		mItems.addAll(mOverlay.getAllItem());
		
		}else {
			showToast(R.string.notrajectory);
		}
		
	}
	
	private void initOverlayData() {
		String loginid = getIntent().getStringExtra("loginid");
		startDate = getIntent().getStringExtra("startDate");
		if (startDate == null) {
			// A missing start becomes an early fixed date and a missing end a late one, so callers
			// may pass null.
			startDate = "1900-01-01 00:00";
		}
		endDate = getIntent().getStringExtra("endDate");
		if (endDate == null) {
			endDate = "2300-01-01 23:59";
		}
		
		if (loginid == null) {
			// Collects the loginids with sign-ins in the range; the group by yields one row per
			// loginid.
			List<SignInModel> loginidList  = new ArrayList<SignInModel>();
			//获取时间段内有签到记录的所有loginid
			loginidList = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
				 
	            @Override
	            public SignInModel mapRow(Cursor cursor, int rowNum) {
	                SignInModel model = new SignInModel();
		               model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
	                return model;
	            }
	        },"select loginid from t_store_signin where date >=? and date<=? group by loginid order by loginid,date ",new String[]{startDate,endDate});
			
			// With no loginid in the range this loop does not run, so neither mode loads anything
			// and initOverlay shows an empty overlay.
			for (int i = 0; i < loginidList.size(); i++) {
				String lastPoints = "";
				// Without the extra, lastPoints stays "", so only the exact value "true" selects
				// the latest-point mode.
				if (getIntent().hasExtra("lastPoints")) {
					lastPoints = getIntent().getStringExtra("lastPoints");
				}
                if ( lastPoints.equals("true") ) {
                	initallLastPointData();
                	break; // the latest points of all logins are drawn once
				}else {
					// Each call adds its markers to mOverlay and copies them all to mItems, so
					// every loginid's markers and route stay on the map.
					initOneOverlay(loginidList.get(i).loginid); 
				}
            }
			
		}else {
			// A given loginid always gets its full track, even when lastPoints is set, because
			// lastPoints is read only in the branch above.
			initOneOverlay(loginid); 
		}
		
		// Must follow the loading, because it adds mOverlay to the map and creates an empty one
		// when nothing was loaded.
		initOverlay();
	}
	
	/**
	 * 初始化一个人坐标点
	 * @param loginid
	 */
	private void initOneOverlay(String loginid) {
		// Rows come back ordered by date, so the markers and the route follow the order of the
		// sign-ins.
		List<SignInModel> list  = new ArrayList<SignInModel>();
		list = db.queryForList(new SQLiteTemplate.RowMapper<SignInModel>() {
			 
            @Override
            public SignInModel mapRow(Cursor cursor, int rowNum) {
                SignInModel model = new SignInModel();
	               model.loginid = cursor.getString(cursor.getColumnIndex("loginid"));
	               model.loginname = cursor.getString(cursor.getColumnIndex("loginname"));
	               model.details = cursor.getString(cursor.getColumnIndex("details"));
	               model.address = cursor.getString(cursor.getColumnIndex("address"));
	               model.date = cursor.getString(cursor.getColumnIndex("date"));
	               model.mobileno = cursor.getString(cursor.getColumnIndex("mobileno"));
	               model.baidux = cursor.getString(cursor.getColumnIndex("baidux"));
	               model.baiduy = cursor.getString(cursor.getColumnIndex("baiduy"));
                return model;
            }
        },"select loginid,loginname,details,address,date,mobileno,baidux,baiduy from t_store_signin where loginid=? and date >=? and date<=? order by loginid,date ",new String[]{loginid,startDate,endDate});
		// Rows without both coordinates cannot be placed on the map.
		com.nordenia.wlbcommon.storemanagement.Overlay.removeWithoutPosition(list);
		
		if (list.size()!=0) {
		if (mOverlay == null) // one overlay holds the markers of every loginid
			mOverlay= new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		// Holds the points in row order and becomes the single segment of the route.
		GeoPoint [] step1 = new GeoPoint[list.size()];
		GeoPoint start = new GeoPoint((int)(Double.valueOf(list.get(0).baiduy)*1E6), (int)(Double.valueOf(list.get(0).baidux)*1E6));
		// The route runs from the first sign-in to the last.
		GeoPoint stop = new GeoPoint((int)(Double.valueOf(list.get(list.size()-1).baiduy)*1E6), (int)(Double.valueOf(list.get(list.size()-1).baidux)*1E6));
		// Each call overwrites p, so with several loginids the map centres on the last one drawn.
		p = start;
		for (int i = 0; i < list.size(); i++) {
			GeoPoint p1= new GeoPoint((int)(Double.valueOf(list.get(i).baiduy)*1E6), (int)(Double.valueOf(list.get(i).baidux)*1E6));

			// 创建OverlayItem
			OverlayItem item1 = new OverlayItem(p1, list.get(i).loginname+list.get(i).date, "");
			// 取得overlay资源
			Drawable d = getResources().getDrawable(R.drawable.icon_gcoding);
			item1.setMarker(d);
			mOverlay.addItem(item1);
			step1[i] = p1;
		}
		mItems = new ArrayList<OverlayItem>();
		// mOverlay already holds the markers of earlier loginids, so this copy covers all of them.
		mItems.addAll(mOverlay.getAllItem());
		
		GeoPoint[][] route = {
				step1
		};
		
		// customizeRoute takes the two ends and an array of segments; here route has one segment,
		// step1.
		MKRoute mMKRoute = new MKRoute();
		
		// 将路线数据传给customizeRoute方法
		mMKRoute.customizeRoute(start, stop, route);
		
		RouteOverlay routeOverlay = new RouteOverlay(this, mMapView);
		routeOverlay.setData(mMKRoute);
		// Each call adds its own route overlay, so there is one route per loginid drawn.
		mMapView.getOverlays().add(routeOverlay);
		}else {
			// With several loginids, this toast can appear once for each loginid that has no
			// usable coordinates.
			showToast(R.string.notrajectory);
		}
	}
	
	/**
	 * 加载自定义图标界面布局，并对覆盖物点击动作进行管理
	 */
	public void initOverlay() {
		if (mOverlay == null) // no rows: an empty overlay, so clear and reset still work
			mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.icon_marka), mMapView);
		mMapView.getOverlays().add(mOverlay);
		mMapView.refresh();
		// Markers are showing, so only clear is enabled; clear and reset swap the two buttons each
		// time.
		mResetBtn.setEnabled(false);
		mClearBtn.setEnabled(true);
		// The popup layout is inflated once; onTap writes the title into popupText and renders
		// popupInfo to a bitmap on each tap.
		viewCache = getLayoutInflater().inflate(R.layout.custom_text_view, null);
		popupInfo = viewCache.findViewById(R.id.popinfo);
		popupText = (TextView) viewCache.findViewById(R.id.textcache);
		
		button = new Button(this);
		button.setBackgroundResource(R.drawable.popup);
		
		// 构造弹出框事件
		PopupClickListener popListener = new PopupClickListener() {

			// 实现PopupClickListener接口
			@Override
			public void onClickedPopup(int index) {
				// Index 0 hides the popup and moves the marker up 5000 in both E6 coordinates,
				// which is 0.005 degrees; index 2 swaps its icon; any other index does nothing.
				if (0 == index) {
					pop.hidePop();
					GeoPoint p = new GeoPoint(mCurItem.getPoint().getLatitudeE6() + 5000,
							mCurItem.getPoint().getLongitudeE6() + 5000);
					mCurItem.setGeoPoint(p);
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				} else if (2 == index) {
					mCurItem.setMarker(getResources().getDrawable(R.drawable.nav_turn_via_1));
					mOverlay.updateItem(mCurItem);
					mMapView.refresh();
				}
			}
		};
		pop = new PopupOverlay(mMapView, popListener);
	}
	
	/**
	 * 清除全部覆盖物
	 */
	public void clearOverlay(View view) {
		// mOverlay is never null here because initOverlay creates it; mItems is left alone, so
		// reset can restore the markers.
		mOverlay.removeAll();
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.removeView(button);
		mMapView.refresh();
		
		mResetBtn.setEnabled(true);
		mClearBtn.setEnabled(false);
	}
	
	/**
	 * 设置全部覆盖物
	 */
	public void resetOverlay(View view) {
		// Adds back every marker saved in mItems, then swaps the enabled buttons back.
		mOverlay.addItem(mItems);
		mMapView.refresh();
		
		mResetBtn.setEnabled(false);
		mClearBtn.setEnabled(true);
	}
	
	
	/**
	 * 重写ItemizedOverlay
	 */
	public class MyOverlay extends ItemizedOverlay {
		
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {
			
			OverlayItem item = getItem(index);
			// Saved so the popup listener knows which marker to move or restyle.
			mCurItem = item;
			
			popupText.setText(getItem(index).getTitle());
			// The popup layout is drawn into a bitmap because showPopup takes bitmaps.
			Bitmap[] bitMaps = { BMapUtil.getBitmapFromView(popupInfo) };
			pop.showPopup(bitMaps, item.getPoint(), 32);
			return true;
		}
		
		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {
			// A tap on the map away from the markers closes the popup; returning false leaves the
			// tap unhandled. Here mMapView is the parameter, not the field.
			if (pop != null) {
				pop.hidePop();
				mMapView.removeView(button);
			}
			return false;
		}
	}
	
	@Override
	protected void onPause() {
		// The MapView follows the Activity lifecycle: pause, resume, destroy and saved state are
		// all passed on to it.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mMapView.onRestoreInstanceState(savedInstanceState);
	}
}
