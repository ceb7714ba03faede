/*
 * Lets the user pick several operators. loadUsers fetches the user list from the server with
 * FuncType GetUserList plus the type extra. It fills the parallel lists codes and names, shows the
 * names in a multiple-choice list and checks the rows whose code is in the usercodes extra. The OK
 * button joins the checked rows back into comma-separated codes and names and returns them.
 */
package com.nordenia.wlbcommon.oa;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;

/**
 * 选择操作员(可多选)。extra usercodes:已选的编号(逗号分隔),type:用途(如notice);
 * 返回 usercodes、usernames(逗号分隔,不选为空)
 */
public class CheckUserActivity extends ActivitySupportParent {

	/**
	 * Parallel lists: row i of the list view shows names.get(i) and stands for codes.get(i).
	 */
	private final List<String> codes = new ArrayList<String>();
	private final List<String> names = new ArrayList<String>();
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkuser_main);
		setTitle(R.string.checkuser_title);
		listView = (ListView) findViewById(R.id.checkuser_listview);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		findViewById(R.id.checkuser_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder usercodes = new StringBuilder();
				StringBuilder usernames = new StringBuilder();
				// A separator goes only before the second and later entries, so checked codes 01
				// and 03 give "01,03"; nothing checked, or OK pressed before loading, gives empty
				// strings.
				for (int i = 0; i < codes.size(); i++) {
					if (listView.isItemChecked(i)) {
						usercodes.append(usercodes.length() > 0 ? "," : "").append(codes.get(i));
						usernames.append(usernames.length() > 0 ? "," : "").append(names.get(i));
					}
				}
				Intent intent = new Intent();
				intent.putExtra("usercodes", usercodes.toString());
				intent.putExtra("usernames", usernames.toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		loadUsers();
	}

	private void loadUsers() {
		final String type = getIntent().getStringExtra("type");
		final String selected = getIntent().getStringExtra("usercodes");
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { "GetUserList" },
				R.string.loading, new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						for (int i = 0; i < result.length(); i++) {
							try {
								// A malformed entry throws JSONException, which is printed, and
								// the loop moves on to the next entry.
								JSONObject user = result.getJSONObject(i);
								codes.add(user.getString("usercode"));
								names.add(user.getString("username"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listView.setAdapter(new ArrayAdapter<String>(mContext, R.layout.checkuser_listviewitem, names));
						// A null extra becomes "", which splits into a single empty string; each
						// code is matched by exact string equality, so "01,03" checks the rows for
						// 01 and 03.
						List<String> checked = Arrays.asList((selected == null ? "" : selected).split(","));
						for (int i = 0; i < codes.size(); i++) {
							listView.setItemChecked(i, checked.contains(codes.get(i)));
						}
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						// A missing type is sent as an empty string.
						nameValuePairs.add(new BasicNameValuePair("type", type == null ? "" : type));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						// On a failed request only a toast appears and the list stays empty.
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}
}
