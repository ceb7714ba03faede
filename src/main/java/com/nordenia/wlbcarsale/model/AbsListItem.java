/*
 * A grid cell view that inflates the griditem layout into itself, keeps its image, text and id
 * views, and implements Checkable so a list or grid can mark it selected. The state lives in the
 * public isChecked field. toggle goes through setChecked, so the background is redrawn on every
 * change. TAG holds the key names that map-based item data uses.
 */
package com.nordenia.wlbcarsale.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;

import java.io.Serializable;

/*
 * selectFirig组件的Item
 */
public class AbsListItem extends LinearLayout implements Serializable, Checkable {
	private static final long serialVersionUID = 4562474937680051112L;

	public ImageView imgView = null;
	public TextView textView = null;
	public TextView idView = null;

	public boolean isChecked = false; // 是否被选择,用于选择状态变更

	public AbsListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflating with this as root attaches griditem's children directly to this LinearLayout,
		// so the findViewById calls below must come after it or they find nothing.
		LayoutInflater.from(context).inflate(R.layout.griditem, this);

		imgView = (ImageView) findViewById(R.id.item_grid_image);
		textView = (TextView) findViewById(R.id.item_grid_text);
		idView = (TextView) findViewById(R.id.item_grid_id);
	}

	public AbsListItem(Context context) {
		// Both shorter constructors chain down to the three-argument one, so every way of building
		// the item inflates the layout.
		this(context, null);
	}

	public AbsListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/*
	 * 接口用于集合类中
	 */
	public interface TAG {
		public static final String ID = "id";
		public static final String IMAGEURL = "imageUrl";
		public static final String TEXT = "text";
		public static final String CHECKED = "checked";
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		isChecked = checked;
		// Checked items get the griditem_background drawable and unchecked ones the transparent
		// color. This also runs when the value has not changed.
		setBackgroundResource(checked ? R.drawable.griditem_background : R.color.transparent);
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}
}
