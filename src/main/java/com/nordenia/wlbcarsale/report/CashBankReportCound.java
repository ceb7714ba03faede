/*
 * The condition screen for the cash and bank report. A checkbox sets includeunauditing, and the
 * search action bar item starts CashBankReportActivity with that value as the accounte extra.
 * drawerChange shows or hides the checkbox and flips isDrawerOpen with it; OnDrawerChangeListener
 * forwards clicks to drawerChange.
 */
package com.nordenia.wlbcarsale.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;

/**
 * 现金银行条件
 * 
 *
 */
public class CashBankReportCound extends CarSaleParent
{
	private ImageView imgbtn_drawer;
	CheckBox chkIncludeUnAuditing;
	OnDrawerChangeListener onDrawerListener;
	/**是否包含未审核*/
	private Boolean includeunauditing = false;
	/** 菜单开状态，ture为开，false为关 */
	boolean isDrawerOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWlbMiddlewareApplication().addActivity(this); // 添加Activity到堆栈
		setContentView(R.layout.activity_cashbankreportcound);
		getActionBar().setTitle(R.string.report_cashbank);
		getActionBar().setDisplayHomeAsUpEnabled(true); // 显示左上角图标并高亮
		
		// initView must run after setContentView because it looks up the checkbox in that layout.
		initView();
		
		// The listener is only created here, and onCreate attaches it to no view.
		onDrawerListener = new OnDrawerChangeListener();

	}
		
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// The clear-conditions item is hidden every time the menu is prepared, so only the rest of
		// menu_billsearch shows.
		menu.findItem(R.id.actionbutton_clearsearchcondition).setVisible(false);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 创建启动menu_billsearch。xml作为Items选框内容
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// A new MenuInflater over mContext inflates menu_billsearch into the action bar menu
		// before the parent adds its own items.
		MenuInflater inflater = new MenuInflater(mContext);
		inflater.inflate(R.menu.menu_billsearch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id1 = item.getItemId();
		// Only the search item is handled here. Every other item, including home, goes to the
		// parent handler.
		if (id1 == R.id.actionbutton_search) 
		{
			search();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * 高级查询菜单变化
	 */
	private void drawerChange() 
	{
		if (isDrawerOpen) 
		{
			// Visibility and isDrawerOpen change together, so the flag tracks whether the checkbox
			// shows. It starts true, so the first call hides the checkbox.
			chkIncludeUnAuditing.setVisibility(View.GONE);
			isDrawerOpen = false;
		} 
		else 
		{
			chkIncludeUnAuditing.setVisibility(View.VISIBLE);
			isDrawerOpen = true;
		}
		// invalidateOptionsMenu makes the system rebuild the menu, which runs onPrepareOptionsMenu
		// again.
		invalidateOptionsMenu();
	}
	/**
	 * 查询
	 */
	private void search() 
	{
		Intent intent = new Intent();
		// The extra carries the latest checkbox state, and CashBankReportActivity reads it with a
		// default of false.
		intent.putExtra("accounte", includeunauditing);
		intent.setClass(mContext, CashBankReportActivity.class);
		mContext.startActivity(intent);
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		chkIncludeUnAuditing = (CheckBox) findViewById(R.id.checkbox_includeunauditing);
		chkIncludeUnAuditing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) 
			{
				// The field mirrors the checkbox on every change, so search reads the current
				// state without asking the view.
				includeunauditing = isChecked;
			}
		});
		
	}
	class OnDrawerChangeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every click flips the checkbox visibility once, so two clicks restore the starting
			// state.
			drawerChange();
		}
	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		// The page name matches the one in onPause so StatService can pair the two calls for this
		// screen.
		StatService.onPageStart(this, "CashBankReportCoundp");
	}
	/**
	 * 添加此代码，统计每个页面停留的时长
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		StatService.onPageEnd(this, "CashBankReportCoundp");
	}
}
