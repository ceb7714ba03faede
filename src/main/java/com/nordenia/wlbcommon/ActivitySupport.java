package com.nordenia.wlbcommon;

import com.nordenia.wlbmiddleware.ActivitySupportParent;

/**
 * 通用模块界面基类
 */
public class ActivitySupport extends ActivitySupportParent {

	/** 地图界面在setContentView前调用;地图由布局中的地图控件自行初始化 */
	protected void initBaidu() {
	}
}
