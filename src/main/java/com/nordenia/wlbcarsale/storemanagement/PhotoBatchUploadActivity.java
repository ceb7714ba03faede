/*
 * Lists the current operator's saved display and promotional records so they can be uploaded
 * together. On upload, it collects the checked ids and reloads those rows in full into listdp. It
 * zips their photos into piczip.zip and posts the zip with a JSON array through uploadFileTask as
 * "SubmitExhibit". UploadClick must fill mArray, updateIds and listdp before UploadToServer runs.
 * The success callback later deletes the entries in mArray.
 */
package com.nordenia.wlbcarsale.storemanagement;

import android.database.Cursor;
import android.os.Bundle;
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

public class PhotoBatchUploadActivity extends
		BatchStoreParentActivity {
	/**
	 * Snapshot of the selection taken in UploadClick. The success callback deletes exactly these
	 * entries, even if the checks change while the upload runs.
	 */
	private List<CheckModel> mArray;
	/**
	 * Full rows for the selected ids. UploadToServer uses them for both the zip contents and the
	 * JSON body, so the two stay in the same order.
	 */
	protected List<DisplayPromotional> listdp;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The surrounding spaces let it be concatenated straight into SQL. For example, "from  " +
		// tableName + "where" gives "...t_store_displaypromotional where". It is assigned before
		// super.onCreate so it is set for any use there.
		tableName = " t_store_displaypromotional ";
		super.onCreate(savedInstanceState);
		getActionBar().setTitle(R.string.mulupload);
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void initListData() {
		pList = db
				.queryForList(
						new SQLiteTemplate.RowMapper<AbsListItemModel>() {

							@Override
							public AbsListItemModel mapRow(
									Cursor cursor, int index) {
								AbsListItemModel msg = new AbsListItemModel();
								msg.id = cursor.getString(cursor
										.getColumnIndex("_id"));
								// picpath and picname are joined with no separator, so a stored
								// picpath must already end with one. Each item starts unchecked.
								msg.imageUrl = cursor.getString(cursor
										.getColumnIndex("picpath"))
										+ cursor.getString(cursor
												.getColumnIndex("picname"));
								msg.text = cursor.getString(cursor
										.getColumnIndex("cname"));
								msg.isChecked = false;
								return msg;
							}
						},
						"select _id,picpath,picname,cname from " + tableName + " where _id>?   and loginid=? ",
						new String[] { "-1", WlbMiddlewareApplication.OPERATORID });
    }
	
	@Override
	protected void UploadClick() {
		super.UploadClick();
		// When offline, only the network_error toast is shown and nothing is queried.
		if (ComFunc.isNetworkAvailable(this)) {
			initProgressPar();
			updateIds = "";
			mArray=selectedArrayIds();
			// Ids 3 and 7 become "3,7,". The trailing comma is then cut, giving "3,7" for the IN
			// clause.
			for (int i = 0; i < mArray.size(); i++) {
				updateIds += mArray.get(i).CheckId + ",";
			}
			// If nothing is selected, updateIds stays the empty literal and no query or upload
			// happens.
			if (updateIds != "") {
				updateIds = updateIds.substring(0, updateIds.length() - 1);
				listdp = new ArrayList<DisplayPromotional>();
				listdp = db
						.queryForList(
								new SQLiteTemplate.RowMapper<DisplayPromotional>() {

									@Override
									public DisplayPromotional mapRow(
											Cursor cursor, int index) {
										DisplayPromotional dp = new DisplayPromotional();
										dp._id = cursor
												.getString(cursor
														.getColumnIndex("_id"));
										dp.loginid = cursor.getString(cursor
												.getColumnIndex("loginid"));
										dp.btypeid = cursor
												.getString(cursor
														.getColumnIndex("btypeid"));
										dp.details = cursor
												.getString(cursor
														.getColumnIndex("details"));

										dp.picpath = cursor
												.getString(cursor
														.getColumnIndex("picpath"));
										dp.picname = cursor
												.getString(cursor
														.getColumnIndex("picname"));
										dp.date = cursor
												.getString(cursor
														.getColumnIndex("date"));
										dp.mobileno = cursor
												.getString(cursor
														.getColumnIndex("mobileno"));

										dp.baidux = cursor
												.getString(cursor
														.getColumnIndex("baidux"));
										dp.baiduy = cursor
												.getString(cursor
														.getColumnIndex("baiduy"));
										dp.address = cursor
												.getString(cursor
														.getColumnIndex("address"));

										return dp;
									}
								},
								"select _id,loginid,btypeid,details,picpath,picname,date,mobileno,baidux,baiduy,address from  "
										+ tableName  + "where _id in("
										+ updateIds + ") and loginid=? ",
								new String[] { WlbMiddlewareApplication.OPERATORID });
				UploadToServer();
			}
		} else {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * Zips the photo of every row in listdp into piczip.zip in the photo folder, then starts the
	 * asynchronous upload.
	 */
	private void UploadToServer() {
		// 压缩到zip文件
		try {
			List<File> resFileList = new ArrayList<File>();
			for (int i = 0; i < listdp.size(); i++) {
				File photo = new File(listdp.get(i).picpath
						+ listdp.get(i).picname);
				resFileList.add(photo);
			}
			if (listdp.size() > 0) {
				String zipPath = ImageTools.getPhotoPath(mContext)
						+ "piczip.zip";
				zipFile = new File(zipPath);
				ZipUtils.zipFiles(resFileList, zipFile);
			}
		} catch (IOException e) {
			// A zipping failure shows uploadwrong and returns before any task is created.
			e.printStackTrace();
			Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
			return;
		}
		// 异步提交对象
		try {
			// The file path repeats the zipPath expression, so the task sends the same archive
			// that was just written.
			uploadFileTask asyncTask = new uploadFileTask(
					"SubmitExhibit", pg, ImageTools
							.getPhotoPath(mContext)
							+ "piczip.zip",
					getUploadJSONString(listdp), mContext,
					new uploadFileTask.OnHttpSucessListener<String>() {

						@Override
						public void doHttpSucess(JSONObject result) {
							try {
								// Only code 0 counts as success. A missing "code" key throws
								// JSONException, which is only printed, so no toast appears.
								if (result.getInt("code") == 0) {
										// 后台上传成功，删除本地信息与照片
								        Toast.makeText(mContext, R.string.uploadright,
											Toast.LENGTH_SHORT).show();
								        deleteSelectedIds(mArray);
								} else {
										// 后台保存失败
									Toast.makeText(mContext, R.string.uploadwrong, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, new uploadFileTask.OnHttpErroListener() {
						@Override
						public void doHttpError() {
							// 上传失败
							Toast.makeText(mContext,
									R.string.connect_error,
									Toast.LENGTH_SHORT).show();
						}
					});
			asyncTask.execute(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one JSON object per row, using the same keys as the single-photo screens.
	 */
	private String getUploadJSONString(List<DisplayPromotional> listdp) {
		JSONArray listArr = new JSONArray();
		try {
			for (int i = 0; i < listdp.size(); i++) {
				JSONObject dpRow = new JSONObject();
				dpRow.put("loginid", listdp.get(i).loginid.toString());
				dpRow.put("btypeid", listdp.get(i).btypeid.toString());
				dpRow.put("details", listdp.get(i).details.toString());
				dpRow.put("picname", listdp.get(i).picname.toString());
				dpRow.put("date", listdp.get(i).date.toString());
				dpRow.put("mobileno", listdp.get(i).mobileno.toString());
				dpRow.put("baidux", listdp.get(i).baidux.toString());
				dpRow.put("baiduy", listdp.get(i).baiduy.toString());
				// String.valueOf turns a null address into the text "null" instead of throwing.
				dpRow.put("address",String.valueOf(listdp.get(i).address));
				listArr.put(dpRow);
			}
		} catch (JSONException e) {
			// On failure, the array keeps only the rows added before the error.
			e.printStackTrace();
		}
		return listArr.toString();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		StatService.onPageStart(this, "PhotoBatchUploadActivityp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "PhotoBatchUploadActivityp");
	}
}
