package com.nordenia.wlbcommon.adapter;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.R;
import com.nordenia.wlbcommon.model.NoticeModel;
import com.nordenia.wlbcommon.util.CommonUtil;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.xlistview.XListView;

/**
 * 公告列表:头像、发布人、时间、置顶/精华、标题、内容、回复数、第一张图片。
 * 网络图片异步加载,按网址标记在列表中找回对应的图片控件
 */
public class NoticesAdapter extends BaseAdapter {

	private final Activity activity;
	private final XListView listView;
	private final List<NoticeModel> notices;
	private final AsyncImageLoader imageLoader = new AsyncImageLoader(true);

	public NoticesAdapter(Activity activity, XListView listView, List<NoticeModel> notices) {
		this.activity = activity;
		this.listView = listView;
		this.notices = notices;
	}

	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_notices, parent, false);
			holder = new ViewHolder();
			holder.authorimage = (ImageView) convertView.findViewById(R.id.notice_authorimage);
			holder.author = (TextView) convertView.findViewById(R.id.notice_author);
			holder.date = (TextView) convertView.findViewById(R.id.notice_date);
			holder.priority = (TextView) convertView.findViewById(R.id.notice_priority);
			holder.title = (TextView) convertView.findViewById(R.id.notice_title);
			holder.context = (TextView) convertView.findViewById(R.id.notice_context);
			holder.replaycount = (TextView) convertView.findViewById(R.id.notice_replaycount);
			holder.pic = (ImageView) convertView.findViewById(R.id.notice_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NoticeModel notice = notices.get(position);
		holder.author.setText(notice.author);
		holder.date.setText(notice.dateformat);
		if ("top".equals(notice.prioritytype)) {
			holder.priority.setVisibility(View.VISIBLE);
			holder.priority.setText(R.string.notice_priority_top);
		} else if ("essence".equals(notice.prioritytype)) {
			holder.priority.setVisibility(View.VISIBLE);
			holder.priority.setText(R.string.notice_priority_essence);
		} else {
			holder.priority.setVisibility(View.GONE);
		}
		holder.title.setText(notice.title);
		holder.context.setText(notice.context);
		holder.replaycount.setText(activity.getString(R.string.notice_replaycount, notice.replaycount));
		showImage(holder.authorimage, notice.authorpicurl);
		ArrayList<String> urls = notice.haspicture
				? CommonUtil.getImageUrlList(activity, notice.imagepath, notice.imagename) : new ArrayList<String>();
		if (urls.isEmpty()) {
			holder.pic.setVisibility(View.GONE);
			holder.pic.setTag(null);
		} else {
			holder.pic.setVisibility(View.VISIBLE);
			showImage(holder.pic, urls.get(0));
		}
		return convertView;
	}

	private void showImage(ImageView view, String url) {
		view.setImageResource(R.drawable.message_placeholder_picture);
		view.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		Drawable cached = imageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				View shown = listView.findViewWithTag(imageUrl);
				if (imageDrawable != null && shown instanceof ImageView) {
					((ImageView) shown).setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			view.setImageDrawable(cached);
		}
	}

	static class ViewHolder {
		ImageView authorimage;
		TextView author;
		TextView date;
		TextView priority;
		TextView title;
		TextView context;
		TextView replaycount;
		ImageView pic;
	}
}
