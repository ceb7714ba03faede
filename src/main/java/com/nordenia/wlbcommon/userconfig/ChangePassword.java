/*
 * Lets a signed-in user change their password. The title-bar save button or a submit/confirm menu
 * item calls changePassword, which checks the network and that both new-password fields match;
 * updateData then posts the old and new passwords as MD5 hashes with FuncType UserPwdModify. On a
 * reply code of "0" it hides the keyboard and shows the server message. When auto-password is on,
 * it also replaces the stored login password and the cached local user row with the new hash, then
 * opens the login screen. The EditText fields bound in InitView are read again inside the HTTP
 * callbacks, so they must still hold their text when those run.
 */
package com.nordenia.wlbcommon.userconfig;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.common.ToastUtil;
import com.nordenia.wlbmiddleware.common.WlbMiddlewareApplication;
import com.nordenia.wlbmiddleware.database.SQLiteTemplate;
import com.nordenia.wlbmiddleware.task.HttpAsyncTaskBase;
import com.nordenia.wlbmiddleware.util.HttpUtils;
import com.nordenia.wlbmiddleware.util.SharePreferenceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 *
 */
public class ChangePassword extends ActivitySupportParent implements
		View.OnClickListener {

	private EditText et_before_password;
	private EditText et_password;
	private EditText et_password2;

	private TextView tv_message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);

	    // The platform action bar with an up arrow is used only when no custom bar is defined and
	    // the theme is not "flattheme"; otherwise the flat title bar with a save button is built.
	    if (!WlbMiddlewareApplication.DEFINED_ACTIONBAR && !WlbMiddlewareApplication.THEMES.equals("flattheme")) {
	    	getActionBar().setTitle("修改密码");
		    getActionBar().setDisplayHomeAsUpEnabled(true);
	    }else{
	    	initBOTitleBar();
	    }
	    InitView();
	}

	private void initBOTitleBar(){
		FlatTitleWithScan(getResources().getString(R.string.menu_detail_changepssword));
		getScanButton().setBackgroundResource(R.drawable.actionbar_actionbutton_save_flattheme);
		getScanButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeKeybord();
				changePassword();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.menu_reply, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * 初始化视图
	 */
	private void InitView() {

		et_before_password = (EditText) findViewById(R.id.et_before_password);
		  et_password = (EditText) findViewById(R.id.et_password);
		  et_password2 = (EditText) findViewById(R.id.et_password2);
		
		  tv_message = (TextView) findViewById(R.id.tv_message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		
		}

	}
	
	private void changePassword(){
		
		if (!ComFunc.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.netserverwork_error, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Only the two new-password entries are compared, so two empty fields count as matching
		// and go on to updateData.
		if (!et_password.getText().toString().equals(et_password2.getText().toString()))
		{
			ToastUtil.showMessage(mContext, "两次新密码不一致");
			return;
		}
		
		updateData();	
	}
	
	
	private void updateData(){
		
			   // The request carries FuncType=UserPwdModify, the process listener appends
			   // originalpwd and newpwd, and the success listener handles the JSON reply.
			   HttpUtils.httpPostObject(mContext, 
	    				new String[]{"FuncType"}, new String[]{"UserPwdModify"},
	    				R.string.uploading, R.string.submit_serverfail, 
	    				new HttpAsyncTaskBase.OnHttpSucessListener<JSONObject>(){
							@Override public void doHttpSucess(
									JSONObject result) {
								
								try {
									// Any code other than "0" shows the server's message and
									// leaves the screen open; a reply lacking "code" or "message"
									// throws JSONException, which is only printed.
									if (result.getString("code").equals("0"))
										{
											
											 //关闭软键盘
	 					            		    View view = getWindow().peekDecorView();    
	 					            		    if(view != null)
	 					            		    {    
	 					            		      InputMethodManager inputmanger = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);    
	 					            		      inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);    
	 					            		        
	 					            		    } 
	 					            		    
	 					            		    showToast(result.getString("message"));
	 					            		    
	 					            		   SharePreferenceUtil ut = new SharePreferenceUtil(mContext,WlbMiddlewareApplication.SAVE_FILENAME);
	 					            		   
		 						    	// The new hash goes to preferences and to the
		 						    	// t_sys_loginuser table only when auto-password is set;
		 						    	// otherwise both are left as they were.
		 						    	if (ut.getIsAutoPasswd()){
		 						    		//如果自动登录密码
		 						    		ut.setLoginPassword(ComFunc.stringToMD5(et_password.getText().toString()));
		 						    	
		 				 	    		updatePwd(ut.getOperatorid());
		 						    	}
		 						    	//自动跳转到登录界面
		 						    	toLoginActivity();
		 						   
		 						    	// toLoginActivity also calls finish, so on success finish
		 						    	// runs twice.
		 						    	finish();
	 					            		   
										}
									else
									{
										ToastUtil.showMessage(mContext, result.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
	    					
	    		}, new HttpAsyncTaskBase.OnHttpProcessListener(){
							@Override public boolean doHttpProcess(
									List<NameValuePair> params) {
								
								// Fields are read when the request is built, and each password is
								// hashed with ComFunc.stringToMD5 before it is added.
								params.add(new BasicNameValuePair("originalpwd", ComFunc.stringToMD5(et_before_password.getText().toString())));
								params.add(new BasicNameValuePair("newpwd", ComFunc.stringToMD5(et_password.getText().toString())));
								return true;
							}
						
					}, false);
	}
	
	private void toLoginActivity() {

		// changeUser and doLogOut run before the login screen is started with isReload=true.
		changeUser();
		
		
		doLogOut();
		
 
		Intent intent = new Intent();
  // The login activity is addressed by explicit package and class name, so that component must be
  // installed for startActivity to find it.
  intent.setComponent(new ComponentName("com.nordenia.wlbcarsalemenu",
                            "com.nordenia.wlbcarsale.LoginSysActivity"));

  intent.putExtra("isReload", true);

  mContext.startActivity(intent);
 
        finish();
	}
	
	
	/**更新缓存的密码
	 * @param loginid
	 */
	private void updatePwd(String loginid){
		
		   SQLiteDatabase db = SQLiteTemplate.getDBInstance().getDatabase();

	    		// Synchronous writes are switched off for the single update and set back to NORMAL
	    		// in finally, even if the update throws.
	    		db.execSQL("PRAGMA synchronous=OFF");
	  			db.beginTransaction();
    		try{
	  		  ContentValues values = new ContentValues();
	  		  values.put("password", ComFunc.stringToMD5(et_password.getText().toString()));
	  		  // Rows are matched on loginid equal to the operator id from preferences; if none
	  		  // match, nothing changes and no error is raised.
	  		  db.update("t_sys_loginuser", values, "loginid=?", new String[] { loginid });
	  		  db.setTransactionSuccessful();
    	    }finally{
	  		  db.endTransaction();
 	  		 db.execSQL("PRAGMA synchronous=NORMAL");
 			}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    // Both the home arrow and the submit/confirm items still fall through to the superclass
	    // handler.
	    if (id == android.R.id.home) {
	            finish();
	    } else if (id == R.id.action_submit || id == R.id.action_confirm) {//提交数据
		   changePassword();
		}

		    return super.onOptionsItemSelected(item);
	}

	// ///////App统计///////
	@Override
	public void onResume() {
		super.onResume();
		// onResume and onPause report page start and end under the same name, so each visit is
		// paired.
		StatService.onPageStart(this, "ChangePasswordp");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(this, "ChangePasswordp");
	}
}
