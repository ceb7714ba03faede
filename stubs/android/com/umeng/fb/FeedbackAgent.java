// Stand-in for the Umeng feedback SDK class of this name, written for this project; only the members its callers use.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

/**
 * Umeng feedback; the stand-in has no server of its own. Its feedback screen is the app's own
 * feedback screen (phone and suggestion sent to the ERP server).
 */
public class FeedbackAgent {
	private static final String FEEDBACK_SCREEN = "com.nordenia.wlbmiddleware.sysmanagement.UserFreedBack";

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	/** Would fetch replies from Umeng; there is nothing to fetch. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		context.startActivity(new Intent().setClassName(context, FEEDBACK_SCREEN));
	}
}
