package com.nordenia.wlbcarsale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.MsgBillListItem;

import java.util.List;

/**
 * 消息单据的明细行:左右两栏带样式的文字
 */
public class MsgBillListAdapter extends BaseAdapter {

	private Context context;
	private List<MsgBillListItem> items;

	public MsgBillListAdapter(Context context, List<MsgBillListItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MsgBillListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_bill_listitem, parent, false);
		}
		MsgBillListItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.msg_bill_textleft)).setText(item.leftMsg);
		((TextView) convertView.findViewById(R.id.msg_bill_textright)).setText(item.rightMsg);
		return convertView;
	}
}
