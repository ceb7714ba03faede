package com.nordenia.wlbcommon.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordenia.wlbcommon.model.SubmenuModel;
import com.nordenia.wlbmiddleware.R;

import java.util.List;

/**
 * 菜单对话框
 */
public class DialogUtil {

	/** The menus as tiles of layout_main_submenu; see the other form. */
	public static void showItemDialog(Context context, List<SubmenuModel> menus, String title,
			DialogInterface.OnClickListener listener) {
		showItemDialog(context, R.layout.layout_main_submenu, menus, title, listener);
	}

	/**
	 * A dialog listing the menus, one row of itemLayout each (icon in img_menuname, name in
	 * tv_menuname). Tapping a row closes the dialog and calls listener with the row's index in
	 * menus as which.
	 */
	public static void showItemDialog(final Context context, final int itemLayout,
			final List<SubmenuModel> menus, String title, DialogInterface.OnClickListener listener) {
		BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return menus.size();
			}

			@Override
			public SubmenuModel getItem(int position) {
				return menus.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(itemLayout, parent, false);
				}
				SubmenuModel menu = menus.get(position);
				ImageView image = (ImageView) convertView.findViewById(R.id.img_menuname);
				TextView name = (TextView) convertView.findViewById(R.id.tv_menuname);
				image.setImageResource(menu.image);
				name.setText(menu.name);
				return convertView;
			}
		};
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setAdapter(adapter, listener)
				.show();
	}
}
