/*
 * Draws the drawable as a circle filled through a BitmapShader, then draws an optional ring as a
 * stroke on top. The bitmap and shader are rebuilt only when getDrawable returns a different
 * object from the one drawn last. A drawable that is not a BitmapDrawable is rendered into a new
 * bitmap. The circle fits inside the padded area, and the ring settings are read from XML
 * attributes in the three-argument constructor.
 */
package com.nordenia.wlbmiddleware.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nordenia.wlbmiddleware.R;

/**
 * An ImageView that draws its image cropped to a circle, with an optional ring (attributes
 * border_width, border_color, border_overlay: with overlay the image reaches under the ring).
 * The background is drawn as usual.
 */
public class CircleImageView extends ImageView {

	/**
	 * The one-argument constructor keeps these defaults, so no ring is drawn.
	 */
	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private boolean mBorderOverlay = false;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * Compared by identity, so new contents in the same Drawable object do not rebuild the shader.
	 */
	private Drawable mShaderDrawable;
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		if (drawable != mShaderDrawable) {
			mShaderDrawable = drawable;
			mBitmap = toBitmap(drawable);
			mBitmapPaint.setShader(mBitmap == null ? null
					: new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
		// Null when the drawable has no size and the view has none yet; then neither the image nor
		// the ring is drawn.
		if (mBitmap == null) {
			return;
		}
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = getWidth() - left - getPaddingRight();
		int height = getHeight() - top - getPaddingBottom();
		float cx = left + width / 2f;
		float cy = top + height / 2f;
		// The circle fits the shorter side of the padded content area.
		float outerRadius = Math.min(width, height) / 2f;
		// Without overlay the image stops inside the ring. A 100x80 content area with a border of
		// 4 gives an outer radius of 40 and an image radius of 36.
		float imageRadius = mBorderOverlay ? outerRadius : outerRadius - mBorderWidth;
		if (imageRadius > 0) {
			// Scale the bitmap so it covers the circle (centre crop).
			float size = imageRadius * 2;
			// Takes the larger scale so the bitmap's shorter side spans the diameter. With a
			// diameter of 72 and a 200x100 bitmap, the scale is max(0.36, 0.72) = 0.72, giving
			// 144x72 centred on the circle, with the sides cropped.
			float scale = Math.max(size / mBitmap.getWidth(), size / mBitmap.getHeight());
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f,
					cy - mBitmap.getHeight() * scale / 2f);
			mBitmapPaint.getShader().setLocalMatrix(mMatrix);
			canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so half the width is taken off to keep the ring
			// inside outerRadius.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as plain colours, fall back to the view's current
		// size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
