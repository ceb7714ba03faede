// Stand-in for the Baidu map SDK class of this name, written for this project; only the members its callers use.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/** A marker image: either a drawable resource id or a bitmap rendered from a view. */
public class BitmapDescriptor {
	private final int resourceId;
	private final Bitmap bitmap;

	BitmapDescriptor(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}
}
