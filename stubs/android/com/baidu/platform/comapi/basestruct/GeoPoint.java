// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.platform.comapi.basestruct;

/** A position in microdegrees (degrees times 1E6), as used by the 2.x map API. */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
