/*
 * Collects the conditions for the receivable-by-unit-category report and opens it. Tapping the
 * category label calls Ctype(). A RESULT_OK reply with request code REQUEST_CTYPE then fills the
 * label and ctypeid, and the checkbox listener copies its state into showzero. The search menu
 * action passes both values as the extras "ctypeid" and "showzero" to
 * CtypeReceivableReportActivity, whose getCound reads them under the same keys. The clear action
 * resets only the category.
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
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nordenia.wlbcarsale.CarSaleParent;
import com.nordenia.wlbcarsale.R;

/**
 * 应收随单位类别
 * **/
public class CtypeReceivableCound extends CarSaleParent implements View.OnClickListener{
	
	  CheckBox chkShowZero;
	
	  TextView tvCtype;
	
	  /**
	   * Empty until a category is picked, and again after clearing. Search sends it as it is, so
	   * an empty string becomes the report's starting btypeid.
	   */
	  private String ctypeid = "";
	
	  /**
	   * Changed only by the checkbox listener, so it stays false until the box fires a change.
	   */
	  private Boolean showzero = false;
	
	  @Override
	  protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 this.getWlbMiddlewareApplication().addActivity(this);
		 this.setContentView(R.layout.activity_ctypereceivablecound);
		 getActionBar().setTitle(R.string.report_ctypear);
		 getActionBar().setDisplayHomeAsUpEnabled(true);
		 initView();
	  }

	  @Override
	  public boolean onCreateOptionsMenu(Menu menu) {
		 MenuInflater inflater = new MenuInflater(mContext);
		 inflater.inflate(R.menu.menu_billsearch, menu);
		 return super.onCreateOptionsMenu(menu);
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		 int itemId = item.getItemId();
		 if (itemId == R.id.actionbutton_clearsearchcondition) {
			clearQueryCound();
		 } else if (itemId == R.id.actionbutton_search) {
			search();
		 }
		 // The parent handler's result is returned even for the two items handled above.
		 return super.onOptionsItemSelected(item);
	  }

	  private void initView() {
		 tvCtype = (TextView) findViewById(R.id.textview_cfullname);
		 tvCtype.setOnClickListener(this);
		 chkShowZero = (CheckBox) findViewById(R.id.checkbox_showzero);
		 chkShowZero
		 .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			showzero = isChecked;
		 }
		});
	  }

	  public void onClick(View v) {
		 int viewId = v.getId();
		 if (viewId == R.id.textview_cfullname) {
			Ctype();
		 }
	  }

	 private void clearQueryCound() {
		 tvCtype.setText("");
		 // Only the label text and ctypeid are reset. The tag set in onActivityResult and the
		 // showzero flag keep their values.
		 ctypeid = "";
	  }

	 private void search() {
		 Intent intent = new Intent();
		 intent.putExtra("ctypeid", ctypeid);
		 intent.putExtra("showzero", showzero);
		 intent.setClass(mContext, CtypeReceivableReportActivity.class);
		 mContext.startActivity(intent);
	  }

	  @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Cancelled or failed picks leave the current selection as it was.
		 if (resultCode == RESULT_OK) {
			 switch (requestCode) {
			 case REQUEST_CTYPE:
				  // typeid is stored both in the view's tag and in ctypeid, but search reads only
				  // ctypeid.
				  tvCtype.setTag(data.getExtras().getString("typeid"));
				  tvCtype.setText(data.getExtras().getString("name"));
				  ctypeid = data.getExtras().getString("typeid");
				  break;
			 default:
				break;
			}
	     }
	 	super.onActivityResult(requestCode, resultCode, data);
	  }

	  @Override
	  public void onResume() {
		 super.onResume();
		 // The same page name is passed in onPause, so StatService can pair the start and end of
		 // the visit.
		 StatService.onPageStart(this, "CtypeReceivableCoundp");
	  }

	  @Override
	  public void onPause() {
		 super.onPause();
		 StatService.onPageEnd(this, "CtypeReceivableCoundp");
	  }

}
