package com.nordenia.wlbmiddleware.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapter of a report table. Columns are declared with addField (key of the row map, title,
 * width in px); initAdapter puts the title cells into the title layout; every row is a
 * horizontal line of cells of the same widths showing map.get(key). Hidden columns keep their
 * value in the row map but get no cell.
 */
public class TableAdapter extends BaseAdapter {

	public enum ColType {
		STRING
	}

	private static class Field {
		String key;
		String title;
		int width;
	}

	private static final int ROW_COLOR = Color.WHITE;
	private static final int ROW_COLOR_ALT = 0xFFF5F5F5;

	private Context mContext;
	private boolean mStriped;
	private List<Field> mFields = new ArrayList<Field>();
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

	/**
	 * @param listView the table's list (the caller sets this adapter on it)
	 * @param striped every second row gets a light grey background
	 */
	public TableAdapter(Context context, ListView listView, boolean striped) {
		mContext = context;
		mStriped = striped;
	}

	/** A visible text column; width in px. */
	public void addField(String key, String title, int width) {
		addField(ColType.STRING, key, title, width, true);
	}

	/** A column (all types show as text); invisible ones get no cell. */
	public void addField(ColType type, String key, String title, int width, boolean visible) {
		if (!visible) {
			return;
		}
		Field field = new Field();
		field.key = key;
		field.title = title;
		field.width = width;
		mFields.add(field);
	}

	/** Fills the title layout with one bold cell per visible column. */
	public void initAdapter(LinearLayout titleLayout) {
		titleLayout.removeAllViews();
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (Field field : mFields) {
			TextView cell = newCell(field);
			cell.setText(field.title);
			cell.setTypeface(Typeface.DEFAULT_BOLD);
			titleLayout.addView(cell);
		}
	}

	/** The list is kept, not copied: rows added to it later show after notifyDataSetChanged. */
	public void setTableData(List<Map<String, Object>> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		TextView[] cells;
		if (convertView instanceof LinearLayout && convertView.getTag() instanceof TextView[]
				&& ((TextView[]) convertView.getTag()).length == mFields.size()) {
			row = (LinearLayout) convertView;
			cells = (TextView[]) row.getTag();
		} else {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			cells = new TextView[mFields.size()];
			for (int i = 0; i < cells.length; i++) {
				cells[i] = newCell(mFields.get(i));
				row.addView(cells[i]);
			}
			row.setTag(cells);
		}
		Map<String, Object> map = mData.get(position);
		for (int i = 0; i < cells.length; i++) {
			Object value = map.get(mFields.get(i).key);
			cells[i].setText(value == null ? "" : String.valueOf(value));
		}
		row.setBackgroundColor(mStriped && position % 2 == 1 ? ROW_COLOR_ALT : ROW_COLOR);
		return row;
	}

	private TextView newCell(Field field) {
		TextView cell = new TextView(mContext);
		cell.setLayoutParams(new LinearLayout.LayoutParams(field.width,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		int padding = (int) (6 * mContext.getResources().getDisplayMetrics().density);
		cell.setPadding(padding, padding, padding, padding);
		cell.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		cell.setTextColor(Color.BLACK);
		cell.setTextSize(14);
		return cell;
	}
}
