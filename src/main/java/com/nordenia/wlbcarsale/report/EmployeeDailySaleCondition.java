/*
 * Lets the user pick a report date and hands it back to the calling activity as the "choosedate"
 * extra with RESULT_OK, then finishes. Today and yesterday take a single tap. The third option
 * opens a dialog whose DatePicker starts on the current date and updates mDate on every change.
 * The dialog's OK button returns mDate formatted by ComFunc.DateToString. Yesterday is built by
 * hand as a year-month-day string, while the other two paths use DateToString.
 */
package com.nordenia.wlbcarsale.report;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;
import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.common.ComFunc;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EmployeeDailySaleCondition extends ActivitySupportParent implements View.OnClickListener{

	
	private TextView tv_today;
	private TextView tv_yestoday;
	private TextView tv_choosedate;
	/**
	 * Set to now each time the dialog opens and replaced on every picker change. The OK handler
	 * reads it.
	 */
	private Date mDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("查询条件");
		setContentView(R.layout.activity_employeedailysalecondition);
		tv_today=(TextView)findViewById(R.id.tv_today);
		tv_yestoday=(TextView)findViewById(R.id.tv_yestoday);
		tv_choosedate=(TextView)findViewById(R.id.tv_choosedate);
		tv_today.setOnClickListener(this);
		tv_yestoday.setOnClickListener(this);
		tv_choosedate.setOnClickListener(new EmployeeDailySaleReportDateOnClick());
	}
	
	  /**
	   * Builds and shows the date dialog each time the choose-date label is tapped.
	   */
	  class EmployeeDailySaleReportDateOnClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				View alertSetDialogView = LayoutInflater.from(
						EmployeeDailySaleCondition.this).inflate(R.layout.date_select, null);
				DatePicker datePicker = (DatePicker) alertSetDialogView
						.findViewById(R.id.datePicker);
				// Reset here so that confirming without touching the picker returns today, not a
				// date left from an earlier dialog.
				mDate = new Date();
				Calendar cd = Calendar.getInstance();
				cd.setTime(mDate);
				datePicker.init(cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
						cd.get(Calendar.DAY_OF_MONTH),
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The deprecated constructor takes the year minus 1900 (1990
								// becomes 90) and a zero-based month, which matches monthOfYear.
								// The time is local midnight.
								mDate = new Date(year - 1900, monthOfYear,
										dayOfMonth);
							}
						});
				
				AlertDialog dlg = new AlertDialog.Builder(mContext)
				.setTitle("选择日期")
				.setView(alertSetDialogView)
				.setNegativeButton( R.string.cancel, new DialogInterfaceOnExitClick())
				.setPositiveButton(R.string.ok,
						new DialogInterfaceOnLeftClick()).create();
				dlg.show();

			}

		}
      /**
       * Positive-button handler: returns the chosen date and closes the screen.
       */
      class DialogInterfaceOnLeftClick implements
		
			DialogInterface.OnClickListener {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opening the dialog always assigns mDate, so by this point it is not null.
					if (mDate != null) {
						backtoDailySearch(ComFunc.DateToString(mDate));
					}
				}
			}
		
		class DialogInterfaceOnExitClick implements
				DialogInterface.OnClickListener {
			/**
			 * Cancel only dismisses the dialog and leaves this screen open.
			 */
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}

	private void backtoDailySearch(String str){
		Intent intent=new Intent();
		intent.putExtra("choosedate", str);
		// setResult must come before finish so the caller's onActivityResult receives the date.
		setResult(RESULT_OK, intent);
		finish();
	
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.tv_today:
			backtoDailySearch(ComFunc.DateToString(new Date()));
			break;
		case R.id.tv_yestoday:
			Calendar calendar = Calendar.getInstance(Locale.CHINA);
			// Takes 86,400,000 ms (24 hours) before now, read in the device's default time zone.
			// The Locale affects only calendar rules.
			long yestodayMillis = System.currentTimeMillis() - (1000 * 60 * 60 * 24);
			calendar.setTimeInMillis(yestodayMillis);
			// Calendar.MONTH is zero-based, hence +1. Single-digit months and days get a leading
			// zero, so month 3 and day 7 become "03" and "07".
			int month = calendar.get(Calendar.MONTH) + 1;
			String str_month = month + "";
			if (month < 10) {
				str_month = 0+str_month;
			}
			int date = calendar.get(Calendar.DATE);
			String str_date = date + "";
			if (date < 10) {
				str_date = 0+str_date;
			}
			// Produces a four-digit year, two-digit month and two-digit day joined by hyphens.
			backtoDailySearch(calendar.get(Calendar.YEAR) + "-" + str_month + "-" + str_date);
			break;

		default:
			break;
		}
		
	}

	
}
