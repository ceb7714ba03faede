// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A point marker kept by BaiduMap. */
public class Marker extends Overlay {
	private final LatLng position;
	private final BitmapDescriptor icon;
	private final int zIndex;
	private final boolean draggable;
	private final MarkerOptions.MarkerAnimateType animateType;
	private final String title;

	Marker(LatLng position, BitmapDescriptor icon, int zIndex, boolean draggable,
			MarkerOptions.MarkerAnimateType animateType, String title) {
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
		this.draggable = draggable;
		this.animateType = animateType;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
