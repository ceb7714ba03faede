// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/** Describes a Polyline. */
public class PolylineOptions extends OverlayOptions {
	private int width;
	private int color;
	private List<LatLng> points;
	private List<Integer> colorsValues;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolylineOptions colorsValues(List<Integer> colorsValues) {
		this.colorsValues = new ArrayList<Integer>(colorsValues);
		return this;
	}

	@Override
	Overlay create() {
		return new Polyline(width, color, points, colorsValues);
	}
}
