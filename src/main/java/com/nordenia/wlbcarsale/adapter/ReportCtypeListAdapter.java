/*
 * Shows one row per ReportSearchListModel with the client name and five amounts as text, and
 * recycles row views through a ViewHolder kept in the view's tag. Each row has two tap targets.
 * The right-hand block reports the row's position to the listener set through
 * setOnQtyClickListener. The receipt label starts MakeCollectionsBill for that row's type id and
 * full name.
 */
package com.nordenia.wlbcarsale.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.bills.MakeCollectionsBill;
import com.nordenia.wlbcarsale.model.ReportSearchListModel;

import java.util.List;

public class ReportCtypeListAdapter extends BaseAdapter{

	private Context cxt;
	private List<ReportSearchListModel> datas;
	public ReportCtypeListAdapter(Context cxt, List<ReportSearchListModel> datas){
		this.cxt = cxt;
		this.datas = datas;
	}
	
	/**
	 * Callback that receives the position of the row whose quantity block was tapped.
	 */
	public interface OnQtyClickListener{
		void onQtyClick(int position);
	}
	
	private OnQtyClickListener onQtyClickListener;
	
	public void setOnQtyClickListener(OnQtyClickListener l){
		this.onQtyClickListener = l;
	}
	
	@Override
	public int getCount() {
		// A null list counts as no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public ReportSearchListModel getItem(int i) {
		return datas == null ? null : datas.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		Log.e("hxd", "数据长度是" + datas.size());
		final ReportSearchListModel model = getItem(i);
		ViewHolder holder;
		if (view == null) {
			// The layout is inflated and its views looked up only for a new row; a recycled row
			// reuses the holder from its tag.
			view = LayoutInflater.from(cxt).inflate(
					R.layout.report_ctype_search_list_item, null);
			holder = new ViewHolder();
			holder.right = (LinearLayout) view.findViewById(R.id.report_ctype_list_right);
			holder.tvName = (TextView) view.findViewById(R.id.report_ctype_list_tvname);
			holder.tvReceipt = (TextView) view.findViewById(R.id.report_ctype_list_tvReceipt);
			holder.tvArtotal = (TextView) view.findViewById(R.id.report_ctype_list_tvartotal);
			holder.tvPreartotal = (TextView) view.findViewById(R.id.report_ctype_list_tvpreartotal);
			holder.tvQty = (TextView) view.findViewById(R.id.report_ctype_list_tvqty);
			holder.tvTotal = (TextView) view.findViewById(R.id.report_ctype_list_tvtotal);
			holder.tvIncome = (TextView) view.findViewById(R.id.report_ctype_list_tvincome);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Listeners are set again on every bind, so a recycled row reports its current position
		// and model rather than the ones it was created for.
		holder.right.setOnClickListener(new QtyClickListener(i));
		holder.tvName.setText(model.getFullname());
		holder.tvArtotal.setText(model.getArtotal());
		holder.tvPreartotal.setText(model.getPreartotal());
		holder.tvQty.setText(model.getQty());
		holder.tvTotal.setText(model.getTotal());
		holder.tvIncome.setText(model.getIncome());
		holder.tvReceipt.setText(cxt.getResources().getString(R.string.ctype_receipt));
		holder.tvReceipt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(cxt, MakeCollectionsBill.class);
				// Voucher type 4 is the number that CarSaleBillFactory and CarSaleBillList map to
				// MakeCollectionsBill.
				intent.putExtra("vchtype", 4);
				intent.putExtra("btypeidbyctypemanage", model.getTypeid());
				intent.putExtra("bfullnamebyctypemanage", model.getFullname());
				cxt.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Keeps the row position given at bind time; a tap does nothing while no listener is set.
	 */
	private class QtyClickListener implements View.OnClickListener{

		private int index = 0;
		
		public QtyClickListener(int index){
			this.index = index;
		}
		
		@Override
		public void onClick(View view) {
			if(onQtyClickListener != null)
				onQtyClickListener.onQtyClick(index);
		}
		
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		private LinearLayout right;
		private TextView tvName;
		private TextView tvArtotal;
		private TextView tvPreartotal;
		private TextView tvQty;
		private TextView tvTotal;
		private TextView tvIncome;
		private TextView tvReceipt;
	}
}
