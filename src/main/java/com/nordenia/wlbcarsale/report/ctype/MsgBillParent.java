/*
 * Shows one voucher's details: a header block of two styled text columns above a paged list of
 * detail rows, each row built from server JSON. onCreate reads the vchtype, vchcode and vchname
 * extras, runs the initParams hook, wires the views and requests page 0. loadListData sends
 * FuncType, vchcode/vchtype as JSON, the page size and an index. doSuccess turns "ndx" into the
 * header and appends the rows from "dly" to the shared items list. Each row comes from makeUp,
 * which splits entries into left and right lists, and spanMsg, which joins each list with newlines
 * and applies colour and style spans.
 */
package com.nordenia.wlbcarsale.report.ctype;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.adapter.MsgBillListAdapter;
import com.nordenia.wlbcarsale.model.MsgBillListItem;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MsgBillParent extends ActivitySupportParent {

	protected String vchcode;
	protected String vchtype;
	protected String vchname;
	/**
	 * Last "dlytotalcount" from the server, passed to loadComplete after a network error so the
	 * list keeps its known total.
	 */
	protected int totalcount = 0;

	private RelativeLayout rlayout;
	protected TextView tvNdxLeft;
	protected TextView tvNdxRight;
	protected LoadMoreListView listView;

	private MsgBillListAdapter adapter;
	protected List<MsgBillListItem> items = new ArrayList<MsgBillListItem>();

	/**
	 * Sent as the FuncType request parameter; empty unless a subclass assigns it in initParams.
	 */
	protected String FuncType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_bill);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		vchtype = getIntent().getStringExtra("vchtype");
		vchcode = getIntent().getStringExtra("vchcode");
		vchname = getIntent().getStringExtra("vchname");

		// Must run before loadListData(0), because the request reads FuncType at that point.
		initParams();
		initView();
		loadListData(0);
	}

	protected void initParams() {
		
	}

	private void initView() {
		rlayout = (RelativeLayout) findViewById(R.id.msg_bill_rlayout);
		tvNdxLeft = (TextView) findViewById(R.id.msg_bill_textleft);
		tvNdxRight = (TextView) findViewById(R.id.msg_bill_textright);
		listView = (LoadMoreListView) findViewById(R.id.msg_bill_listview);
		adapter = new MsgBillListAdapter(mContext, items);
		listView.setAdapter(adapter);
		// The offset the list reports is sent unchanged as "pageindex".
		listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore(int offset) {
				loadListData(offset);
			}
		});
	}

	/**
	 * Each element is either a pair array [left, right] or a single object. A single object gets a
	 * tab placeholder on the right, so both lists keep equal length and the lines of the two
	 * columns stay aligned. An element that throws JSONException is skipped on both sides.
	 */
	protected void makeUp (JSONArray array, List<MsgItem> left,	List<MsgItem> right) {
		for (int i = 0; i < array.length(); i++) {
			try {
				Object obj = array.get(i);
				if (obj instanceof JSONArray) {
					JSONArray arr = (JSONArray) obj;
					// Both entries must exist before either side is added
					arr.getJSONObject(0);
					arr.getJSONObject(1);
					left.add(getMsgItemFromJSON(arr.getJSONObject(0), MsgItem.LEFT));
					right.add(getMsgItemFromJSON(arr.getJSONObject(1), MsgItem.RIGHT));
				} else {
					left.add(getMsgItemFromJSON((JSONObject) obj, MsgItem.LEFT));
					// "\t" rather than an empty string still fills a line once spanMsg joins the
					// list with newlines.
					right.add(new MsgItem("\t", "", "", MsgItem.RIGHT));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	protected MsgBillListItem makeItem(JSONArray arr) {
		MsgBillListItem item = new MsgBillListItem();
		List<MsgItem> left = new ArrayList<MsgItem>();
		List<MsgItem> right = new ArrayList<MsgItem>();
		
		makeUp(arr, left, right);
		
		item.leftMsg = spanMsg(left);
		item.rightMsg = spanMsg(right);
		return item;
	}

	/**
	 * Each element of "dly" must itself be an array, and each becomes one list row. An element
	 * that is not an array is logged and skipped.
	 */
	protected List<MsgBillListItem> makeDly(JSONArray arr) {
		List<MsgBillListItem> mm = new ArrayList<MsgBillListItem>();
		for (int i = 0; i < arr.length(); i++) {
			try {
				JSONArray dlyitem = arr.getJSONArray(i);
				mm.add(makeItem(dlyitem));
			} catch (JSONException e) {
			    e.printStackTrace();
			}
		}
		return mm;
	}

	protected void loadListData(final int index) {
		HttpUtils.httpGetObject(
				mContext,
				new String[]{"FuncType"},
				new String[]{FuncType},
				R.string.loading, 
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						doSuccess(result);
					}
				},
				new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("json", json()));
						nameValuePairs.add(new BasicNameValuePair("pagesize", WlbMiddlewareApplication.PAGESIZE));
						nameValuePairs.add(new BasicNameValuePair("pageindex", String.valueOf(index)));
						return true;
					}
				},
				new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
						listView.loadComplete(totalcount);
					}
				},
				false);
	}

	private String json() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("vchcode", vchcode);
			obj.put("vchtype", vchtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * A non-zero "code" shows the server's "msg", hides the header layout and ends loading with a
	 * total of 0. On success the header is rebuilt on every page, while rows accumulate in items.
	 */
	protected void doSuccess(JSONObject result) {
		try {
			int code = result.getInt("code");
			if (code != 0) {
				String msg = result.getString("msg");
				ToastUtil.showMessage(mContext, msg);
				rlayout.setVisibility(View.GONE);
				listView.loadComplete(0);
			} else {

				MsgBillListItem ndxItem = makeItem(result.getJSONArray("ndx"));
				tvNdxLeft.setText(ndxItem.leftMsg);
				tvNdxRight.setText(ndxItem.rightMsg);

				totalcount = result.getInt("dlytotalcount");

				items.addAll(makeDly(result.getJSONArray("dly")));

				listView.loadComplete(totalcount);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected MsgItem getMsgItemFromJSON(JSONObject obj, int position) throws JSONException {
		// "value", "color" and "fontstyle" are all required. A missing key throws, and makeUp then
		// drops that element.
		return new MsgItem(obj.getString("value"), obj.getString("color"), obj.getString("fontstyle"), position);
	}

	/**
	 * Spans are placed on the text just appended. For messages "A", "", "BC" the result is
	 * "A\n\nBC", with spans on 0 to 1 and 3 to 5. An empty message gets no span but still takes a
	 * line.
	 */
	protected SpannableStringBuilder spanMsg(List<MsgItem> items) {
		SpannableStringBuilder b = new SpannableStringBuilder();

		for (int i = 0; i < items.size(); i++) {
			MsgItem item = items.get(i);
			b.append(item.getMsg());
			if (!item.getMsg().equals("")) {
				// The message was just appended, so it ends at the builder's current length.
				int start = b.toString().length() - item.getMsg().length();
				int end = b.toString().length();
				b.setSpan(new ForegroundColorSpan(item.getColor()), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				b.setSpan(new StyleSpan(item.getFontStyle()), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			}
			if (i < items.size() - 1) {
				b.append("\n");
			}
		}

		return b;
	}

	/**
	 * Inner rather than static, because setColor resolves colours through the enclosing activity's
	 * getResources().
	 */
	public class MsgItem {
		
		/**
		 * Stored and returned by getPosition; the span building here does not read it.
		 */
		public static final int RIGHT = 1;
		public static final int LEFT = 2;
		
		private String msg;
		private int color;
		private int fontStyle;
		private int position;

		public MsgItem(String msg, String color, String fontStyle, int position) {
			setMsg(msg);
			setColor(color);
			setFontStyle(fontStyle);
			setPosition(position);
		}

		public String getMsg() {
			return msg;
		}

		public void setMsg(String msg) {
			this.msg = msg;
		}

		public int getColor() {
			return color;
		}

		/**
		 * "blue" maps to the blue text colour; "default" and any other name map to gray. A null
		 * name throws NullPointerException.
		 */
		public void setColor(String colorName) {
			if (colorName.equals("blue")) {
				color = getResources().getColor(R.color.blue_text_color);
			} else if (colorName.equals("default")) {
				color = getResources().getColor(R.color.gray_font);
			} else {
				color = getResources().getColor(R.color.gray_font);
			}
		}

		public int getFontStyle() {
			return fontStyle;
		}

		/**
		 * Only "bold" yields Typeface.BOLD; every other value gives NORMAL.
		 */
		public void setFontStyle(String fontStyle) {
			if (fontStyle.equals("bold")) {
				this.fontStyle = Typeface.BOLD;
			} else if (fontStyle.equals("default")) {
				this.fontStyle = Typeface.NORMAL;
			} else {
				this.fontStyle = Typeface.NORMAL;
			}
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public int getPosition() {
			return position;
		}
	}
}
