// Stand-in for the Baidu location SDK class of this name, written for this project; only the members its callers use.
package com.baidu.location;

/** Settings for a LocationClient. */
public class LocationClientOption {
	int scanSpan;
	boolean needAddress;

	public LocationClientOption() {
	}

	/** Accepted for compatibility; the GPS last-known position is always consulted. */
	public void setOpenGps(boolean openGps) {
	}

	/** Repeat interval in ms while started; values below 1000 mean a single fix per request. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Whether fixes carry a reverse-geocoded address. */
	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
