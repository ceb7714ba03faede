package com.nordenia.wlbcarsale.baidu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 地图工具
 */
public class BMapUtil {

	/**
	 * 把未加入窗口的视图画成位图(地图弹出框用)
	 */
	public static Bitmap getBitmapFromView(View view) {
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
