/*
 * Shows the installed package's version name in the version text of the about screen, formatted
 * through the about_version string.
 */
package com.nordenia.wlbmiddleware.sysmanagement;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.nordenia.wlbmiddleware.ActivitySupportParent;
import com.nordenia.wlbmiddleware.R;

/**
 * 关于:程序的版本
 */
public class AboutActivity extends ActivitySupportParent {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.menu_detail_about);
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the text is formatted with an empty version.
			version = "";
		}
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, version));
	}
}
