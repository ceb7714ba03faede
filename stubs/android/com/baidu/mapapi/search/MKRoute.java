// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A route given point by point (2.x API). */
public class MKRoute {
	private GeoPoint start;
	private GeoPoint end;
	private GeoPoint[][] steps;

	public MKRoute() {
	}

	public void customizeRoute(GeoPoint start, GeoPoint end, GeoPoint[][] steps) {
		this.start = start;
		this.end = end;
		this.steps = steps;
	}
}
