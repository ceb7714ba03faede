/*
 * Lets the user create or edit a notice with a title, body, priority, optional announcement type,
 * recipients and up to nine photos, then saves or deletes it through server calls. The "rec" extra
 * sets the mode: if it is missing or "0" the notice is new, and any other value loads the
 * serialized NoticeModel from the "detail" extra into the form. Each dialog choice is stored as a
 * list index in its TextView's tag, and getJSONString later maps that index back to a server code.
 * Recipients and photos come back from other screens through onActivityResult, and a successful
 * save or delete returns RESULT_OK with a "mode" extra.
 */
package com.nordenia.wlbcommon.oa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.companyplatform.SelectMediaActivity;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.task.OaAsyncTask;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.InputTextWatcher;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.view.HorizontalPhotoDisplay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeEditActivity extends ActivitySupportParent implements View.OnClickListener {
	EditText edit_title, edit_context;
	TextView textview_prioritytype, textview_sendto, textview_announcementtype;
	LinearLayout ll_announcementtype;;
	Button btn_delete;
	/**
	 * rec is the notice key sent with save and delete, and "0" marks a new notice; sourceid is
	 * passed through unchanged in both requests.
	 */
	String rec, sourceid;
	/**
	 * priorityName and priorityType are parallel lists: the display name at index i belongs to the
	 * server code at the same index.
	 */
	private List<String> priorityName;
	private List<String> priorityType;
	NoticeModel noticeModel;
	HorizontalPhotoDisplay photoDisplay;
	/**
	 * Paths or URLs shown in photoDisplay and uploaded on save; the whole list is replaced by
	 * picker results or by the image URLs of an edited notice.
	 */
	ArrayList<String> photos = new ArrayList<String>();
	Boolean isInsert = true;
	/**
	 * An empty userCodes means no explicit recipients, and the send-to label then shows the
	 * default text instead of userNames.
	 */
	String userCodes = "";
	String userNames = "";
	/**
	 * announcementName and announcementId are parallel lists that are rebuilt from the server on
	 * every fetch.
	 */
	private List<String> announcementName;	
	private List<Integer> announcementId;
	/**
	 * Set in setInitView from server config; when false the announcement row is hidden, no type is
	 * required, and 0 is sent as the type.
	 */
	Boolean showAnnouncement = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_notice_edit);
		// The flat theme uses a custom title bar whose scan button acts as save; other themes use
		// the action bar and the submit menu item instead.
		if(WlbMiddlewareApplication.THEMES.equals("flattheme")){
			initBOTitleBar();
		}else{
			getActionBar().setTitle(R.string.noticetitle);
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// setInitView must run first because it sets isInsert and binds the views; iniParams must
		// run before loadNoticeDetail, which looks up priorityType.
		setInitView();
		iniParams();
		if (!isInsert) {
			noticeModel = (NoticeModel) getIntent().getSerializableExtra("detail");
			// The fetch is asynchronous and its callback reads noticeModel, so noticeModel is
			// assigned first; the announcement label is filled only when the response arrives.
			getAnnouncementData(false);
			loadNoticeDetail();
		}
	}
	/**
	 * 初始化标题栏
	 */
	private void initBOTitleBar(){
		FlatTitleWithScan(R.string.noticetitle);
		
		getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);
		getScanButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeKeybord();
				if (checkData()) {
					sumbitNotice();
				}
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_reply, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// When validation fails this returns false and stops; a valid form starts the save and
		// then falls through to the superclass.
		if (id == R.id.action_submit) {
			closeKeybord();
			if (checkData()) {
				sumbitNotice();
			} else {
				return false;
			}
		} else if (id == android.R.id.home) {
			// For a new notice with unsaved input, the confirm dialog takes over and the event is
			// not passed on.
			if (shouldShowExitDialog()) {
				showExitDialog();
				return false;
			} else {
				closeKeybord();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only new notices (rec "0") prompt before leaving, and only if the title or body has
	 * non-blank text or at least one photo is attached. For example, rec "0" with a title of "  "
	 * and one photo gives true; an edited notice never prompts.
	 */
	private boolean shouldShowExitDialog() {
		return "0".equals(rec)
				&& (edit_title.getText().toString().trim().length() != 0
						|| edit_context.getText().toString().trim().length() != 0 || photos
						.size() != 0);
	}

	private void showExitDialog() {
		// Not cancelable, so the user must choose: OK discards the input and finishes, Cancel
		// keeps editing.
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.exit_hint_message)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								closeKeybord();
								finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();
		dlg.show();
	}

	/**
	 * Uploads the photos and the form JSON as "SaveNotice". A code of 0 reports success and
	 * returns mode "insert" or "edit" to the caller. A non-zero code shows the server message and
	 * keeps the screen open. JSON errors are only printed.
	 */
	private void sumbitNotice() {
		try {
			OaAsyncTask asyncTask = new OaAsyncTask(mContext, "SaveNotice",
					photos, getJSONString(),
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								if (result.getInt("code") != 0) {
									ToastUtil.showMessage(mContext,
											result.getString("message"));
								} else {
									ToastUtil.showMessage(mContext,
											R.string.submit_success);
									Intent intent = new Intent();
									intent.putExtra("mode",
											isInsert ? "insert" : "edit");
									setResult(Activity.RESULT_OK, intent);
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			asyncTask.execute(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry order must match across both priority lists; index 0, "ordinary", is the default
	 * because the priority tag starts at 0.
	 */
	private void iniParams() {
		priorityName = new ArrayList<String>();
		priorityName.add("普通");
		priorityName.add("置顶");
		priorityName.add("精华");

		priorityType = new ArrayList<String>();
		priorityType.add("ordinary");
		priorityType.add("top");
		priorityType.add("essence");
		
		announcementName=new ArrayList<String>();
		announcementId=new ArrayList<Integer>();
	}

	private void loadNoticeDetail() {
		edit_title.setText(noticeModel.title);
		edit_context.setText(noticeModel.context);
		// An unknown priority code gives -1 here, so the label and the default tag 0 stay
		// unchanged.
		int index = priorityType.indexOf(noticeModel.prioritytype);
		if (index >= 0) {
			textview_prioritytype.setText(priorityName.get(index));
			textview_prioritytype.setTag(index);
		}
		userCodes = noticeModel.noticerid;
		userNames = noticeModel.noticername;
		if (userCodes.equals("")) {
			textview_sendto.setText(getResources().getString(
					R.string.notice_edit_defaultsendto));
		} else {
			textview_sendto.setText(userNames);
		}

		// Photos are rebuilt only when the notice has an image name; CommonUtil combines the image
		// path and names into a list of URLs.
		if (!"".equals(noticeModel.imagename)) {
			photos = CommonUtil.getImageUrlList(mContext, noticeModel.imagepath,
					noticeModel.imagename);
			photoDisplay.setmPaths(photos);
		}

		// Delete is shown when the notice has no replies or the user is a manager; otherwise the
		// button keeps the visibility set in the layout.
		if (noticeModel.replaycount == 0 || WlbMiddlewareApplication.ISMANAGER) {
			btn_delete.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 获取通告类型
	 * @param showDialog  是否显示通告类型
	 */
	private void getAnnouncementData(final boolean showDialog){
		// Does nothing when announcement types are disabled. Otherwise each call fetches again, so
		// the dialog always lists the server's current types.
		if(showAnnouncement){
			HttpUtils.httpGetArray(mContext, new String[] { "FuncType" },
					new String[] { "GetAnnouncementtype" }, -1,
					new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
						@Override
						public void doHttpSucess(JSONArray result) {
							// Both lists are cleared before refilling so that repeated taps do not
							// duplicate entries. An entry that fails to parse is skipped before
							// either add, which keeps the two lists the same length.
							announcementName.clear();
							announcementId.clear();
							for (int i = 0; i < result.length(); i++) {
								try {
									JSONObject jsonObject = result.getJSONObject(i);
									String name = jsonObject.getString("name");
									announcementId.add(jsonObject
											.getInt("id"));
									announcementName.add(name);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// Edit-mode load: the saved announcementid is mapped to its list
							// index. If it is not found, the label stays as it is and the tag
							// stays 0.
							if(!showDialog){
								int index = announcementId.indexOf(noticeModel.announcementid);
								if (index >= 0) {
									textview_announcementtype.setText(announcementName.get(index));
									textview_announcementtype.setTag(index);
								}
							} else {
								// With no types returned, a toast replaces the dialog.
								if (announcementName.size() == 0) {
									ToastUtil.showMessage(mContext,
											R.string.EditNotice_msg_notexsitannouncement);
								} else {
									// The current tag preselects the row, and choosing a row
									// stores its index as the new tag.
									AlertDialog dlg = new AlertDialog.Builder(mContext)
											.setTitle(
													R.string.notice_edit_announcementtype)
											.setSingleChoiceItems(
													announcementName.toArray(new CharSequence[announcementName
															.size()]),
													(Integer) textview_announcementtype
															.getTag(),
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.dismiss();
															textview_announcementtype
																	.setTag(whichButton);
															textview_announcementtype
																	.setText(announcementName
																			.get(whichButton));
														}
													}).create();
									dlg.show();
								}
							}
						}
					}, null, new HttpAsyncTaskBase.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							ToastUtil.showMessage(mContext, R.string.connect_error);
						}
					}, false);	
		}
	}

	private void setInitView() {
		// Missing extras default to "0", so a launch without "rec" opens a new notice.
		rec = getIntent().hasExtra("rec") ? getIntent().getStringExtra("rec")
				: "0";
		sourceid = getIntent().hasExtra("sourceid") ? getIntent()
				.getStringExtra("sourceid") : "0";
		isInsert = rec.equals("0");
		// Both config checks must pass. For example, Version2 3680 with CMGMVersion 14.8 enables
		// the feature, while 14.7 disables it.
		showAnnouncement = getServerConfigByInteger("Version2") == 3680
				&& getServerConfigByFloat("CMGMVersion") >= 14.8;

		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_title.addTextChangedListener(new InputTextWatcher(edit_title));
		edit_context = (EditText) findViewById(R.id.edit_context);
		edit_context.addTextChangedListener(new InputTextWatcher(edit_context));
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(this);

		ll_announcementtype = (LinearLayout) findViewById(R.id.ll_announcementtype);
		textview_announcementtype = (TextView) findViewById(R.id.textview_announcementtype);
		textview_announcementtype.setOnClickListener(this);
		// The tag holds the selected index; starting at 0 lets the dialog preselect the first row
		// and lets getJSONString index the list without a null tag.
		textview_announcementtype.setTag(0);
		if(!showAnnouncement){
			ll_announcementtype.setVisibility(View.GONE);
		}
		textview_sendto = (TextView) findViewById(R.id.textview_sendto);
		textview_sendto.setOnClickListener(this);

		textview_prioritytype = (TextView) findViewById(R.id.textview_prioritytype);
		textview_prioritytype.setOnClickListener(this);
		textview_prioritytype.setTag(0);

		initPhotoDisplay();
	}

	/**
	 * 初始化图片显示布局，并给其设置单击长按事件
	 */
	private void initPhotoDisplay() {
		photoDisplay=(HorizontalPhotoDisplay)findViewById(R.id.hp);
		photoDisplay.setOnImageClick(new HorizontalPhotoDisplay.OnImgClick(){
			@Override
            public void onClick(View v) {
				// The view tag carries the image's position in photos, which becomes the browser's
				// starting index.
				int position = (Integer) v.getTag();
				imagesBrows(position);// 进入图片浏览页面
			}			
		});
		photoDisplay.setmOnImageLongClick(new HorizontalPhotoDisplay.OnImgLongClick() {
			
			@Override
			public boolean onLongClick(View v) {
				int position = (Integer) v.getTag();
				showDeletePhotoDialog(position);
				// Returning true consumes the long press so that it does not also fire a click.
				return true;
			}
		});
		Button tochoosepic=(Button)findViewById(R.id.tochoosepic);
		tochoosepic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choosePhoto(); // 进入选择图片页面
			}
		});
	}
	
	/**
	 * 图片浏览
	 * @param index
	 */
	private void imagesBrows(int index) {
		Intent intent = new Intent();
		// The whole list is passed along with its size and the tapped index.
		intent.putExtra("photopaths", photos);
		intent.putExtra("piclength", photos.size());
		intent.putExtra("index", index);
		intent.setClass(mContext, ImageBrowseActivity.class);
		mContext.startActivity(intent);
	}
	/**
	 * 删除单个图片
	 * @param index
	 */
	private void showDeletePhotoDialog(final int index) {
		AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle(R.string.delete_confirm_title)
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 点击确定，删除图片(只删选择照片时复制的文件,不删用户相册中的原图)
								String path = photos.get(index);
								// The entry is removed before refreshing the display, and the path
								// is read first so the file check can still use it.
								photos.remove(index);
								photoDisplay.setmPaths(photos);
								if (ImageTools.isPickerCopy(mContext, path))
									ImageTools.deletePhoto(path);
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create();
		dlg.show();
	}

	/**
	 * The current selection is passed so the picker can show it; at most 9 items are allowed, and
	 * request code 60 is handled in onActivityResult.
	 */
	private void choosePhoto() {
		Intent intent=new Intent(this,SelectMediaActivity.class);
        intent.putExtra("definecamera", false);
        intent.putExtra("maxmediacount", 9);
        intent.putExtra("selectedpahts", photos);
        startActivityForResult(intent, 60);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textview_prioritytype) {
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.notice_edit_prioritytype)
					.setSingleChoiceItems(
							priorityName.toArray(new CharSequence[priorityName
									.size()]),
							(Integer) textview_prioritytype.getTag(),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									textview_prioritytype.setTag(whichButton);
									textview_prioritytype
											.setText(priorityName
													.get(whichButton));
								}
							}).create();
			dlg.show();
		} else if (v.getId() == R.id.textview_announcementtype) {
			// Opening the announcement dialog always goes through a fresh fetch; the dialog is
			// built in the response callback.
			getAnnouncementData(true);
		} else if (v.getId() == R.id.textview_sendto) {
			// 操作人员选择列表
			Intent intent = new Intent();
			// Current recipient codes are passed so the picker can preselect them; the result
			// returns under request code 34.
			intent.putExtra("usercodes", userCodes);
			intent.putExtra("type", "notice");
			intent.setClass(mContext, CheckUserActivity.class);
			startActivityForResult(intent, 34);
		} else if (v.getId() == R.id.btn_delete) {
			AlertDialog dlg = new AlertDialog.Builder(mContext)
					.setTitle(R.string.delete_hint_message)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									deleteNotice();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			dlg.show();
		}
	}

	/**
	 * Posts "DeleteNotice" with noticerec and sourceid added in the process listener. On code 0 it
	 * shows the server message, or the default text if the message is empty, then returns mode
	 * "delete" with the record key so the caller can drop it. On failure the same message rule
	 * applies and the screen stays open.
	 */
	private void deleteNotice() {
		HttpUtils.httpPostObject(mContext,
				new String[] { "FuncType" },
				new String[] { "DeleteNotice" }, R.string.deleteing,
				0,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						try {
							if (result.getInt("code") == 0) {
								if (result.getString("message").compareTo("") != 0) {
									ToastUtil.showMessage(mContext,
											result.getString("message"));
								} else {
									ToastUtil.showMessage(mContext,
											R.string.delete_success);
								}
								Intent intent = new Intent();
								intent.putExtra("mode", "delete");
								intent.putExtra("deleterec", rec);
								setResult(Activity.RESULT_OK, intent);
								finish();
							} else {
								if (result.getString("message").compareTo("") != 0) {
									ToastUtil.showMessage(mContext,
											result.getString("message"));
								} else {
									ToastUtil.showMessage(mContext,
											R.string.delete_fail);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("noticerec",
								rec));
						nameValuePairs.add(new BasicNameValuePair("sourceid",
								sourceid));
						return true;
					}
				}, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored, so earlier recipients and photos stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 34) {
				userCodes = data.getStringExtra("usercodes");
				userNames = data.getStringExtra("usernames");
				if (userCodes.equals("")) {
					textview_sendto.setText(getResources().getString(
							R.string.notice_edit_defaultsendto));
				} else {
					textview_sendto.setText(userNames);
				}
			} else if (requestCode == 60) {
				if (data != null) {
					// The picker's list replaces the current photos completely rather than being
					// merged with them.
					photos = data.getStringArrayListExtra("originalphotopaths");
					photoDisplay.setmPaths(photos);
				}
			}
		}
	}

	/**
	 * Maps tags back to server codes. For example, a priority tag of 1 sends "top", and an
	 * announcement tag of 2 sends the third fetched id. The type is 0 when the feature is off or
	 * no types have been fetched.
	 */
	private JSONObject getJSONString() {
		JSONObject notice = new JSONObject();
		try {
			notice.put("rec", rec);
			notice.put("sourceid", sourceid);
			notice.put("title", edit_title.getText().toString().trim());
			notice.put("comment", edit_context.getText().toString().trim());
			notice.put("noticerid", userCodes);
			notice.put("prioritytype", priorityType
					.get((Integer) textview_prioritytype.getTag()));
			if(showAnnouncement && announcementId.size() > 0){
				notice.put("announcementtype",
						announcementId.get((Integer) textview_announcementtype
								.getTag()));
			}else{
				notice.put("announcementtype",
						0);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return notice;
	}

	/**
	 * Checks run in order: title, body, announcement type, then network. The first failure shows a
	 * toast and returns false, so only one problem is reported at a time.
	 */
	private boolean checkData() {
		String title = (edit_title.getText().toString().trim());
		String context = (edit_context.getText().toString().trim());
		if (title.length() == 0) {
			Toast.makeText(mContext, R.string.SendNotice_msg_wrongnulltitle,
					Toast.LENGTH_LONG).show();
			edit_title.setFocusable(true);
		} else if (context.length() == 0) {
			Toast.makeText(mContext, R.string.SendNotice_msg_wrongnullcontent,
					Toast.LENGTH_LONG).show();
			edit_context.setFocusable(true);
		} else if (showAnnouncement && (announcementId.size() == 0
					|| textview_announcementtype.getText().equals(""))) {
				Toast.makeText(mContext, R.string.SendNotice_msg_wrongnullannouncement,
						Toast.LENGTH_LONG).show();
		} else {
			if (!WlbMiddlewareApplication.getInstance().isNetworkAvailable()) {
				ToastUtil.showMessage(mContext, R.string.network_error);
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		// The photo display cache is cleared before the superclass tears down the activity.
		photoDisplay.clearCache();
		super.onDestroy();
	}

	/**
	 * 实现KEYCODE_BACK的监听
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same prompt rule as the home button; returning true consumes
		// the key while the dialog is shown.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && shouldShowExitDialog()) {
			showExitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// Page start and end use the same page name so the statistics service can pair them into
		// one visit.
		StatService.onPageStart(this, "NoticeEditActivityp");
	}

	public void onPause() {
		super.onPause();
	    StatService.onPageEnd(this, "NoticeEditActivityp");
	}
}
