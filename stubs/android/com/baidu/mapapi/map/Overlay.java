// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

/**
 * Something placed on a map: the base of the 2.x overlays kept in MapView.getOverlays(), and
 * of the Marker and Polyline that BaiduMap.addOverlay returns.
 */
public abstract class Overlay {
}
