/*
 * Shows the current operator's stored display and promotion photos with their captions in a
 * multi-select grid and uploads the chosen ones. The parent activity fills the grid through
 * initListData and calls UploadClick from the upload action. UploadClick stores the checked ids in
 * the inherited updateIds field, reloads their full rows and calls UploadToServer. That method
 * zips the photos into one archive, sends it with a JSON array of the rows through uploadFileTask,
 * and on reply code 0 deletes the uploaded entries from the grid and the table.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.AbsListItemModel;
import com.nordenia.wlbcarsale.model.CheckModel;
import com.nordenia.wlbcarsale.model.DisplayPromotional;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.uploadFileTask;
import com.nordenia.wlbmiddleware.util.ImageTools;
import com.nordenia.wlbmiddleware.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchDisplayPromotionalActivity extends BatchStoreParentActivity {

	/**
	 * Rows chosen for the current upload; UploadClick fills it before UploadToServer reads it.
	 */
	protected List<DisplayPromotional> listdp;
	/**
	 * Selection taken when the upload starts; the success callback deletes exactly these entries.
	 */
	private List<CheckModel> mArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, since the parent's onCreate calls initListData, whose query
		// needs the table; the surrounding spaces keep the name apart from the SQL words around
		// it.
		tableName = " t_store_displaypromotional ";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.menu_detail_displaypromotionalproducts);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void initListData() {
		
		// One unchecked grid item per row belonging to OPERATORID; _id>-1 matches every row whose
		// id is not negative.
		pList = db.queryForList(new SQLiteTemplate.RowMapper<AbsListItemModel>() {

			@Override
			public AbsListItemModel mapRow(Cursor c, int i) {
				AbsListItemModel msg = new AbsListItemModel();
				msg.id = c.getString(c.getColumnIndex("_id"));
				msg.imageUrl = c.getString(c.getColumnIndex("picpath"))+c.getString(c.getColumnIndex("picname"));
				// cname becomes the caption shown under each picture.
				msg.text = c.getString(c.getColumnIndex("cname"));
				msg.isChecked = false;
				return msg;
			}
		}, "select _id,picpath,picname,cname from "+tableName+" where _id>?   and loginid=? "
				,new String[]{"-1",WlbMiddlewareApplication.OPERATORID});
		// Logs how many items were loaded, under the tag "-------2".
		Log.v("-------2", pList.size()+"");
	}
	
	@Override
	protected void UploadClick() 
	{
		super.UploadClick();
		if(ComFunc.isNetworkAvailable(this))
		{
			initProgressPar();
			// Assigns the inherited field rather than a local, so refreshUpdated in the parent
			// sees the same id list.
			updateIds = "";
			mArray=selectedArrayIds();
			// Builds "3,7," from checked ids 3 and 7; the trailing comma is removed below.
			for (int i = 0; i < mArray.size(); i++) {
				updateIds = updateIds + mArray.get(i).CheckId + ",";
			}
			// With nothing checked the string is unchanged, and no query or upload happens.
			if (updateIds != "") {
				updateIds = updateIds.substring(0, updateIds.length() - 1);
				listdp = new ArrayList<DisplayPromotional>();
				// Ids go directly into the in() list; the bound operator id keeps another
				// operator's rows out.
				listdp = db.queryForList(new SQLiteTemplate.RowMapper<DisplayPromotional>() 
				{
					@Override
					public DisplayPromotional mapRow(Cursor c, int i) {
						DisplayPromotional dp = new DisplayPromotional();
						dp._id=c.getString(c.getColumnIndex("_id"));
						dp.loginid=c.getString(c.getColumnIndex("loginid"));
						dp.btypeid=c.getString(c.getColumnIndex("btypeid"));
						dp.details=c.getString(c.getColumnIndex("details"));
						dp.picpath=c.getString(c.getColumnIndex("picpath"));
						dp.picname=c.getString(c.getColumnIndex("picname"));
						dp.date=c.getString(c.getColumnIndex("date"));
						dp.mobileno=c.getString(c.getColumnIndex("mobileno"));
						dp.baidux=c.getString(c.getColumnIndex("baidux"));
						dp.baiduy=c.getString(c.getColumnIndex("baiduy"));
						dp.address=c.getString(c.getColumnIndex("address"));

						return dp;
					}

				}, "select _id,loginid,btypeid,details,picpath,picname,date,mobileno,baidux,baiduy,address from  "+tableName+"where _id in("+updateIds+") and loginid=? " ,
				new String[]{WlbMiddlewareApplication.OPERATORID});
				// Must follow the query, because UploadToServer works on the listdp it produced.
				UploadToServer();
			}
		}
		else
		{
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressWarnings("unchecked")
	private void UploadToServer() {
		// 压缩文件
		try 
		{
			List<File> resFileList = new ArrayList<File>();
			for (int i = 0; i < listdp.size(); i++) {
				// Each photo path is picpath followed directly by picname, matching the grid's
				// imageUrl.
				File photo = new File(listdp.get(i).picpath+listdp.get(i).picname);
				resFileList.add(photo);
			}
			if (resFileList.size() > 0) {
				// The archive name is fixed, so a later upload replaces the file written here.
				String f = ImageTools.getPhotoPath(mContext)+"piczip.zip";
				zipFile = new File(f);
				ZipUtils.zipFiles(resFileList, zipFile);
			}
		} catch (IOException e) 
		{
			// A zip failure stops the upload, so no other file at that path is sent in its place.
			e.printStackTrace();
			Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
			return;
		}
		try 
		{
			// "SubmitExhibit" selects the server action; the archive path, the row JSON and the
			// progress dialog are passed along.
			uploadFileTask asyncTask = new uploadFileTask("SubmitExhibit", pg,ImageTools.getPhotoPath(mContext)+"piczip.zip", getUploadJSONString(listdp), mContext,
					new uploadFileTask.OnHttpSucessListener<String>() {

				@Override
				public void doHttpSucess(JSONObject result) 
				{
					try
					{
						if (result.getInt("code") == 0) {
							Toast.makeText(mContext, R.string.uploadright, Toast.LENGTH_SHORT).show();
							// Removes the uploaded items from the adapter and their rows from the
							// table, using the selection captured at upload time.
							deleteSelectedIds(mArray);
						} else {
							Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
						}
						} catch (JSONException e) {
							// A reply without an integer "code" is only logged; no toast appears
							// and the rows stay.
							e.printStackTrace();
						}
						//取回CODE是0则成功
					}
				},
					new uploadFileTask.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							// A connection error leaves the grid and the table unchanged.
							Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
						}
					});
			asyncTask.execute(1000);
		} catch (Exception e) {
			// Any exception while creating or starting the task is only logged.
			e.printStackTrace();
		}

	}
	/**
	 * One JSON object per row in listdp order; _id and picpath are left out and only picname is
	 * sent.
	 */
	private String getUploadJSONString(List<DisplayPromotional> listdp) {
		JSONArray listArr = new JSONArray();
		try {
			for (int i = 0; i < listdp.size(); i++) {
				JSONObject dpRow = new JSONObject();
				dpRow.put("loginid", listdp.get(i).loginid.toString());
				dpRow.put("btypeid", listdp.get(i).btypeid.toString());
				dpRow.put("details",listdp.get(i).details.toString());
				dpRow.put("picname",listdp.get(i).picname.toString());
				dpRow.put("date",listdp.get(i).date.toString());
				dpRow.put("mobileno", listdp.get(i).mobileno.toString());
				dpRow.put("baidux", listdp.get(i).baidux.toString());
				dpRow.put("baiduy", listdp.get(i).baiduy.toString());
				// A null address becomes the text "null" through concatenation; the other fields
				// use toString and must not be null.
				dpRow.put("address", listdp.get(i).address+"");
				listArr.put(dpRow);
			}
		} catch (JSONException e) {
			// A JSONException stops the loop, and the array holds only the objects built before
			// it.
			e.printStackTrace();
		}
		return listArr.toString();
	
	}
	@Override
	public void onResume() {
		super.onResume();
		// Page name for StatService; onPause ends the page under the same string.
		StatService.onPageStart(this, "BatchDisplayPromotionalActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BatchDisplayPromotionalActivityp");
	}
}
