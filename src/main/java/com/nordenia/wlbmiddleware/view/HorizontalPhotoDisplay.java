/*
 * Shows a horizontally scrolling row of square thumbnails, loaded through Universal Image Loader
 * from web URLs or local file paths. The constructor sizes the view from XML attributes, inflates
 * one LinearLayout as the scroll view's only child and builds an initial empty row. setmPaths then
 * replaces the path list, empties the row and calls setPhotoDisplay to add one ImageView per path.
 * Click and long-click listeners are attached to each thumbnail only while the row is built, so
 * they must be set before setmPaths to take effect.
 */
package com.nordenia.wlbmiddleware.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordenia.wlbmiddleware.R;
import com.nordenia.wlbmiddleware.common.ComFunc;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class HorizontalPhotoDisplay extends HorizontalScrollView {
    private LinearLayout container;
    /**
     * Created at the end of the constructor and used only by clearCache.
     */
    AsyncImageLoader asyncImageLoader;

    private ArrayList<String> mPaths = new ArrayList<String>();
    TypedArray typedArray ;
    Context mContext;
    private OnImgClick mOnImageClick;
    private OnImgLongClick mOnImageLongClick;
    private DisplayImageOptions options;

    /**
     * Both interfaces extend the standard View listener types, so an instance can be handed
     * straight to an ImageView.
     */
    public interface OnImgClick  extends View.OnClickListener{
    }
    public interface OnImgLongClick extends View.OnLongClickListener{
    }
    public void clearCache()
    {
        asyncImageLoader.clearCache();
    }
    /**
     * The list is kept by reference. Existing thumbnails are removed first; otherwise the new ones
     * would be appended after the old row. A null list throws a NullPointerException in
     * setPhotoDisplay.
     */
    public void setmPaths(ArrayList<String> paths)
    {
        mPaths = paths;
        if(container.getChildCount() > 0)
        {
            container.removeAllViews();
        }
        setPhotoDisplay(paths);
    }
    public HorizontalPhotoDisplay(Context context) {
        this(context, null);
    }

    public HorizontalPhotoDisplay(Context context,
                                  AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPhotoDisplay(Context context,
                                  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.horizontalPhotoDisplay);
        int width = (int) typedArray.getDimension(R.styleable.horizontalPhotoDisplay_hpdWidth, LayoutParams.MATCH_PARENT);
        // getDimension returns pixels, so the default height is 100 px regardless of screen
        // density.
        int height = (int) typedArray.getDimension(R.styleable.horizontalPhotoDisplay_hdpHeight, 100);
        int weight = (int)typedArray.getDimension(R.styleable.horizontalPhotoDisplay_hdpWeight,1);
        FrameLayout.LayoutParams thisparams = new FrameLayout.LayoutParams(width,height,weight);
        setLayoutParams(thisparams);

        container = (LinearLayout) LayoutInflater.from(context).
                inflate(R.layout.horizontalphotoview, null);
        addView(container);
        typedArray.recycle();
         options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_placeholder_picture)
                .showImageForEmptyUri(R.drawable.message_placeholder_picture)
                .showImageOnFail(R.drawable.message_placeholder_picture)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ComFunc.imageloaderinit(options, mContext);

        // mPaths is still empty here, so no thumbnails are added. The call does replace options
        // with the non-memory-caching set built in setPhotoDisplay.
        setPhotoDisplay(mPaths);

        asyncImageLoader = new AsyncImageLoader(true);
    }

    public void setPhotoDisplay(ArrayList<String> photo_paths) {
        // Reuses the container inflated by the constructor, so the scroll view keeps a single
        // child.
        if(getChildCount() > 0) {
            container = (LinearLayout) getChildAt(0);
            }
            else
            {
        container = (LinearLayout) LayoutInflater.from(mContext).
                inflate(R.layout.horizontalphotoview, null);
            addView(container);
            }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.message_placeholder_picture)
                .showImageForEmptyUri(R.drawable.message_placeholder_picture)
                .showImageOnFail(R.drawable.message_placeholder_picture)
                .cacheInMemory(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ComFunc.imageloaderinit(options, mContext);
        for (int i = 0; i < photo_paths.size(); i++) {
            ImageView img = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.item_horizontalphotoview, null);
            // Converts 72 dp to pixels using the screen density. For example, at density 2.0 the
            // side is 144 px. The right margin of 10 is raw pixels.
            int side = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,72,
                    mContext.getResources().getDisplayMetrics());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(side,side);
            params.setMargins(0,0,10,0);
            img.setLayoutParams(params);
            // The tag holds the thumbnail's index in the path list, so a shared listener can tell
            // which image was tapped by calling getTag.
            img.setTag(i);
            img.setLongClickable(true);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Listeners set after this loop are not applied to thumbnails that already exist.
            if (mOnImageClick != null)
                img.setOnClickListener(this.mOnImageClick);
            if(mOnImageLongClick != null)
                img.setOnLongClickListener(this.mOnImageLongClick);
            container.addView(img);
            String path = photo_paths.get(i);
            // local paths without a scheme are loaded as files
            if(!path.startsWith("http") && !path.startsWith("file://"))
            {
                path = "file://"+path;
            }
            ComFunc.imageloaderinit(options, mContext);
            ImageLoader.getInstance().displayImage(path, img, options);
        }
    }


    public OnImgClick getOnImageClick()
    {
        return mOnImageClick;
    }
    public void setOnImageClick(OnImgClick mOnImageClick)
    {
        this.mOnImageClick = mOnImageClick;
    }
    public OnImgLongClick getmOnImageLongClick()
    {
        return mOnImageLongClick;
    }
    public void setmOnImageLongClick(OnImgLongClick mOnImageLongClick)
    {
        this.mOnImageLongClick = mOnImageLongClick;
    }

}
