// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

/** Describes an overlay for BaiduMap.addOverlay. */
public abstract class OverlayOptions {
	/** Builds the overlay that BaiduMap keeps for these options. */
	abstract Overlay create();
}
