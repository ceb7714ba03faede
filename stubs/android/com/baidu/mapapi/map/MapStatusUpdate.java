// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

/** A change of map status: a whole new status, or only a new zoom level. */
public final class MapStatusUpdate {
	final MapStatus status;
	final float zoom;

	MapStatusUpdate(MapStatus status, float zoom) {
		this.status = status;
		this.zoom = zoom;
	}

	/** The status after applying this change to current (which may be null). */
	MapStatus applyTo(MapStatus current) {
		if (status != null)
			return status;
		return new MapStatus(current == null ? null : current.target, zoom);
	}
}
