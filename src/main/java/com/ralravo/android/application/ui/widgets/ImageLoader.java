/*
 * One three-thread pool and one memory cache are static and shared by every loader. An instance
 * keeps only the application context and a main-thread handler. load checks the memory cache on
 * the calling thread; on a miss, a worker reads the disk copy or downloads it, puts the bitmap in
 * memory and posts it to the main thread. displayImage tags the view with the request key, so a
 * late bitmap for a view since reused for another image is dropped. setBitmap applies whatever
 * arrives.
 */
package com.ralravo.android.application.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ralravo.android.core.logging.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads server images off the UI thread with the session token (header "token"), caching them in
 * memory and on disk by URL and version, so a new version is fetched again.
 */
public class ImageLoader {

	private static final String LOG_TAG = "ImageLoader";
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * The limit is in bytes, as sizeOf returns each bitmap's byte count. A 1000 by 1000 ARGB_8888
	 * bitmap takes 4,000,000 bytes, so two fit in 8,388,608.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private interface Target {
		void show(Bitmap bitmap);
	}

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void displayImage(Activity activity, ImageView imageView, String url, int version, String token) {
		// The activity argument is not used.
		displayImage(imageView, url, version, token);
	}

	public void displayImage(final ImageView imageView, String url, int version, String token) {
		final String key = key(url, version);
		// Tagged before load, since a cache hit calls show synchronously and the tag must already
		// match.
		imageView.setTag(key);
		load(url, version, token, new Target() {
			@Override
			public void show(Bitmap bitmap) {
				if (key.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}

	/** Sets the image as the view's background. */
	public void setBitmap(final View target, String url, int version, String token) {
		load(url, version, token, new Target() {
			@Override
			public void show(Bitmap bitmap) {
				target.setBackground(new BitmapDrawable(target.getResources(), bitmap));
			}
		});
	}

	private void load(final String url, final int version, final String token, final Target target) {
		if (url == null) {
			return;
		}
		final String key = key(url, version);
		Bitmap cached = MEMORY.get(key);
		if (cached != null) {
			// A hit is shown on the calling thread, so callers that touch views must already be on
			// the main thread.
			target.show(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = fetch(url, version, token);
				// A failed fetch shows nothing and caches nothing, so the next request tries
				// again.
				if (bitmap != null) {
					MEMORY.put(key, bitmap);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							target.show(bitmap);
						}
					});
				}
			}
		});
	}

	private Bitmap fetch(String url, int version, String token) {
		// The disk name is the URL's hash in hex plus the version, so a new version gets its own
		// file.
		File file = new File(new File(context.getCacheDir(), "images"), Integer.toHexString(url.hashCode()) + "_" + version);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			// A file that fails to decode is downloaded again and overwritten.
			if (bitmap != null) {
				return bitmap;
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A missing token is sent as an empty header value.
			conn.setRequestProperty("token", token == null ? "" : token);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogManager.info(LOG_TAG, "Image %1$s answered %2$s", url, conn.getResponseCode());
				return null;
			}
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			LogManager.error(LOG_TAG, "Image download failed: " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String key(String url, int version) {
		return url + "#" + version;
	}
}
