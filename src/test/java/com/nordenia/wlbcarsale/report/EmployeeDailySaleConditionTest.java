/*
 * Checks the two quick choices of the date-condition screen. Each click should finish the screen
 * with RESULT_OK and put the chosen day, as yyyy-MM-dd, in the "choosedate" extra. A fresh screen
 * is set up for the second click because the first click already set the result.
 */
package com.nordenia.wlbcarsale.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.TextView;

import com.nordenia.wlbcarsale.R;

@RunWith(RobolectricTestRunner.class)
public class EmployeeDailySaleConditionTest {

	@Test
	public void todayAndYesterdayReturnTheirDates() {
		EmployeeDailySaleCondition screen = Robolectric.setupActivity(EmployeeDailySaleCondition.class);
		// This assertion fails unless the Chinese string resources are in use, which all the
		// expected texts below depend on.
		assertEquals("取消", screen.getString(R.string.cancel));
		((TextView) screen.findViewById(R.id.tv_today)).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The expected value is built the same way as the screen's answer, so the test can only
		// drift if it runs across midnight.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, shadowOf(screen).getResultIntent().getStringExtra("choosedate"));

		screen = Robolectric.setupActivity(EmployeeDailySaleCondition.class);
		screen.findViewById(R.id.tv_yestoday).performClick();
		// Yesterday is taken as exactly 24 hours earlier (86400000 ms), not as the previous
		// calendar day.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
		assertEquals(yesterday, shadowOf(screen).getResultIntent().getStringExtra("choosedate"));
	}
}
