package com.nordenia.wlbcarsale.storemanagement;

import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.storemanagement.model.PhototypeModel;

/**
 * 照片类型列表:每行显示类型名称
 */
public class PhototypeAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<PhototypeModel> data;

	public PhototypeAdapter(Context context, ArrayList<PhototypeModel> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PhototypeModel getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_phototype, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_phototype)).setText(data.get(position).getName());
		return convertView;
	}
}
