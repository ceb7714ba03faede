/*
 * Shows the items in pList as a grid whose cells toggle a checked flag, and lets the user upload
 * or delete the checked ones. A tap flips the item's isChecked and calls initAdapter, which
 * refreshes the grid and rebuilds arrayIds with each checked item's id_2 and position. Upload
 * stops with a toast when nothing is checked and otherwise calls UploadClick. Delete removes the
 * items in arrayIds from the adapter and their rows from tableName by _id. initDate and
 * UploadClick have empty bodies, and tableName and updateIds are not set in this class, so these
 * protected members supply the data, the upload and the table.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.adapter.GridItemListAdapter;
import com.nordenia.wlbcarsale.model.AbsListItem;
import com.nordenia.wlbcarsale.model.CheckModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchStoreParentActivityOld extends CarSaleParent implements View.OnClickListener{

	private Button bt_upload;
	private Button bt_delete;
	protected String updateIds;
	protected String tableName;
	/**
	 * Checked items as CheckId and ListId pairs in ascending position order, as initAdapter builds
	 * them; the delete handler depends on that order.
	 */
	protected ArrayList<CheckModel> arrayIds;

	protected File zipFile;
	
	List<AbsListItem> pList = new ArrayList<AbsListItem>();
	private GridItemListAdapter mAdapter;
	GridView gridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);  // 添加Activity到程序中
		setContentView(R.layout.activity_batch_displaypromotional);
		gridView = (GridView) findViewById(R.id.gridview);

		// 初始化数据
		initDate();

		// Adapter
		initAdapter();

		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);
		gridView.setMultiChoiceModeListener(new MultipChoice());

		// 监听
		gridView.setOnItemClickListener(new onGridViewItemClickListener());
		bt_upload.setOnClickListener(new onUploadClickListener());
		bt_delete.setOnClickListener(new onDeleteClickListener());
		arrayIds = new ArrayList<CheckModel>();
	}

	protected void initDate(){}

	/**
	 * 适配器
	 */
	public void initAdapter() {

		// Only the first call creates the adapter over pList; later calls just notify it, so data
		// changes must be made in pList or its items.
		if(mAdapter==null){
			mAdapter = new GridItemListAdapter(this, (ArrayList<AbsListItem>) pList, gridView);
			gridView.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataSetChanged();
		}

		// Rebuilt from scratch each time, so ListId always matches the item's current position in
		// the adapter.
		arrayIds = new ArrayList<CheckModel>();
		for(int i=0;i<mAdapter.getCount();i++){
			CheckModel model = new CheckModel();
			model.CheckId = mAdapter.getItem(i).id_2;
			model.ListId = String.valueOf(i);
			if(mAdapter.getItem(i).isChecked){
				arrayIds.add(model);
			}else{
				arrayIds.remove(model);
			}
		}
	}

	protected int checkedCount(){
		int checkCount = 0;
		for(AbsListItem item:pList){
			if(item.isChecked)
				checkCount++;
		}
		return checkCount;
	}

	/**
	 * Grid点击事件
	 *
	 */
	class onGridViewItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			AbsListItem item = mAdapter.getItem(position);
			item.isChecked = !item.isChecked;
			initAdapter();
		}
	}

	/**
	 * 上传按钮点击事件
	 *
	 */
	class onUploadClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The count comes from the flags in pList, not from arrayIds.
			if(checkedCount() == 0){
				showToast(R.string.nocheckedpicture);
				return;
			}

			UploadClick();
		}
	}

	protected void UploadClick() {
	}

	/**
	 * 删除按钮点击事件
	 *
	 */
	class onDeleteClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// 要删除的ids
			String deleteIds = "";

			for(int i=0;i<arrayIds.size();i++){
				deleteIds = deleteIds + arrayIds.get(i).CheckId + ",";
				// 从适配器中移除该项，位置按已移除的数量修正
				int listId = Integer.parseInt(arrayIds.get(i).ListId);
				// Example: with positions 1 and 4 checked, i=0 removes position 1, so the former
				// item 4 now sits at 3, and 4-1 removes it.
				mAdapter.remove((listId - i));
			}

			if(deleteIds != ""){
				// Drops the trailing comma, so "5,9," becomes "5,9".
				deleteIds = deleteIds.substring(0, deleteIds.length()-1);
				db.execSQL("delete from " + tableName + " where _id in(" + deleteIds + ")");
				// Rebuilds arrayIds from the remaining items, so the deleted ones are not listed
				// again.
				initAdapter();
			}
		}
	}

	class MultipChoice implements AbsListView.MultiChoiceModeListener{

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Returning true starts the action mode with menu_batch; the other callbacks do
			// nothing with it.
			mode.getMenuInflater().inflate(R.menu.menu_batch, menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,long id, boolean checked) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
		initAdapter();
	}

	protected void selectallOrDeselectall() {

	}

	protected void refreshUpdated(){

		// tableName and updateIds must be set first, since both go straight into the SQL;
		// afterwards the data is reloaded and the grid rebuilt.
		db.execSQL("delete from " + tableName + " where _id in(" + updateIds + ")");
		initDate();
		initAdapter();
	}

	protected void initProgressPar() {
		pg =ProgressDialog.show(mContext, "", getString(R.string.upload));
		// Keeps the upload dialog open when the user touches outside it.
		pg.setCanceledOnTouchOutside(false);
	}
}
