/*
 * A buy-report condition screen that only chooses targets. The details action opens
 * CarSaleBuyDetailReportActivity, while the two summary actions open the shared PBuyReportActivity
 * and VBuyReportActivity.
 */
package com.nordenia.wlbcarsale.report;

import com.nordenia.wlbcommon.report.PBuyReportActivity;
import com.nordenia.wlbcommon.report.PBuyReportCound;
import com.nordenia.wlbcommon.report.VBuyReportActivity;

//进货报表条件
public class CarSalePBuyReportCound extends PBuyReportCound {
	
	@Override
	protected void DetailsClick() {
		toReportActivity(CarSaleBuyDetailReportActivity.class);	
	}


	@Override
	protected void GatheClickP() {
		toReportActivity(PBuyReportActivity.class);
	}


	@Override
	protected void GatheClickV() {
		toReportActivity(VBuyReportActivity.class);
	}

}
