/*
 * Lists submitted documents awaiting review, reusing the draft list with isDraft cleared before
 * setup.
 */
package com.nordenia.wlbcommon.report;

import android.os.Bundle;

/**
 * 处理中(已提交待审核)单据列表,条件同草稿单据
 */
public abstract class ProcessReportActivity extends DraftReportActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isDraft = false;
		super.onCreate(savedInstanceState);
	}
}
