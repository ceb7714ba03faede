package com.nordenia.wlbcarsale.report.ctype;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.HttpJsonQueryParam;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XExpandableListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售流水的父类:表头(子类的addHeaderView)下按单据分组的明细,分页加载。
 * 查询条件来自extra "jsonparam";子类在initParams中设置title和functype
 */
public class ReportSaleListParentActivity extends ActivitySupportParent implements IXListViewLoadMore {

	protected String title = "";
	protected String functype = "";
	protected HttpJsonQueryParam jsonParam;

	private XExpandableListView listView;
	private final List<JSONObject> bills = new ArrayList<JSONObject>();
	private int pageSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_sale_list_parent);
		jsonParam = (HttpJsonQueryParam) getIntent().getSerializableExtra("jsonparam");
		if (jsonParam == null) {
			jsonParam = new HttpJsonQueryParam();
		}
		pageSize = Integer.parseInt(WlbMiddlewareApplication.PAGESIZE);
		jsonParam.pagesize = pageSize;
		initParams();
		getActionBar().setTitle(title);
		((LinearLayout) findViewById(R.id.report_sale_parent_header_content)).addView(addHeaderView());
		listView = (XExpandableListView) findViewById(R.id.report_sale_parent_explistView);
		listView.setAdapter(new SaleListAdapter(this));
		listView.setPullLoadEnable(this);
		loadData(0);
	}

	protected void initParams() {
	}

	/** 列表上方的表头 */
	protected View addHeaderView() {
		return new View(this);
	}

	/** 周期代码的文字:1今天 2昨天 3本月 4上月 */
	protected String getCycle(int date) {
		switch (date) {
		case 1:
			return getString(R.string.query_condition_today);
		case 2:
			return getString(R.string.query_condition_yesterday);
		case 3:
			return getString(R.string.query_condition_month);
		case 4:
			return getString(R.string.query_condition_lastmonth);
		default:
			return "";
		}
	}

	/** 请求的json */
	protected String generateJSONString() {
		return jsonParam.json();
	}

	@Override
	public void onLoadMore() {
		loadData(bills.size());
	}

	private void loadData(final int offset) {
		jsonParam.pageindex = offset;
		final String json = generateJSONString();
		HttpUtils.httpGetObject(mContext, new String[] { "FuncType" }, new String[] { functype }, R.string.loading,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (result.optInt("code") != 0) {
								ToastUtil.showMessage(mContext, result.optString("msg"));
								listView.stopLoadMore();
								return;
							}
							JSONObject data = result.getJSONObject("json");
							JSONArray detail = data.getJSONArray("detail");
							for (int i = 0; i < detail.length(); i++) {
								bills.add(detail.getJSONObject(i));
							}
							((BaseExpandableListAdapter) listView.getExpandableListAdapter()).notifyDataSetChanged();
							for (int i = 0; i < bills.size(); i++) {
								listView.expandGroup(i);
							}
							if (bills.size() < data.getInt("recordcount")) {
								listView.loadComplete(detail.length(), pageSize);
							} else {
								listView.stopLoadMore();
								listView.hidePullLoad();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json", json));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						listView.stopLoadMore();
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}

	/** 组:一张单据(日期 单据名 单号 金额);子项:商品行 */
	private class SaleListAdapter extends BaseExpandableListAdapter {
		private final LayoutInflater inflater;

		SaleListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getGroupCount() {
			return bills.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return bills.get(groupPosition).optJSONArray("dly").length();
		}

		@Override
		public JSONObject getGroup(int groupPosition) {
			return bills.get(groupPosition);
		}

		@Override
		public JSONObject getChild(int groupPosition, int childPosition) {
			return bills.get(groupPosition).optJSONArray("dly").optJSONObject(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_group_addquickmenu, parent, false);
			}
			JSONObject bill = getGroup(groupPosition);
			((TextView) convertView.findViewById(R.id.tv_quickmenuname)).setText(bill.optString("date") + "  "
					+ bill.optString("vchname") + "  " + bill.optString("number") + "  ￥" + bill.optString("total"));
			((ImageView) convertView.findViewById(R.id.img_quickmenuarrow)).setBackgroundResource(
					isExpanded ? R.drawable.submenu_arrow_down : R.drawable.submenu_arrow_right);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.report_sale_list_adapter_child_view, parent, false);
			}
			JSONObject row = getChild(groupPosition, childPosition);
			((TextView) convertView.findViewById(R.id.report_sale_list_adapter_tvname)).setText(row.optString("pfullname"));
			((TextView) convertView.findViewById(R.id.report_sale_list_adapter_tvdetail)).setText(
					row.optString("standard") + "  单价：" + row.optString("price"));
			((TextView) convertView.findViewById(R.id.report_sale_list_adapter_tvqty)).setText(
					row.optString("qty") + row.optString("unit"));
			((TextView) convertView.findViewById(R.id.report_sale_list_adapter_tvtotal)).setText("￥"
					+ row.optString("total"));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}
}
