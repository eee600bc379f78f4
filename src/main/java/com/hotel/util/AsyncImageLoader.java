/*
 * Supplies Drawables for image URLs from three sources in turn: an in-memory map of soft
 * references, then a cached file, then a network download on a thread pool. When either local
 * source has the image, loadDrawable returns it at once. Otherwise it returns null, and a
 * HotelThread later fills imageCache and hands the drawable to the ImageCallback through a Handler
 * bound to the calling thread. shutdown stops the pool from taking new downloads.
 */
package com.hotel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class AsyncImageLoader {

	private ExecutorService mExecutorService = null;
	private Context context = null;
	private String cachePrefix = "";

	public AsyncImageLoader(String cachePrefix, Context context) {
		mExecutorService = Executors.newCachedThreadPool();
		this.cachePrefix = cachePrefix;
		this.context = context;
	}

	public Drawable getDrawableFromSD(String imageUrl) {
		Drawable drawable = null;
		String fn = cachePrefix + SysUtil.getImgNameFromURL(imageUrl);
		File file = FileUtils.getFile(fn);
		if (file.exists()) {
			Bitmap bm = FileUtils.getBitmap_filename(fn);
			// Passing the context's resources lets the drawable use the screen density.
			drawable = new BitmapDrawable(context.getResources(), bm);
		}
		return drawable;
	}

	// Filled on the pool threads and read on the caller's
	public Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// The garbage collector may clear a soft reference under memory pressure, so a key found
		// in the map can still give a null drawable, which then falls back to the file.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				return drawable;
			} else {
				drawable = getDrawableFromSD(imageUrl);
				if (drawable != null) {
					return drawable;
				}
			}
		} else {
			// A drawable found on disk is returned but not put into imageCache.
			Drawable drawable = getDrawableFromSD(imageUrl);
			if (drawable != null) {
				return drawable;
			}
		}

		// The Handler binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				Drawable drawable = (Drawable) message.obj;
				imageCallback.imageLoaded(drawable, imageUrl);
			}
		};

		// Calls for the same URL made before the first download finishes each start their own
		// download.
		mExecutorService.execute(new HotelThread(imageUrl, handler));
		return null;
	}

	public void shutdown() {
		// Downloads already queued still run; a later loadDrawable call makes execute throw
		// RejectedExecutionException.
		mExecutorService.shutdown();
	}

	private class HotelThread implements Runnable {
		private Handler handler;
		private String url;

		public HotelThread(String url, Handler handler) {
			this.url = url;
			this.handler = handler;
		}

		@Override
		public void run() {
			// 从资源网站获取图片
			Drawable drawable = HttpHelper.loadImageFromUrl(url);
			if (drawable != null) {
				// The key is the raw URL, the same key that loadDrawable looks up.
				imageCache.put(url, new SoftReference<Drawable>(drawable));
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
