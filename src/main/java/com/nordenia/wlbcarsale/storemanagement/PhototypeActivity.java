/*
 * Shows a pageable list of photo types from the server and hands the one the user taps back to the
 * calling screen. onCreate builds the list and asks for the first page. Each scroll to the end
 * calls onLoadMore, which asks for more using the count of items already held. The success
 * callback then replaces or extends mData, the list the adapter reads. A tap returns the chosen
 * PhototypeModel as the "model" extra with RESULT_OK and closes the screen.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.storemanagement.model.PhototypeModel;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.xlistview.IXListViewLoadMore;
import com.nordenia.wlbmiddleware.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhototypeActivity extends ActivitySupportParent implements IXListViewLoadMore {
	XListView phtototype_listview;
	PhototypeAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is only changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<PhototypeModel> mData = new ArrayList<PhototypeModel>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phototype);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(getRString(R.string.title_phototype));
		
		initListView();
		getData("", "0", false);
	}
	
	private void initListView() {
		phtototype_listview = (XListView)findViewById(R.id.phtototype_listview);
		phtototype_listview.setPullLoadEnable(this);
		
		mAdapter = new PhototypeAdapter(this, mData);
		phtototype_listview.setAdapter(mAdapter);
		
		//First item is headview
		phtototype_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 belongs to the header view, so list position n maps to mData index
				// n-1.
				PhototypeModel model = mData.get(position-1);
				Intent data = new Intent();
				data.putExtra("model", model);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
	
	/**
	 * Requests one page of up to 20 types: loadmore false replaces the list and true appends to
	 * it. querystr is sent as given and is empty in both shown calls.
	 */
	private void getData(final String querystr, final String pageindex, final boolean loadmore) {
		HttpUtils.httpGetArray(           
                mContext,                  
                new String[]{"FuncType"},       
                new String[]{"getphotographtypelist"},
                R.string.load_more,						
                new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {			
					@Override
					public void doHttpSucess(JSONArray result) {
						// A page shorter than 20 means nothing more is left, so loading more is
						// stopped; for example, 7 results hide the footer and end paging.
						if(result.length() < 20) {
							phtototype_listview.hidePullLoad(result.length());
							phtototype_listview.stopLoadMore();
						}
						else {
							phtototype_listview.hidePullLoad(result.length());
						}
						
						if(result.length() > 0) {
							// The old list is cleared only once a non-empty result arrives, so an
							// empty reply keeps what is already shown.
							if(!loadmore) {
								mData.clear();
							}
							for(int i=0; i<result.length(); i++) {
								try {
									JSONObject jObj = result.getJSONObject(i);
									PhototypeModel item = new PhototypeModel(
											jObj.getInt("rec"),
											jObj.getString("name"));
									mData.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							mAdapter.notifyDataSetChanged();
						}
						else {
							ToastUtil.showMessage(mContext, R.string.nodatafound);
						}
					}
					},
                new HttpAsyncTaskBase.OnHttpProcessListener(){									
					@Override
					public boolean doHttpProcess(
							List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("querystr", querystr));
						nameValuePairs.add(new BasicNameValuePair("pagesize", "20"));
						nameValuePairs.add(new BasicNameValuePair("pageindex", pageindex));
						return true;
					}},
			new HttpAsyncTaskBase.OnHttpErroListener(){
				@Override
				public void doHttpError() {
					phtototype_listview.hidePullLoad();
					phtototype_listview.stopLoadMore();
					ToastUtil.showMessage(mContext, R.string.connect_error);
				}
			},
            false						
            );
	}
	
	@Override
	public void onLoadMore() {
		// The value sent as pageindex is the number of items already loaded: "20" after one full
		// page and "40" after two.
		int index = mData.size();
		getData("", String.valueOf(index), true);
	}
}
