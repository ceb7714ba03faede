// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

/** A view shown above a map position, offset vertically by yOffset pixels. */
public class InfoWindow {
	private final View view;
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}
}
