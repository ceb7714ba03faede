// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

public final class MapStatusUpdateFactory {
	private MapStatusUpdateFactory() {
	}

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status, 0);
	}

	public static MapStatusUpdate zoomTo(float zoom) {
		return new MapStatusUpdate(null, zoom);
	}
}
