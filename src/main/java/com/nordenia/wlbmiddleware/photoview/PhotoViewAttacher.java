package com.nordenia.wlbmiddleware.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Pinch zoom and drag for an ImageView: the picture is fitted into the view (centred), can be
 * scaled between the minimum and maximum scale (relative to the fitted size) and moved while
 * larger than the view. Call update() after the view's picture changes, cleanup() when done.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private ImageView imageView;
	private final ScaleGestureDetector scaleDetector;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private float minScale = 1f;
	private float maxScale = 3f;
	private float lastX, lastY;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale() * detector.getScaleFactor();
						if (scale < minScale || scale > maxScale) {
							return true;
						}
						suppMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						apply();
						return true;
					}
				});
		update();
	}

	public void setMinimumScale(float minimumScale) {
		minScale = minimumScale;
	}

	public void setMaximumScale(float maximumScale) {
		maxScale = maximumScale;
	}

	/** The scale relative to the fitted picture. */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/** Fits the view's current picture again and drops any zoom. */
	public void update() {
		if (imageView == null) {
			return;
		}
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable d = imageView.getDrawable();
		int w = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int h = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && w > 0 && h > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	/** Stops handling the view's touches and lets go of the view. */
	public void cleanup() {
		if (imageView != null) {
			imageView.setOnTouchListener(null);
			imageView.removeOnLayoutChangeListener(this);
		}
		imageView = null;
	}

	private void apply() {
		if (imageView == null) {
			return;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		imageView.setImageMatrix(drawMatrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && getScale() > 1f) {
				suppMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				apply();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// The pager still turns pages while the picture is not zoomed in.
		if (getScale() > 1f && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
