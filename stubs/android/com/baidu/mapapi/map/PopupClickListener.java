// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

/** Told which part of a PopupOverlay was clicked (2.x API). */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
