// Stand-in for the Umeng feedback SDK class of this name, written for this project; only the members its callers use.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/** Umeng feedback; the stand-in has no server and no screen of its own. */
public class FeedbackAgent {
	private static final String TAG = "FeedbackAgent";

	public FeedbackAgent(Context context) {
	}

	/** Would fetch replies from Umeng; there is nothing to fetch. */
	public void sync() {
	}

	public void startFeedbackActivity() {
		Log.d(TAG, "startFeedbackActivity: no Umeng feedback screen in this build");
	}
}
