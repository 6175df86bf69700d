// Small working replacement of the LazyList library's ImageLoader (com.fedorvlasov.lazylist, not served here):
// loads an image from an http(s) URL or a file path on a background thread, keeps it in a memory cache and (for
// URLs) a file cache in the app's cache folder, and sets it on the ImageView on the main thread, unless the view
// has been given another URL meanwhile (recycled list rows).
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ImageLoader {

	private static final int TIMEOUT_MS = 30 * 1000;

	/** Shared by all loaders; daemon threads, so a pending load never keeps the process alive. */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});

	private final boolean mIsRoundImage;
	private final File mCacheDir;
	private final int mMaxSide;
	private final LruCache<String, Bitmap> mMemoryCache;
	private final Map<ImageView, String> mImageViews =
			Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this(context, false);
	}

	/**
	 * @param isRoundImage true to show the images cut to a circle
	 */
	public ImageLoader(Context context, boolean isRoundImage) {
		mIsRoundImage = isRoundImage;
		mCacheDir = new File(context.getApplicationContext().getCacheDir(), "LazyList");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		mMaxSide = Math.max(Math.max(dm.widthPixels, dm.heightPixels), 1);
		int cacheKb = (int) Math.min(Runtime.getRuntime().maxMemory() / 1024 / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return Math.max(value.getByteCount() / 1024, 1);
			}
		};
	}

	/**
	 * Shows the image of url (an http(s) URL, a file:// URL or a file path) in imageView. A cached image is set at
	 * once; otherwise it is loaded in the background. An image that cannot be had leaves the view as it is.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		mImageViews.put(imageView, url);
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		EXECUTOR.submit(new PhotoLoader(url, imageView));
	}

	/** Empties the memory cache and the file cache. */
	public void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private class PhotoLoader implements Runnable {
		private final String mUrl;
		private final ImageView mImageView;

		PhotoLoader(String url, ImageView imageView) {
			mUrl = url;
			mImageView = imageView;
		}

		@Override
		public void run() {
			if (isReused(mImageView, mUrl)) return;
			Bitmap bitmap = getBitmap(mUrl);
			if (bitmap == null) return;
			mMemoryCache.put(mUrl, bitmap);
			final Bitmap shown = bitmap;
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (!isReused(mImageView, mUrl)) mImageView.setImageBitmap(shown);
				}
			});
		}
	}

	/** True when the view now waits for another image. */
	private boolean isReused(ImageView imageView, String url) {
		String wanted = mImageViews.get(imageView);
		return wanted == null || !wanted.equals(url);
	}

	private Bitmap getBitmap(String url) {
		if (url == null || url.isEmpty()) return null;
		File file;
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://")) {
			file = new File(mCacheDir, cacheName(url));
			if (!file.exists() && !download(url, file)) return null;
		} else if (lower.startsWith("file://")) {
			file = new File(url.substring("file://".length()));
		} else {
			file = new File(url);
		}
		Bitmap bitmap = decodeFile(file);
		if (bitmap != null && mIsRoundImage) bitmap = toRound(bitmap);
		return bitmap;
	}

	private boolean download(String url, File file) {
		File part = new File(mCacheDir, file.getName() + ".part");
		HttpURLConnection conn = null;
		try {
			mCacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			part.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** Decodes the file, scaled down by powers of two to no more than the screen's longer side. */
	private Bitmap decodeFile(File file) {
		if (!file.isFile()) return null;
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= mMaxSide || bounds.outHeight / (scale * 2) >= mMaxSide) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		try {
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (OutOfMemoryError e) {
			mMemoryCache.evictAll();
			return null;
		}
	}

	private static Bitmap toRound(Bitmap src) {
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		canvas.translate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		float r = size / 2f;
		canvas.drawCircle(src.getWidth() / 2f, src.getHeight() / 2f, r, paint);
		return out;
	}

	private static String cacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			return Integer.toHexString(url.hashCode());
		}
	}
}
