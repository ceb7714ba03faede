// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKRoute;

/** Shows an MKRoute on a MapView (2.x API). */
public class RouteOverlay extends Overlay {
	private final MapView mapView;
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
		this.mapView = mapView;
	}

	public void setData(MKRoute route) {
		this.route = route;
	}
}
