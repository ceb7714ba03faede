// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** A line through points, kept by BaiduMap. */
public class Polyline extends Overlay {
	private final int width;
	private final int color;
	private final List<LatLng> points;
	private final List<Integer> colorsValues;

	Polyline(int width, int color, List<LatLng> points, List<Integer> colorsValues) {
		this.width = width;
		this.color = color;
		this.points = points;
		this.colorsValues = colorsValues;
	}
}
