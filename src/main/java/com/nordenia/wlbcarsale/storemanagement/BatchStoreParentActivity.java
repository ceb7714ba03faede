/*
 * Base for batch photo screens: it shows rows of one local table in a grid with a multi-select
 * action mode offering upload, delete and choose-all. A subclass sets tableName before onCreate
 * and overrides initListData to fill pList and UploadClick to send the checked rows. The base
 * builds the adapter from pList only after initListData returns. selectedArrayIds turns the
 * adapter's checked items into id and position pairs, which deleteSelectedIds and delete use to
 * remove items from the adapter and rows from tableName.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.adapter.GridItemListAdapter;
import com.nordenia.wlbcarsale.model.AbsListItemModel;
import com.nordenia.wlbcarsale.model.CheckModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BatchStoreParentActivity extends CarSaleParent {

	GridView gridView;
	/**
	 * Filled by initListData and wrapped by the adapter; onCreate and refreshUpdated cast it to
	 * ArrayList, so it must be one.
	 */
	List<AbsListItemModel> pList = new ArrayList<AbsListItemModel>();
	private GridItemListAdapter gridAdapter;
	protected String tableName;
	/**
	 * Comma-separated ids that refreshUpdated deletes; a subclass sets it before calling that
	 * method.
	 */
	protected String updateIds;
	/**
	 * Set in onCreateActionMode; selectAll, disSelectAll and the menu handlers call it, so they
	 * need an active action mode.
	 */
	private ActionMode actionMode = null;
	/**
	 * Null until initProgressPar runs; subclasses pass it to their upload task.
	 */
	protected ProgressDialog pg=null;
	protected File zipFile;
	/**
	 * The activity itself, usable as a Context inside anonymous callbacks.
	 */
	Context mContext=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this);
		setContentView(R.layout.activity_batch_displaypromotional);
		
		gridView = (GridView) findViewById(R.id.gridview);
		// Must run before the adapter is built, because the adapter wraps whatever pList holds at
		// that moment.
		initListData();

		gridAdapter = new GridItemListAdapter(this, (ArrayList<AbsListItemModel>) pList, gridView);
		gridView.setAdapter(gridAdapter);
		// A long press starts the contextual action mode handled by MultipChoice.
		gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE_MODAL);

		gridView.setMultiChoiceModeListener(new MultipChoice());
	}

	private void upload() {
		UploadClick();
	}
	/**
	 * Called by the upload menu action; empty here, so a subclass that does not override it
	 * uploads nothing.
	 */
	protected void UploadClick() 
	{
	
	}

	protected void selectallOrDeselectall() {


	}

	protected void initListData() {
	}

	/**
	 * Walks every adapter item and keeps the checked ones in grid order, each paired with its
	 * position; checked items at 1 and 3 give ListIds "1" and "3".
	 */
	protected List<CheckModel> selectedArrayIds() 
	{
		List<CheckModel> arrayIds = new ArrayList<CheckModel>();
		for (int i = 0; i < gridAdapter.getCount(); i++) {
			AbsListItemModel item = gridAdapter.getItem(i);
			CheckModel checkModel=new CheckModel();
			checkModel.CheckId=item.id;
			checkModel.ListId=String.valueOf(i);
			if (item.isChecked)
			{
				arrayIds.add(checkModel);
			}
			else
			{
				arrayIds.remove(checkModel);
			}
		}
		return arrayIds;
	}

	private void onItemClick(int position, boolean checked,boolean isSelectAll) {
		gridAdapter.toggle(position,isSelectAll);
	}
	/**
	 * Each removal shifts later items left by one, so the i-th entry is removed at position - i.
	 * For example, ListIds 2 and 5 remove index 2 and then 5 - 1 = 4. This relies on ascending
	 * positions, which selectedArrayIds provides.
	 */
	protected void deleteSelectedIds(List<CheckModel> array) 
	{
		String deleteIds="";
		for (int i = 0; i < array.size(); i++) {
			deleteIds = deleteIds + array.get(i).CheckId + ",";
			int position = Integer.parseInt(array.get(i).ListId);
			gridAdapter.remove(position - i);
		}
		if (deleteIds != "") {
			deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
			// The ids go straight into the in() list; no statement runs when the array is empty.
			db.execSQL("delete from "+tableName+" where _id in(" + deleteIds + ")");
		}
	}
	/**
	 * Same removal as deleteSelectedIds, but for the selection at the moment of the call.
	 */
	protected void delete() 
	{
		List<CheckModel> arrayIds = selectedArrayIds();
		String deleteIds="";
		for (int i = 0; i < arrayIds.size(); i++) {
			deleteIds = deleteIds + arrayIds.get(i).CheckId + ",";
			int position = Integer.parseInt(arrayIds.get(i).ListId);
			gridAdapter.remove(position - i);
		}
		if (deleteIds != "") {
			deleteIds = deleteIds.substring(0, deleteIds.length() - 1);
			db.execSQL("delete from "+tableName+" where _id in(" + deleteIds + ")");
		}
	}

	/**
	 * Deletes the rows listed in updateIds, reloads pList from the table and binds a new adapter
	 * to the grid.
	 */
	protected void refreshUpdated() {
		db.execSQL("delete from "+tableName+" where _id in(" + updateIds + ")");
		initListData();
		// initListData may give pList a new list, so the grid gets an adapter over the one loaded.
		gridAdapter = new GridItemListAdapter(this, (ArrayList<AbsListItemModel>) pList, gridView);
		gridView.setAdapter(gridAdapter);
	}
	/**
	 * Only creates the dialog; subclasses hand it to uploadFileTask.
	 */
	protected void initProgressPar() {
		pg = new ProgressDialog(this);
	}
	private void selectAll() {
		gridAdapter.selectAll();
		actionMode.setTitle(gridView.getCheckedItemCount() + "");
	}
	private void disSelectAll() {
		gridAdapter.disSelectAll();
		actionMode.setTitle("0");
	}

	/**
	 * Contextual action bar callbacks; isSelectAll is true while the choose-all item will select
	 * every item, and false while it will clear them.
	 */
	class MultipChoice implements AbsListView.MultiChoiceModeListener {
		boolean isSelectAll = true;

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.actionbar_upload_contextualmenu:
				upload();
				break;
			case R.id.actionbar_delete_contextualmenu:
				delete();
				break;
			case R.id.actionbar_choiceall:
				if (isSelectAll) {
					isSelectAll = false;
					selectAll();
					item.setTitle(getRString(R.string.label_cancel));
					return true;
				} else {
					isSelectAll = true;
					disSelectAll();
					item.setTitle(getRString(R.string.abtn_overflowmenu_choiceall));
					// Clearing all also closes the action mode, while selecting all keeps it open.
					actionMode.finish();
					return true;
				}

			default:
				break;
			}
			// Upload and delete close the action mode afterwards.
			actionMode.finish();
			return true;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.menu_batch, menu);
			// Stored so the grid helpers outside these callbacks can set the title or finish the
			// mode.
			actionMode = mode;
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			gridAdapter.disSelect();
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Keeps the choose-all title and isSelectAll in step with manual checks: once every
			// item is checked, the item offers cancel.
			if (gridView.getCheckedItemCount() == gridView.getCount()) {
				menu.findItem(R.id.actionbar_choiceall).setTitle(getRString(R.string.label_cancel));
				isSelectAll = false;
			} else {
				menu.findItem(R.id.actionbar_choiceall).setTitle(getRString(R.string.abtn_overflowmenu_choiceall));
				isSelectAll = true;
			}
			return true;
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			onItemClick(position, checked,isSelectAll);
			// The title shows the checked count, and invalidate reruns onPrepareActionMode so the
			// choose-all title follows the new count.
			actionMode.setTitle(gridView.getCheckedItemCount() + "");
			actionMode.invalidate();
		}
	}
	

}
