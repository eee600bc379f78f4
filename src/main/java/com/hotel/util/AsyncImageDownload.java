/*
 * Supplies a bitmap for an image URL, either from the local cache directory or by downloading it
 * on a cached thread pool. When the cache file exists, loadBitmap returns the bitmap at once.
 * Otherwise it returns null and starts a HotelThread, which downloads the image, writes it to the
 * cache under the same prefix and posts it to a Handler. That Handler calls the caller's
 * ImageCallback on the thread that called loadBitmap.
 */
package com.hotel.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class AsyncImageDownload {
	/**
	 * A cached pool creates threads as needed and reuses idle ones, so several downloads can run
	 * at the same time.
	 */
	private ExecutorService mExecutorService = null;
	private String cachePrefix = null;

	public AsyncImageDownload(String cachePrefix) {
		mExecutorService = Executors.newCachedThreadPool();
		this.cachePrefix = cachePrefix;
	}

	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback) {
		// The cache name is the prefix joined with the name SysUtil derives from the URL.
		final String fn = cachePrefix + SysUtil.getImgNameFromURL(imageUrl);
		File file = FileUtils.getFile(fn);
		if (file.exists()) {// 先从本地找
			return FileUtils.getBitmap_filename(fn);
		} else {// 联网下载
			// A Handler built with no Looper binds to the calling thread's Looper, so loadBitmap
			// must be called on a thread that has one, such as the UI thread.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					Bitmap bitmap = (Bitmap) message.obj;
					imageCallback.imageLoaded(bitmap, imageUrl);
				}
			};

			mExecutorService.execute(new HotelThread(imageUrl, handler));
		}
		// Null means the image is not ready yet; it arrives later through imageCallback, and never
		// arrives if the download yields no bitmap.
		return null;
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
			Bitmap bm = FileUtils.getBitmap_url(url);
			// When the download or decode fails, nothing is saved and no message is sent.
			if (bm != null) {
				// 保存到SD卡
				FileUtils.saveBitmap(bm, cachePrefix
						+ SysUtil.getFileNameFromURL(url));			
				// handleMessage ignores the what code of 0; only obj carries the bitmap.
				Message message = handler.obtainMessage(0, bm);
				handler.sendMessage(message);
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
