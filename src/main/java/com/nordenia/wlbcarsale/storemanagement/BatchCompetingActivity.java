/*
 * Lists the current operator's stored competitor-product photos in a multi-select grid and uploads
 * the chosen ones. The parent activity builds the grid from initListData. When the upload action
 * is tapped, it calls UploadClick, which collects the checked ids, reloads their full rows from
 * the local table and hands off to UploadToServer. That method zips the selected photos into one
 * archive, turns the rows into a JSON array and sends both through uploadFileTask. A reply with
 * code 0 removes the uploaded entries from the grid and the table.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbcarsale.model.AbsListItemModel;
import com.nordenia.wlbcarsale.model.CheckModel;
import com.nordenia.wlbcarsale.model.CompetingModle;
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

public class BatchCompetingActivity extends BatchStoreParentActivity
{
	/**
	 * Full rows for the current upload; UploadClick fills it and UploadToServer reads it.
	 */
	protected List<CompetingModle> listdp;
	/**
	 * Selection taken when the upload starts; the success callback passes this same list to
	 * deleteSelectedIds.
	 */
	private List<CheckModel> mArray;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before super.onCreate, because the parent's onCreate calls initListData,
		// which builds its query from tableName; the trailing space also keeps the name apart from
		// "where" in the upload query.
		tableName = "t_store_competingproducts ";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.menu_detail_competingmanage);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void initListData() 
	{
		// One unchecked grid item per row belonging to OPERATORID.
		pList=db.queryForList(new SQLiteTemplate.RowMapper<AbsListItemModel>() {

			@Override
			public AbsListItemModel mapRow(Cursor c, int i) {
				AbsListItemModel msg = new AbsListItemModel();
				msg.id = c.getString(c.getColumnIndex("_id"));
				// Path and name are joined with no separator, so picpath must already end with
				// one; UploadToServer builds each File the same way.
				msg.imageUrl = c.getString(c.getColumnIndex("picpath"))+c.getString(c.getColumnIndex("picname"));
				msg.isChecked = false;
				return msg;
			}
		}, "select _id,picpath,picname from "+tableName+" where _id>?  and loginid=? "
				,new String[]{"-1",WlbMiddlewareApplication.OPERATORID});
	}
	@Override
	protected void UploadClick() {
		super.UploadClick();
		// Without a network only a toast appears, and the selection and rows are left as they are.
		if(ComFunc.isNetworkAvailable(this))
		{
			initProgressPar();
			// Comma-joined checked ids: ids 4 and 9 give "4,9,", and the trailing comma is cut
			// below.
			String updateIds = "";
			mArray=selectedArrayIds();
			for (int i = 0; i < mArray.size(); i++) {
				updateIds = updateIds + mArray.get(i).CheckId + ",";
			}
			// With no checked item the string keeps its initial value, and nothing is queried or
			// uploaded.
			if (updateIds != "") {
				updateIds = updateIds.substring(0, updateIds.length() - 1);
				listdp = new ArrayList<CompetingModle>();
				// The ids are placed straight into the in() list; only the operator id is a bound
				// argument, and it limits rows to the current operator.
				listdp = db.queryForList(new SQLiteTemplate.RowMapper<CompetingModle>() 
				{
					@Override
					public CompetingModle mapRow(Cursor c, int i) {
						CompetingModle dp = new CompetingModle();
						dp._id=c.getString(c.getColumnIndex("_id"));
						dp.loginid=c.getString(c.getColumnIndex("loginid"));
						dp.details=c.getString(c.getColumnIndex("details"));
						dp.picpath=c.getString(c.getColumnIndex("picpath"));
						dp.picname=c.getString(c.getColumnIndex("picname"));
						dp.date=c.getString(c.getColumnIndex("date"));
						dp.mobileno=c.getString(c.getColumnIndex("mobileno"));
						dp.baidux=c.getString(c.getColumnIndex("baidux"));
						dp.baiduy=c.getString(c.getColumnIndex("baiduy"));
						dp.address=c.getString(c.getColumnIndex("address"));
						dp.btypeid=c.getString(c.getColumnIndex("btypeid"));
						return dp;
					}

				}, "select _id,loginid,details,picpath,picname,date,mobileno,baidux,baiduy,address,btypeid from  "+tableName+"where _id in("+updateIds+") and loginid=? " ,
				new String[]{WlbMiddlewareApplication.OPERATORID});
				// UploadToServer reads listdp, so it must run after this query has filled it.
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
			// One File per selected row, using the same path-plus-name join as the grid images.
			List<File> resFileList = new ArrayList<File>();
			for (int i = 0; i < listdp.size(); i++) 
			{
				File photo = new File(listdp.get(i).picpath+listdp.get(i).picname);
				resFileList.add(photo);
			}
			if (resFileList.size() > 0)
			{
				// A fixed name under the photo directory, so each upload overwrites the previous
				// archive.
				String f = ImageTools.getPhotoPath(mContext)+"piczip.zip";
				zipFile = new File(f);
				ZipUtils.zipFiles(resFileList, zipFile);
			}
		} catch (IOException e) 
		{
			// A zipping failure stops the upload, so no other file at that path is sent in its place.
			e.printStackTrace();
			Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
			return;
		}
		try 
		{
			// "SubmitCompete" names the server action; the archive path, the row JSON and the
			// dialog from initProgressPar go with it.
			uploadFileTask asyncTask = new uploadFileTask("SubmitCompete", pg,ImageTools.getPhotoPath(mContext)+"piczip.zip", getUploadJSONString(listdp), mContext,
					new uploadFileTask.OnHttpSucessListener<String>() 
			{
				@Override
				public void doHttpSucess(JSONObject result) 
				{
					try
					{
						// Code 0 means success; any other code keeps the rows locally so they can
						// be sent again.
						if (result.getInt("code") == 0) {
							Toast.makeText(mContext, R.string.uploadright, Toast.LENGTH_SHORT).show();
							deleteSelectedIds(mArray);
						} else {
							Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply without an integer code is only logged, so no toast is shown and
						// nothing is deleted.
						e.printStackTrace();
					}

				}
			},
					new uploadFileTask.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							// A transport failure leaves the rows and the grid as they were.
							Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
						}
					});
			asyncTask.execute(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * One JSON object per row, in listdp order; _id and picpath are not sent, only picname.
	 */
	private String getUploadJSONString(List<CompetingModle> listdp) {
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
				// Concatenation turns a null address into the text "null", while the fields above
				// call toString and need non-null values.
				dpRow.put("address", listdp.get(i).address+"");
				listArr.put(dpRow);
			}
		} catch (JSONException e) {
			// A JSONException ends the loop early, and the objects added so far are still
			// returned.
			e.printStackTrace();
		}
		return listArr.toString();
	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The same page name goes to onPageEnd in onPause, so the start and end calls pair up.
		StatService.onPageStart(this, "BatchCompetingActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "BatchCompetingActivityp");
	}
	
}
