package com.nordenia.wlbmiddleware.task;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.nordenia.wlbmiddleware.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (http URLs, file:// or plain paths) on background threads and hands them to the
 * callback on the main thread. Loaded images are kept (softly) so the next request for the same
 * address is answered at once.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Map<String, SoftReference<Drawable>> mCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final boolean mUseCache;

	/**
	 * @param useCache keep loaded images for later requests
	 */
	public AsyncImageLoader(boolean useCache) {
		mUseCache = useCache;
	}

	/**
	 * Returns the kept image at once when there is one (the callback is not called then);
	 * otherwise returns null and calls back on the main thread when the load ends (with null
	 * when it failed).
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		if (imageUrl == null) {
			return null;
		}
		synchronized (mCache) {
			SoftReference<Drawable> ref = mCache.get(imageUrl);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				return cached;
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = load(imageUrl);
				if (drawable != null && mUseCache) {
					synchronized (mCache) {
						mCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/**
	 * Shows the placeholder in view, then the image at url once it is loaded, unless the view was
	 * given another address meanwhile (the address is kept as the view's tag).
	 */
	public void showImage(final ImageView view, String url) {
		view.setImageResource(R.drawable.message_placeholder_picture);
		view.setTag(url);
		if (url == null || url.length() == 0) {
			return;
		}
		Drawable cached = loadDrawable(url, new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null && imageUrl.equals(view.getTag())) {
					view.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			view.setImageDrawable(cached);
		}
	}

	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	private static Drawable load(String imageUrl) {
		if (!imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
			String path = imageUrl.startsWith("file://") ? imageUrl.substring("file://".length()) : imageUrl;
			return Drawable.createFromPath(path);
		}
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			in = conn.getInputStream();
			return Drawable.createFromStream(in, "src");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
