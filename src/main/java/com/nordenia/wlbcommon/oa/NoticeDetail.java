/*
 * Shows one notice with its pictures and replies, and reports changes back to the notice list.
 * onCreate fills the header from the NoticeModel extra, and the NoticeDetailLimit extra decides
 * whether the edit and reply buttons show. loadReplies then refills the replies from the server.
 * Editing goes to NoticeEditActivity and replying to ReplyActivity, and both answer in
 * onActivityResult; deleting a reply posts straight to the server. After a reply or a reply
 * deletion, returnNotice sets a result carrying the updated notice. An edit result is passed
 * through unchanged and the screen closes.
 */
package com.nordenia.wlbcommon.oa;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.NoticeDetailLimit;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.model.ReplayModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.LayoutUtil;

/**
 * 公告详情:公告、图片和回复。extra detail(NoticeModel)、noticeLimit(NoticeDetailLimit)。
 * 有修改权限可修改(修改界面里可删除),有回复权限可回复公告或回复某条回复,
 * 自己的回复(管理员任何回复)长按可删除。
 * 返回 mode:edit、delete(带deleterec),或 reply、deletereply(带更新后的公告model)
 */
public class NoticeDetail extends ActivitySupportParent {

	/**
	 * Request codes tell edit results apart from reply results in onActivityResult.
	 */
	private static final int REQUEST_EDIT = 31;
	private static final int REQUEST_REPLY = 32;

	private NoticeModel notice;
	private NoticeDetailLimit noticeLimit;
	/**
	 * Backing list of ReplyAdapter, in server order, with new replies appended at the end.
	 */
	private final List<ReplayModel> replies = new ArrayList<ReplayModel>();
	private final AsyncImageLoader imageLoader = new AsyncImageLoader(true);
	private TextView tvReplaycount;
	private TextView tvNoreply;
	private ListView replyList;
	private ReplyAdapter replyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_noticedetail);
		if (WlbMiddlewareApplication.THEMES.equals("flattheme")) {
			FlatTitle(R.string.noticetitle);
		} else {
			setTitle(R.string.noticetitle);
		}
		// Both extras must be present, since they are used right below without a null check.
		notice = (NoticeModel) getIntent().getSerializableExtra("detail");
		noticeLimit = (NoticeDetailLimit) getIntent().getSerializableExtra("noticeLimit");

		// In the lines below, an empty noticerid means the notice goes to everyone, so the default
		// recipient text is shown instead of noticername.
		imageLoader.showImage((ImageView) findViewById(R.id.notice_authorimage), notice.authorpicurl);
		((TextView) findViewById(R.id.notice_author)).setText(notice.author);
		((TextView) findViewById(R.id.notice_sendto)).setText(getString(R.string.notice_edit_sendto) + " "
				+ ("".equals(notice.noticerid) ? getString(R.string.notice_edit_defaultsendto) : notice.noticername));
		((TextView) findViewById(R.id.notice_title)).setText(notice.title);
		((TextView) findViewById(R.id.notice_context)).setText(notice.context);
		((TextView) findViewById(R.id.notice_date)).setText(notice.dateformat);
		tvReplaycount = (TextView) findViewById(R.id.notice_replaycount);
		tvNoreply = (TextView) findViewById(R.id.text_noreply);
		initPictures();

		Button edit = (Button) findViewById(R.id.notice_edit);
		// The edit button shows only with modify permission.
		edit.setVisibility(noticeLimit.hasModify() ? View.VISIBLE : View.GONE);
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NoticeEditActivity.class);
				// The edit screen gets the notice key, rec with sourceid, and the whole model.
				intent.putExtra("rec", notice.rec);
				intent.putExtra("sourceid", notice.sourceid);
				intent.putExtra("detail", notice);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		Button reply = (Button) findViewById(R.id.notice_reply);
		reply.setVisibility(noticeLimit.hasReply() ? View.VISIBLE : View.GONE);
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toReply(null);
			}
		});

		replyList = (ListView) findViewById(R.id.notice_replaylist);
		replyAdapter = new ReplyAdapter();
		replyList.setAdapter(replyAdapter);
		replyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a reply starts a reply to that reply's author, but only with reply
				// permission.
				if (noticeLimit.hasReply()) {
					toReply(replies.get(position));
				}
			}
		});
		replyList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				ReplayModel replay = replies.get(position);
				// Only managers or the reply's own author may delete; returning false leaves the
				// long press unhandled, so no dialog appears.
				if (!WlbMiddlewareApplication.ISMANAGER && !WlbMiddlewareApplication.OPERATORID.equals(replay.authorid)) {
					return false;
				}
				showDeleteReplyDialog(replay);
				return true;
			}
		});
		// showReplies shows the count and the no-reply hint at once with the still-empty list;
		// loadReplies replaces the list when the server answers.
		showReplies();
		loadReplies();
	}

	/** 公告图片:三列,点开浏览 */
	private void initPictures() {
		// Picture URLs are built only when haspicture is set; otherwise the grid is empty.
		final ArrayList<String> urls = notice.haspicture
				? CommonUtil.getImageUrlList(mContext, notice.imagepath, notice.imagename) : new ArrayList<String>();
		GridView grid = (GridView) findViewById(R.id.notice_picgrid);
		// The 96dp cell size is converted to pixels for this screen.
		final int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96,
				getResources().getDisplayMetrics());
		// Grid height is rows × (cell + 8), with rows = (count + 2) / 3 rounding up: 4 pictures
		// give 2 rows, and none give a height of 0.
		grid.getLayoutParams().height = (urls.size() + 2) / 3 * (size + 8);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public Object getItem(int position) {
				return urls.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and size and scale are set again each time.
				ImageView image = convertView == null ? new ImageView(mContext) : (ImageView) convertView;
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageLoader.showImage(image, urls.get(position));
				return image;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the server folder and names rather than the built URLs;
				// ImageBrowseActivity builds its own URLs from them.
				browse(notice.imagepath, notice.imagename, urls.size(), position);
			}
		});
	}

	/** 浏览服务器目录picpath下的图片picname(逗号分隔) */
	private void browse(String picpath, String picname, int count, int index) {
		Intent intent = new Intent(mContext, ImageBrowseActivity.class);
		intent.putExtra("picpath", picpath);
		intent.putExtra("picname", picname);
		intent.putExtra("piclength", count);
		intent.putExtra("index", index);
		startActivity(intent);
	}

	/** 回复公告(to为空)或回复某条回复 */
	private void toReply(ReplayModel to) {
		Intent intent = new Intent(mContext, ReplyActivity.class);
		intent.putExtra("funcType", "ReplyNotice");
		intent.putExtra("rec", notice.rec);
		intent.putExtra("sourceid", notice.sourceid);
		// A null target means a reply to the notice itself, under the plain reply title.
		if (to == null) {
			intent.putExtra("title", getString(R.string.notice_reply));
		} else {
			// author may already read "A 回复 B"; secoundReplay carries the id of the user being
			// answered.
			intent.putExtra("title", getString(R.string.notice_reply_to, to.author));
			intent.putExtra("secoundReplay", to.authorid);
		}
		startActivityForResult(intent, REQUEST_REPLY);
	}

	private void loadReplies() {
		HttpUtils.httpGetArray(mContext, new String[] { "FuncType" }, new String[] { "GetNoticeReply" }, -1,
				new HttpAsyncTaskBase.OnHttpSucessListener<JSONArray>() {
					@Override
					public void doHttpSucess(JSONArray result) {
						// Clearing first makes each successful load replace the list instead of
						// adding to it; entries that fail to parse are printed and skipped.
						replies.clear();
						for (int i = 0; i < result.length(); i++) {
							try {
								replies.add(getReplayItem(result.getJSONObject(i)));
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						showReplies();
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("rec", notice.rec));
						nameValuePairs.add(new BasicNameValuePair("sourceid", notice.sourceid));
						return true;
					}
				}, new HttpAsyncTaskBase.OnHttpErroListener() {
					@Override
					public void doHttpError() {
						ToastUtil.showMessage(mContext, R.string.connect_error);
					}
				}, false);
	}

	/** 回复的字段与回复提交的应答相同 */
	private ReplayModel getReplayItem(JSONObject jo) throws JSONException, UnsupportedEncodingException {
		ReplayModel replay = new ReplayModel();
		replay.id = jo.getString("rec");
		replay.sourceid = jo.getString("sourceid");
		// An empty secondaryusername marks a direct reply to the notice; otherwise the author line
		// names both users, as in A 回复 B.
		if (jo.getString("secondaryusername").equals("")) {
			replay.author = jo.getString("username");
		} else {
			replay.author = jo.getString("username") + " 回复 " + jo.getString("secondaryusername");
		}
		replay.authorid = jo.getString("replayid");
		replay.context = jo.getString("content");
		// replaytime is in milliseconds and is formatted for display here.
		replay.date = CommonUtil.DateTimeToNoticeString("", new Date(jo.getLong("replaytime")));
		replay.haspicture = jo.getBoolean("haspicture");
		replay.picpath = jo.getString("picpath");
		replay.picname = jo.getString("picname");
		String picpath = jo.getString("userpicpath");
		String picname = jo.getString("userpicname");
		// An avatar URL is built only when both folder and file name are non-empty, with the file
		// name URL-encoded as UTF-8; otherwise it is an empty string.
		if (!picpath.equals("") && !picname.equals("")) {
			replay.authorpicurl = ImageTools.getServerImageUrl(picpath + URLEncoder.encode(picname, "UTF-8"), mContext);
		} else {
			replay.authorpicurl = "";
		}
		return replay;
	}

	private void showReplies() {
		// The count comes from notice.replaycount, kept in step by onActivityResult and
		// deleteReply, not from replies.size().
		tvReplaycount.setText(getString(R.string.notice_replaycount, notice.replaycount));
		tvNoreply.setVisibility(replies.isEmpty() ? View.VISIBLE : View.GONE);
		replyAdapter.notifyDataSetChanged();
		// Resizes the list view to fit all its rows after every change.
		LayoutUtil.setListViewHeightBasedOnChildren(replyList);
	}

	private void showDeleteReplyDialog(final ReplayModel replay) {
		new AlertDialog.Builder(mContext).setTitle(R.string.notice_deletereply_hint)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReply(replay);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void deleteReply(final ReplayModel replay) {
		HttpUtils.httpPostObject(mContext, new String[] { "FuncType" }, new String[] { "DeleteNoticeReply" },
				R.string.deleteing, R.string.connect_error, new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>() {
					@Override
					public void doHttpSucess(JSONObject result) {
						// Only a code of exactly 0 counts as success; a missing code reads as -1,
						// and the server message is shown, or the generic failure text when the
						// message is empty.
						if (result.optInt("code", -1) != 0) {
							String message = result.optString("message");
							ToastUtil.showMessage(mContext, message.length() > 0 ? message : getString(R.string.delete_fail));
							return;
						}
						ToastUtil.showMessage(mContext, R.string.delete_success);
						// ReplayModel keeps Object's identity equality, so this removes exactly
						// the long-pressed object.
						replies.remove(replay);
						// Updates the shared notice, so showReplies and the returned model both
						// carry the lower count.
						notice.replaycount--;
						showReplies();
						returnNotice("deletereply");
					}
				}, new HttpAsyncTaskBase.OnHttpProcessListener() {
					@Override
					public boolean doHttpProcess(List<NameValuePair> nameValuePairs) {
						nameValuePairs.add(new BasicNameValuePair("replyid", replay.id));
						nameValuePairs.add(new BasicNameValuePair("sourceid", replay.sourceid));
						return true;
					}
				}, false);
	}

	/** 公告列表据此替换这条公告 */
	private void returnNotice(String mode) {
		// Sets the result without finishing, so it is delivered when the user leaves; each call
		// replaces the last. For example, a reply followed by a reply deletion returns mode
		// deletereply with a model carrying both count changes.
		Intent intent = new Intent();
		intent.putExtra("mode", mode);
		intent.putExtra("model", notice);
		setResult(Activity.RESULT_OK, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_EDIT) {
			// 修改或删除后回到列表,由列表刷新或去掉这条公告
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (requestCode == REQUEST_REPLY) {
			// The new reply comes back in the reply extra and goes after the loaded ones, with the
			// count raised to match.
			ReplayModel replay = (ReplayModel) data.getSerializableExtra("reply");
			replies.add(replay);
			notice.replaycount++;
			// ordertime is the notice's last-change time used for sorting, so a reply moves it to
			// now.
			notice.ordertime = new Date();
			showReplies();
			returnNotice("reply");
		}
	}

	@Override
	protected void onDestroy() {
		// Cached images are released when the screen closes.
		imageLoader.clearCache();
		super.onDestroy();
	}

	private class ReplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_noticereplay, parent, false);
			}
			final ReplayModel replay = replies.get(position);
			imageLoader.showImage((ImageView) convertView.findViewById(R.id.notice_authorimage), replay.authorpicurl);
			((TextView) convertView.findViewById(R.id.notice_author)).setText(replay.author);
			((TextView) convertView.findViewById(R.id.notice_date)).setText(replay.date);
			((TextView) convertView.findViewById(R.id.notice_context)).setText(replay.context);
			ImageView pic = (ImageView) convertView.findViewById(R.id.notice_pic);
			final ArrayList<String> urls = replay.haspicture
					? CommonUtil.getImageUrlList(mContext, replay.picpath, replay.picname) : new ArrayList<String>();
			// A recycled row may still hold another reply's picture and click listener, so both
			// branches set visibility and listener every time. Only the first picture is shown,
			// and tapping it browses all of them from index 0.
			if (urls.isEmpty()) {
				pic.setVisibility(View.GONE);
				pic.setOnClickListener(null);
			} else {
				pic.setVisibility(View.VISIBLE);
				imageLoader.showImage(pic, urls.get(0));
				pic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						browse(replay.picpath, replay.picname, urls.size(), 0);
					}
				});
			}
			return convertView;
		}
	}
}
