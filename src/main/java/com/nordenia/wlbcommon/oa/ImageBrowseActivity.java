/*
 * Full-screen pager over a list of images. onCreate builds paths either straight from photopaths
 * or, when that extra is absent, from the server folder picpath plus each comma-separated name in
 * picname, turned into a server URL. BrowseAdapter makes one ImageView per entry; http entries
 * load through the shared AsyncImageLoader and the rest are decoded as local files. The title
 * follows the page as position/total.
 */
package com.nordenia.wlbcommon.oa;

import java.util.ArrayList;

import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordenia.wlbcommon.ActivitySupport;
import com.nordenia.wlbcommon.R;
import com.nordenia.wlbmiddleware.task.AsyncImageLoader;
import com.nordenia.wlbmiddleware.util.ImageTools;

/**
 * 图片浏览:extra photopaths(本地路径或网址的列表),或服务器目录picpath加逗号分隔的picname;
 * index为先显示的一张
 */
public class ImageBrowseActivity extends ActivitySupport {

	private final ArrayList<String> paths = new ArrayList<String>();
	private final AsyncImageLoader loader = new AsyncImageLoader(true);
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_browse);
		ArrayList<String> photopaths = getIntent().getStringArrayListExtra("photopaths");
		// photopaths takes precedence; picpath and picname are read only when it is absent.
		if (photopaths != null) {
			paths.addAll(photopaths);
		} else {
			String picpath = getIntent().getStringExtra("picpath");
			String picname = getIntent().getStringExtra("picname");
			if (picname != null) {
				for (String name : picname.split(",")) {
					// Blank names are dropped and the rest trimmed: picpath "p/" with picname
					// "a.jpg, ,b.jpg" gives URLs for p/a.jpg and p/b.jpg.
					if (name.trim().length() > 0) {
						paths.add(ImageTools.getServerImageUrl((picpath == null ? "" : picpath) + name.trim(), this));
					}
				}
			}
		}
		pager = (ViewPager) findViewById(R.id.view_pager);
		pager.setAdapter(new BrowseAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// Clamps the start page: index 5 with 3 images gives 2 and a negative index gives 0; with
		// no images the inner min is -1 and the outer max lifts it to 0.
		int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), paths.size() - 1));
		pager.setCurrentItem(index);
		showTitle(index);
	}

	private void showTitle(int position) {
		// The second of three pages shows 2/3, and an empty list shows 0/0.
		setTitle(paths.isEmpty() ? "0/0" : (position + 1) + "/" + paths.size());
	}

	@Override
	protected void onDestroy() {
		// Cached drawables are released when the screen closes.
		loader.clearCache();
		super.onDestroy();
	}

	private class BrowseAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final ImageView image = new ImageView(ImageBrowseActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			String path = paths.get(position);
			// The tag lets a late image callback check that this view still shows the same path.
			image.setTag(path);
			if (path.startsWith("http")) {
				// Also matches https. A non-null return is a cached drawable shown at once;
				// otherwise the callback sets the image later, but only while the view's tag still
				// equals the loaded url.
				Drawable cached = loader.loadDrawable(path, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable drawable, String url) {
						if (drawable != null && url.equals(image.getTag())) {
							image.setImageDrawable(drawable);
						}
					}
				});
				if (cached != null) {
					image.setImageDrawable(cached);
				}
			} else {
				// Any path not starting with http is decoded as a local file.
				image.setImageBitmap(BitmapFactory.decodeFile(path));
			}
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
