/*
 * A plain holder for one row's base view, text, id, image and checkbox references plus a checked
 * flag. All of them start null or false until the caller fills them.
 */
package com.nordenia.wlbcarsale.model;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * 缓存数据
 * 
 */
public class ViewCache {
	public View baseView = null;
	public TextView textView = null;
	// 提示单据号码/基本信息
	public TextView idView = null;
	public ImageView imageView = null;
	public CheckBox checkbox = null;

	public boolean isChecked = false;

}
