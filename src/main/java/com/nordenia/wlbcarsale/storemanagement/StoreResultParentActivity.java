/*
 * Shows a paged, expandable list of photo records fetched from the server, filtered by values from
 * the launching intent. Each group row shows a thumbnail, names, time, address and comment.
 * Expanding a row with an address and a numeric x/y opens a single child panel with a map centred
 * on that point and a marker. Pull-down sends the first row's rec and pull-up sends the last row's
 * rec, both through getListData, and prepareResultData merges each reply into grouplist. The
 * adapter, the pull handlers and the map code all share grouplist, rec, refreshtype,
 * currentExpandIndex and the one mMapView field.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.oa.ImageBrowseActivity;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.DisPlayUtil;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.IXListViewRefreshListener;
import com.nordenia.wlbmiddleware.xlistview.XExpandableListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreResultParentActivity extends ActivitySupport
		implements IXListViewLoadMore, IXListViewRefreshListener {

	/**
	 * Rows in display order, read directly by the adapter and both pull handlers; each batch is
	 * sorted by rec descending before it is merged in.
	 */
	ArrayList<ResultModel> grouplist;
	ResultExpandableListViewAdapter adapter;
	XExpandableListView listview_result;
	private LinearLayout ll_loading;
	private BaiduMap mBaiduMap;

	/**
	 * Sent as the refreshtype parameter; "0" marks a pull-down request and "1" marks a pull-up or
	 * the initial load.
	 */
	private static final String REFRESH_DOWN = "0", REFRESH_UP = "1";
	private String refreshtype = REFRESH_UP;
	/**
	 * Anchor record id sent with each request; "-1" means no anchor, and it stays so until a pull
	 * happens while the list is non-empty.
	 */
	private String rec = "-1";
	/**
	 * Page size sent to the server and parsed as an int in removeNeedlessData; onCreate overwrites
	 * it from DisPlayUtil.pagesize and then with "20" on tablets.
	 */
	private String pagecount = "10";
	/**
	 * These flags block overlapping requests; both the success and the error callbacks clear them.
	 */
	private boolean isRefreshing = false;
	private boolean isLoading = false;
	private String functype = "";
	/**
	 * Position of the expanded group, or -1 for none; the expand and collapse callbacks use it to
	 * keep at most one group open.
	 */
	private int currentExpandIndex = -1;
	private TextureMapView mMapView = null;
	private BitmapDescriptor bdgcode;
	/**
	 * Expandable flag of the last clicked group; getChildView reads it to decide whether to draw
	 * the map.
	 */
	private boolean isExpandable = false;
	/**
	 * Static and not final, so once a tablet sets it to 40 it keeps that value for the rest of the
	 * process, even for later instances.
	 */
	private static int MAXLENGTH_ADDRESS = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeresultparent);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Sent unchanged as the FuncType parameter of every request.
		functype = getIntent().getStringExtra("functype");
		getActionBar().setTitle(R.string.menu_detail_photosearch);
		listview_result = (XExpandableListView) findViewById(R.id.listview_result);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		grouplist = new ArrayList<ResultModel>();
		adapter = new ResultExpandableListViewAdapter(this);
		listview_result.setPullLoadEnable(this);
		listview_result.setAdapter(adapter);
		listview_result.setPullRefreshEnable(this);
		pagecount = DisPlayUtil.pagesize(this);
		// Returning false lets ExpandableListView toggle the group; returning true consumes the
		// click, so rows without a usable address and position never expand.
		listview_result.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				ResultModel model = grouplist.get(groupPosition);
				isExpandable = model.expandable;
				if (isExpandable) {
					return false;
				} else {
					return true;
				}
			}
		});
		if (DisPlayUtil.isTablet(this)) {
			pagecount = "20";
			MAXLENGTH_ADDRESS = 40;
		}
		// Initial load with refreshtype REFRESH_UP and rec "-1", so the reply is appended to the
		// empty list.
		getListData();
	}

	/**
	 * Builds the filter JSON from intent extras; graphtyperec defaults to 0 when the extra is
	 * absent, and a JSONException only gets logged, so whatever was put before it is still
	 * returned.
	 */
	private String jsonToUpload() {
		JSONObject json = new JSONObject();
		try {
			Intent intent = getIntent();
			String begindate = intent.getStringExtra("begindate");
			String enddate = intent.getStringExtra("enddate");
			String userrec = intent.getStringExtra("userrec");
			String btypeid = intent.getStringExtra("btypeid");
			int graphtyperec = intent.getIntExtra("graphtyperec", 0);
			json.put("begindate", begindate);
			json.put("enddate", enddate);
			json.put("userrec", userrec);
			json.put("btypeid", btypeid);
			json.put("graphtyperec", graphtyperec);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Issues one request per call; the process listener adds four name-value pairs (json,
	 * refreshtype, rec, pagecount), all read from the fields at the moment the request is built.
	 */
	protected void getListData() {
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" },
				new String[] { functype }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {

					@Override
					public void doHttpSucess(JSONArray result) {
						// The loading panel and both guards are reset before the reply is handled,
						// so a new pull may start at once.
						ll_loading.setVisibility(View.GONE);
						isRefreshing = false;
						isLoading = false;
						// An empty reply changes nothing in the list; only a pull-up reports a
						// count of 0 to hidePullLoad.
						if (result.length() == 0) {
							if (refreshtype.equals(REFRESH_UP)) {
								listview_result.hidePullLoad(0);
							}
						} else {
							prepareResultData(result);
							// The initial load and pull-ups report the batch size; a pull-down
							// with an anchor reports the whole list size after the merge.
							if (refreshtype.equals(REFRESH_UP) || rec.equals("-1")) {
								listview_result.hidePullLoad(result.length());
							} else {
								if (refreshtype.equals(REFRESH_DOWN)) {
									listview_result.hidePullLoad(grouplist.size());
								}
							}
						}
						if (grouplist.size() > 0) {
							adapter.notifyDataSetChanged();
						}

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {

					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json", jsonToUpload()));
						nameValuePairs.add(new BasicNameValuePair("refreshtype",
								refreshtype));
						nameValuePairs.add(new BasicNameValuePair("rec", rec));
						nameValuePairs.add(new BasicNameValuePair("pagecount",
								pagecount));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {

					@Override
					public void doHttpError() {
						// The error path resets both guards and stops both indicators so the user
						// can pull again, then shows the connect_error toast.
						ll_loading.setVisibility(View.GONE);
						isRefreshing = false;
						isLoading = false;
						listview_result.hidePullLoad();
						listview_result.stopLoadMore();
						listview_result.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}

	/**
	 * Anchors on the first row's rec; with an empty list, rec keeps its previous value, for
	 * example "-1", and then the reply is appended instead of prepended.
	 */
	private void pullDownToRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			if (grouplist.size() > 0) {
				ResultModel item = grouplist.get(0);
				rec = item.rec + "";
			}
			refreshtype = REFRESH_DOWN;
			getListData();
		}
	}

	/**
	 * Anchors on the last row's rec; with an empty list, rec keeps its previous value.
	 */
	private void pullUpToRefresh() {
		if (!isLoading) {
			isLoading = true;
			if (grouplist.size() > 0) {
				ResultModel item = grouplist
						.get(grouplist.size() - 1);
				rec = item.rec + "";
			}
			refreshtype = REFRESH_UP;
			getListData();
		}
	}

	/**
	 * Trims existing rows so the list, after the new batch is prepended, holds at most pagecount
	 * rows. Example: page size 10, batch of 4, list of 9: the sum is 13, retaincount is 6, rows 7
	 * to 9 are removed, and 6 + 4 = 10.
	 */
	private void removeNeedlessData(JSONArray noticelistJSONArray) {
		int pagesizeint = Integer.parseInt(pagecount);
		Iterator<ResultModel> it = grouplist.iterator();
		// A full page or more replaces the whole list.
		if (noticelistJSONArray.length() >= pagesizeint) {
			while (it.hasNext()) {
				it.next();
				it.remove();
			}
			return;
		}
		int sum = noticelistJSONArray.length() + grouplist.size();
		if (sum <= pagesizeint) {
			return;
		} else {
			int currentId = 0;
			// Counting starts at the head, so the kept rows are the first ones and the tail is
			// dropped.
			int retaincount = pagesizeint - noticelistJSONArray.length();
			while (it.hasNext()) {
				currentId++;
				it.next();
				if (currentId > retaincount) {
					it.remove();
				}
			}
		}
	}

	/**
	 * Parses each object into a ResultModel. getInt and getString throw on a missing key, which
	 * ends the loop in the catch and drops the whole batch, although removeNeedlessData may
	 * already have trimmed the list.
	 */
	private void prepareResultData(JSONArray result) {

		try {
			boolean addNewNotice = false;
			// Only a pull-down that has an anchor merges at the front and trims; every other reply
			// is appended.
			if (!rec.equals("-1") && refreshtype.equals(REFRESH_DOWN)) {
				addNewNotice = true;
				removeNeedlessData(result);
			}
			ArrayList<ResultModel> tempGroup = new ArrayList<ResultModel>();
			for (int i = 0; i < result.length(); i++) {
				JSONObject jobj = result.getJSONObject(i);
				ResultModel model = new ResultModel();
				model.rec = jobj.getInt("rec");
				model.usercode = jobj.getString("usercode");
				model.fullname = jobj.getString("fullname");
				model.cusercode = jobj.getString("cusercode");
				model.cfullname = jobj.getString("cfullname");
				model.picdate = jobj.getString("picdate");
				model.address = jobj.getString("address");
				// Only rows with an address (and a position, checked below) can expand to show
				// the map; onGroupClick consumes clicks on the others.
				if(model.address!=null && !model.address.equals("")){
					model.expandable = true;
				}else{
					model.expandable = false;
				}
				model.mobileno = jobj.getString("mobileno");
				model.comment = jobj.getString("comment");
				model.picpath = jobj.getString("picpath");
				model.picname = jobj.getString("picname");
				model.x = jobj.getString("x");
				model.y = jobj.getString("y");
				// Without a numeric position there is no map to show, so the row cannot expand.
				try {
					Double.valueOf(model.x);
					Double.valueOf(model.y);
				} catch (NumberFormatException e) {
					model.expandable = false;
				}
				model.picnames = jobj.getString("picnames");
				model.graphtypename = jobj.getString("graphtypename");
				tempGroup.add(model);
			}
			StoreResultSortComparator comp = new StoreResultSortComparator();
			// The comparator orders the batch by rec descending.
			Collections.sort(tempGroup, comp);
			if (addNewNotice) {
				// Prepending shifts every existing group position by the batch size;
				// currentExpandIndex is replaced with the list's selected position.
				currentExpandIndex = listview_result.getSelectedItemPosition();
				grouplist.addAll(0, tempGroup);
			} else {
				grouplist.addAll(tempGroup);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public class StoreResultSortComparator implements Comparator<ResultModel> {

		@Override
		public int compare(ResultModel a, ResultModel b) {
			// Larger rec sorts first; it never returns 0, so equal recs are not treated as equal.
			return a.rec > b.rec ? -1 : 1;
		}
	}

	@Override
	public void onRefresh() {
		pullDownToRefresh();
		listview_result.stopRefresh(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
	}

	@Override
	public void onLoadMore() {
		// The load-more indicator is stopped before the request is made.
		listview_result.stopLoadMore();
		pullUpToRefresh();
	}

	private class GroupViewHolder {
		ImageView imgView_pic;
		TextView textview_name;
		TextView textview_customer;
		TextView textview_comment;
		TextView textview_time;
		TextView textview_address;
		ImageButton imgbtn_address;
		TextView textview_phototype;
	}

	private class ChildViewHolder {
		Button btn_closemap;
	}

	/**
	 * One row of the reply. x and y stay strings; startBaiduMap parses y as latitude and x as
	 * longitude.
	 */
	private class ResultModel {
		int rec;
		String usercode;
		String fullname;
		String cusercode;
		String cfullname;
		String address;
		boolean expandable;
		String picpath;
		String picname;
		String picnames;
		String graphtypename;
		String mobileno;
		String comment;
		int RowNum;
		String x;
		String y;
		String picdate;
	}

	/**
	 * Each group has exactly one child, the map panel, and getChild returns the group's own model.
	 */
	private class ResultExpandableListViewAdapter extends
			BaseExpandableListAdapter {

		Context mContext;

		public ResultExpandableListViewAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public ResultModel getChild(int groupPosition, int childPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are positional, which matches hasStableIds returning false.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition, 
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// A new child view (with its own map view) is inflated on every call
			ChildViewHolder holder = new ChildViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.layout_child_storesearchparent, null);
			// mMapView is a single field, so it always refers to the child view inflated most
			// recently. startBaiduMap and the lifecycle methods use that one map; the map it
			// replaces is destroyed here.
			if (mMapView != null)
				mMapView.onDestroy();
			mMapView = (TextureMapView) convertView.findViewById(R.id.view_map);
			holder.btn_closemap = (Button)convertView.findViewById(R.id.btn_closemap);
			convertView.setTag(holder);
			holder.btn_closemap.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Collapsing the group here triggers onGroupCollapsed, which tears the map
					// down.
					listview_result.collapseGroup(groupPosition);
				}
			});
			// The flag comes from the last group click, not from this group's model.
			if(isExpandable){
				startBaiduMap(groupPosition);
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public ResultModel getGroup(int groupPosition) {
			return grouplist.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return grouplist.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			// A new group view is inflated on every call; convertView is not reused
			GroupViewHolder holder = new GroupViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(
					R.layout.layout_group_storesearchlistview, null);
			holder.imgView_pic = (ImageView) convertView
					.findViewById(R.id.imgView_pic);
			holder.textview_name = (TextView) convertView
					.findViewById(R.id.textview_name);
			holder.textview_customer = (TextView) convertView
					.findViewById(R.id.textview_customer);
			holder.textview_comment = (TextView) convertView
					.findViewById(R.id.textview_comment);
			holder.textview_time = (TextView) convertView
					.findViewById(R.id.textview_time);
			holder.textview_address = (TextView) convertView
					.findViewById(R.id.textview_address);
			holder.imgbtn_address = (ImageButton) convertView
					.findViewById(R.id.imgbtn_address);
			holder.textview_phototype = (TextView)convertView
					.findViewById(R.id.textview_phototype);
			convertView.setTag(holder);
			final ResultModel model = grouplist.get(groupPosition);
			holder.imgView_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any expanded group is collapsed first, which releases its map, before the
					// image browser opens.
					listview_result.collapseGroup(currentExpandIndex);
					currentExpandIndex = -1;
					Intent intent = new Intent();
					intent.putExtra("picpath", model.picpath);
					intent.putExtra("picname", model.picnames);
					// piclength is the number of comma-separated names; for example "a.jpg,b.jpg"
					// gives 2, and an empty picnames gives 1.
					if(!TextUtils.isEmpty(model.picnames)){
						int length = model.picnames.split(",").length;
						intent.putExtra("piclength", length);
					}else{
						intent.putExtra("piclength", 1);
					}
					intent.putExtra("index", 0);
					intent.putExtra("id", model.rec+"");
					intent.putExtra("cansavephoto",false);
					intent.setClass(mContext, ImageBrowseActivity.class);
					mContext.startActivity(intent);
				}
			});
			if (!TextUtils.isEmpty(model.picpath)&&!TextUtils.isEmpty(model.picnames)) {
				try {
					// Only the first name is used for the thumbnail; it is URL-encoded as UTF-8
					// and appended to picpath.
					String[] picnamesArray = model.picnames.split(",");
					if(picnamesArray.length>0){
						String url = ImageTools.getServerImageUrl(model.picpath
								+URLEncoder.encode(picnamesArray[0],"UTF-8"), mContext);
						CommonUtil.loadImage(mContext,holder.imgView_pic, url);
					}
			    }catch(UnsupportedEncodingException  e) {
			    	e.printStackTrace();
			    }
			}
			String fullname = model.fullname ;
			holder.textview_name.setText(fullname + "(" + model.usercode + ")");
			String cfullname = model.cfullname ;
			if (TextUtils.isEmpty(model.cusercode))
				holder.textview_customer.setText("客  户:" + cfullname);
			else
				holder.textview_customer.setText("客  户:" + cfullname
						+ "(" + model.cusercode + ")");

			holder.textview_time.setText(model.picdate);
			String s = model.address == null ? "" : model.address;
			// Example with a limit of 20: a 25-character address shows its first 20 characters
			// plus "...".
			if (s.length() > MAXLENGTH_ADDRESS) {
				s = s.substring(0, MAXLENGTH_ADDRESS);
				s = s + "...";
			}
			// An empty address switches to the icon_address_null icon, and the text shows a
			// placeholder instead.
			if (s.equals("")) {
				holder.imgbtn_address
						.setBackgroundResource(R.drawable.icon_address_null);
			}
			holder.textview_address.setTag(groupPosition);
			holder.textview_address.setText(s.equals("") ? "无" : s);
			
			holder.textview_phototype.setText("照片类型:"+model.graphtypename);
			holder.textview_comment.setText("备  注:"+model.comment);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return super.areAllItemsEnabled();
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
			super.onGroupCollapsed(groupPosition);
			if (currentExpandIndex == groupPosition)
				currentExpandIndex = -1;
			
			// getChildView destroys the shown map, inflates a fresh child view and reassigns
			// mMapView as a side effect before the destroy below.
			View childview = getChildView(groupPosition, 0, true, null, null);
			ChildViewHolder childHolder = (ChildViewHolder) childview.getTag();
			// The map is destroyed and the field is nulled, so onResume, onPause and onDestroy
			// skip it until another child view is inflated.
			if (mMapView!= null) {
				childHolder.btn_closemap = null;
				mMapView.onDestroy();
				mMapView = null;
				System.gc();
			}

		}

		@Override
		@SuppressLint("ResourceAsColor")
		public void onGroupExpanded(int groupPosition) {
			super.onGroupExpanded(groupPosition);
			if(currentExpandIndex != -1){
				if (currentExpandIndex == groupPosition) {
					currentExpandIndex = -1;
				} else {
					listview_result.collapseGroup(currentExpandIndex);
					currentExpandIndex = groupPosition;
				}
			}else{
				currentExpandIndex = groupPosition;
			}
		}
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}
	
	/**
	 * Requires mMapView to be set, which getChildView does just before calling it. It clears the
	 * previous map's overlays, centres the new map at zoom 15 on the row's position, and adds one
	 * marker titled with the address.
	 */
	private void startBaiduMap(int groupPosition) {
		System.gc();
		ResultModel resutlmodel = grouplist.get(groupPosition);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		mBaiduMap = mMapView.getMap();
		// Parsing succeeds for rows that reached here through onGroupClick, because
		// prepareResultData marks rows with unparsable x or y as not expandable.
		LatLng start = new LatLng(Double.valueOf(resutlmodel.y), Double.valueOf(resutlmodel.x));
		MapStatus mMapStatus = new MapStatus.Builder().target(start).zoom(15).build();
		MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(msu);
		if (bdgcode == null)
			bdgcode = BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		MarkerOptions ooA = new MarkerOptions()
				.position(start).icon(bdgcode)
				.zIndex(9)
				.draggable(true);
		ooA.animateType(MarkerOptions.MarkerAnimateType.grow);
		ooA.title(resutlmodel.address);
		mBaiduMap.addOverlay(ooA);
		// The descriptor is nulled after use, so each call builds a fresh one from the resource.
		bdgcode = null;
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			@SuppressLint("ResourceAsColor")
			public boolean onMarkerClick(final Marker marker) {
				Button button = new Button(
						StoreResultParentActivity.this.getApplicationContext());
				button.setTextColor(mContext.getResources().getColor(R.color.black));
				button.setBackgroundResource(R.drawable.popup3);
				button.setTextSize(14);
				button.setText(" " + marker.getTitle() + " ");
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap.hideInfoWindow();
					}
				});
				LatLng ll = marker.getPosition();
				InfoWindow mInfoWindow = new InfoWindow(button, ll, -47);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();
		StatService.onPageStart(this, "StoreResultParentActivityp");
	}
	@Override
	public void onPause() {
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();
		StatService.onPageEnd(this, "StoreResultParentActivityp");
	}
}
