/*
 * Base activity for car-sale screens; onCreate only delegates to ActivitySupport.
 */
package com.nordenia.wlbcarsale;

import android.os.Bundle;

import com.nordenia.wlbcommon.ActivitySupport;

/**
 * 汽销项目activity基类
 */
public class CarSaleParent extends ActivitySupport {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
