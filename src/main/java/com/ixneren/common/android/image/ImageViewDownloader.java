/*
 * Shows bitmaps in ImageViews from five kinds of key: http URLs, video files (thumbnail), local
 * files, app resources and MediaStore image ids. A request is resolved in this order: the view's
 * tag (image already shown), the in-flight task reachable through the view's placeholder drawable,
 * the memory cache, the disk cache, and finally a BitmapDownloaderTask on a five-thread pool. The
 * view's tag records the key plus imageViewTagPostfix once a bitmap is displayed. The placeholder
 * DownloadedDrawable weakly links the view to its task so a newer request can find or cancel it.
 * Public entry points are marked to run on the UI thread.
 */
package com.ixneren.common.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.android.common.lib.R;
import com.ixneren.common.IoUtil;
import com.ixneren.common.LruCache;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DiskCache;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.math.MathF;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageViewDownloader { 
	private static final String TAG = "ImageDownloader";
	
	public interface OnCompleteListener {
		public enum Type {
			NETWORK_ERROR, MEMORY_ERROR, UNKNOWN_ERROR
		};
		
		public void onComplete();

		public void onError(Type error);
	}

	/**
	 * Color of the placeholder drawable shown while a task is running.
	 */
	private static final int DOWNLOAD_IN_PROGRESS_IMAGE_BG_COLOR = 0x10000000;
	/**
	 * Appended to every view tag; bumping it makes all existing tags mismatch getTagForUrl, so
	 * views reload even when asked for the key they already show.
	 */
	private int imageViewTagPostfix = 0;

	private Context context;
	/**
	 * Stays null when DiskCache construction fails; every use checks for null and falls back to
	 * memory-only caching.
	 */
	private DiskCache diskCache;
	/**
	 * Keyed by the full key including its prefix, so a file and a resource with the same name
	 * never collide.
	 */
	private LruCache<String, Bitmap> memoryCache;
	/**
	 * Five fixed threads with an unbounded queue: extra tasks wait in line instead of being
	 * rejected.
	 */
	private ThreadPoolExecutor parallelExecutor;
	
	/**
	 * Source prefixes put all kinds of keys in one key space; downloadAndCacheBitmap strips them
	 * again to pick the loader.
	 */
	private static final String FILE_PREFIX = "_F_";
	private static final String VIDEO_PREFIX = "_V_";
	private static final String RESOURCE_PREFIX = "_R_";

	public ImageViewDownloader(Context context, String diskCacheSubFolder, int memoryCacheSize) {
		// Only the application context is stored, not the caller's context.
		this.context = context.getApplicationContext();

		try {
			diskCache = new DiskCache(this.context, diskCacheSubFolder);
		} catch (IOException e1) {
			// Construction continues without a disk cache rather than failing.
			Log.e(TAG, "Can't init disk cache: " + e1.getLocalizedMessage());
		}
		
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize);
		parallelExecutor = new ThreadPoolExecutor(5, 5, Long.MAX_VALUE, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
	
	public void clearLocalFileImageViewCaching() {
		// The disk cache is left untouched; only shown views and memory entries are invalidated.
		imageViewTagPostfix++;
		memoryCache.evictAll();
	}

	@UiThread
	public void loadThumbnail(long imageId, ImageView imageView) {
		// The bare id has no prefix, so downloadAndCacheBitmap routes it to the MediaStore branch
		// via Long.parseLong.
		String key = String.valueOf(imageId);
		download(key, imageView);
	}

	@UiThread
	public void loadVideoThumbnail(String fileName, ImageView imageView) {
		download(VIDEO_PREFIX + fileName, imageView);
	}
	

	@UiThread
	public void loadFile(String fileName, ImageView imageView) {
		loadFile(fileName, imageView, 1.0f, true, null);
	}

	@UiThread
	public void loadFile(String fileName, ImageView imageView, float imageSizeScaleFactor, boolean allowSampling, @Nullable OnCompleteListener listener) {
		download(FILE_PREFIX + fileName, imageView, imageSizeScaleFactor, allowSampling, listener);
	}	

	@UiThread
	public void loadResource(int resourceId, ImageView imageView) {
		loadResource(resourceId, imageView, 1.0f, null);
	}

	@UiThread
	public void loadResource(int resourceId, ImageView imageView, @Nullable OnCompleteListener listener) {
		loadResource(resourceId, imageView, 1.0f, listener);
	}

	@UiThread
	public void loadResource(int resourceId, ImageView imageView, float imageSizeScaleFactor) {
		loadResource(resourceId, imageView, imageSizeScaleFactor, null);
	}
	
	@UiThread
	public void loadResource(int resourceId, ImageView imageView, float imageSizeScaleFactor, @Nullable OnCompleteListener listener) {
		// allowSampling is not used for resources; the scale factor alone drives inSampleSize in
		// loadBitmapFromResources.
		download(RESOURCE_PREFIX + resourceId, imageView, imageSizeScaleFactor, listener);
	}
	

	@UiThread
	public void download(String url, ImageView imageView) {
		download(url, imageView, 1.0f, null);
	}

	@UiThread
	public void download(String url, ImageView imageView, @Nullable OnCompleteListener listener) {
		download(url, imageView, 1.0f, listener);
	}

	@UiThread
	public void download(String url, ImageView imageView, float imageSizeScaleFactor, @Nullable OnCompleteListener listener) {
		download(url, imageView, imageSizeScaleFactor, true, listener);
	}

	/**
	 * Download image. If the image was found in cache,
	 * no async task will be started.
	 * 
	 * @param url
	 * 		If the url starts with "http", the image is downloaded from web.
	 * 		If the url starts with prefix "_V_", a video thumbnail is created for the file.
	 * 		If the url starts with prefix "_F_", the file is loaded from disk.
	 * 		If the url starts with prefix "_R_", the file is loaded from resources.
	 * 		Else, the url is an image id and the thumbnail is loaded from MediaStore.
	 */
	@UiThread
	public void download(String url, ImageView imageView, float imageSizeScaleFactor, boolean allowSampling, @Nullable OnCompleteListener listener) {
		Log.debugAssert(url != null);
		
		// If the view already shows the image, just notify the listener.
		String currentUrl = (String) imageView.getTag();
		// The tag is only set after a bitmap was displayed, so a match means the view already
		// shows this key under the current postfix.
		if (currentUrl != null && currentUrl.equals(getTagForUrl(url)) ) {
			if (listener != null) {
				listener.onComplete();
			}
			return;
		}
		
		boolean cancelPreviousTask = false;

		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if (bitmapUrl != null) {
				// A task for the same key is left running and this call returns; the listener
				// passed here is never called.
				if (!url.equals(bitmapUrl)) {
					cancelPreviousTask = true;
				} else {
					// The same URL is already being downloaded.
					return;
				}
			}
		}
		
		if (cancelPreviousTask) {
			Log.d(TAG, "Cancelling async task for: " + url);
			// A cancelled task still puts a finished bitmap into the memory cache in onCancelled,
			// though it never touches the view.
			bitmapDownloaderTask.cancel(true);
			imageView.setTag(null);
			// Drops the weak link from the old placeholder so getBitmapDownloaderTask no longer
			// returns the cancelled task.
			clearBitmapDownloaderTask(imageView);
		}

		Bitmap bitmap = memoryCache.get(url);

		if (bitmap == null) {
			
			// Only network downloads write into the disk cache, so keys of the other kinds always
			// go through a task on a memory miss.
			if (diskCache == null || !diskCache.contains(url)) {
				bitmapDownloaderTask = new BitmapDownloaderTask(imageView, url, imageSizeScaleFactor, allowSampling, listener);

				// change the setImageBitmap to some placeholder and set color.
				// Load may not happen yet.
				// if we would not set anything, scrolling could
				// cause a task to be started twice.
				imageView.setImageBitmap(null);
				imageView.setTag(null);
				// The placeholder carries the task; a repeated call for this view (e.g. while
				// scrolling) finds it and returns instead of starting a second task.
				imageView.setImageDrawable(new DownloadedDrawable(bitmapDownloaderTask));

				// executeOnExecutor lets up to five loads run at once on this instance's pool.
				bitmapDownloaderTask.executeOnExecutor(parallelExecutor);
				Log.d(TAG, "Initiated downloading for: " + url);
				return;

			} else {
				
				try {
					// This decode of the cached file runs synchronously on the UI thread.
					bitmap = BitmapFactory.decodeFile(diskCache.getLocalFileName(url));
					if (bitmap != null) {
						Log.d(TAG, url + " was found in disk cache");
						memoryCache.put(url, bitmap);
					} else {
						diskCache.remove(url);
						// After removal the disk lookup is expected to miss, so the retry starts a
						// background task.
						download(url, imageView, imageSizeScaleFactor, allowSampling, listener);
						return;
					}
	 			} catch (OutOfMemoryError e) {
	 				Log.w(TAG, "OOM");
	 				// The tag is cleared so a later call for the same key tries again.
	 				imageView.setImageResource(R.drawable.gallery_missing_thumbnail);
	 				imageView.setTag(null);
	 				
	 				if (listener != null) {
	 					listener.onError(OnCompleteListener.Type.MEMORY_ERROR);
	 				}

	 				return;
	 			}
			}

		} else {	
			Log.d(TAG, url + " was found in memory cache");
		}

		// If the cached disk file fails to decode, it is removed and the url is loaded again in
		// the background.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (listener != null) {
				listener.onComplete();
			}
			// The tag is set last, after the listener has already been notified.
			imageView.setTag(getTagForUrl(url));
		}
	}
	
	private String getTagForUrl(String url) {
		// For example key "_F_a.jpg" gives "_F_a.jpg,0", and "_F_a.jpg,1" after one
		// clearLocalFileImageViewCaching call.
		return url + "," + imageViewTagPostfix;
	}

	@UiThread
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		// Returns null if the view shows any other drawable, or if the weak reference was cleared
		// or the task collected.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	@UiThread
	private static void clearBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				downloadedDrawable.clearBitmapDownloaderTask();
			}
		}
	}
	
	
	public void reduceMemory(int level) {
		Log.logMethodStart();
		// The level is ignored; the whole memory cache is dropped at any level.
		memoryCache.evictAll();
	}

	/**
	 * Placeholder color that weakly references its task, so a view holding this drawable does not
	 * keep a finished task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(DOWNLOAD_IN_PROGRESS_IMAGE_BG_COLOR);
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
		
		public void clearBitmapDownloaderTask() {
			bitmapDownloaderTaskReference.clear();
		}
	}	
	

	/**
	 * Exactly one field is set depending on the constructor: a bitmap on success, or an error type
	 * on failure.
	 */
	private static class Result {
		Bitmap bitmap;
		OnCompleteListener.Type errorType;

		public Result(Bitmap bitmap) {
			this.bitmap = bitmap;
		}
		
		public Result(OnCompleteListener.Type errorType) {
			this.errorType = errorType;
		}
	}

	/**
	 * Non-static so it can use the outer instance's caches, context and getTagForUrl.
	 */
	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Result> {
		private final WeakReference<ImageView> imageViewReference;
		private String url;
		/**
		 * View width read lazily in loadBitmapFromDisk; 0 means unknown and disables sampling.
		 */
		private int imageViewSize = 0;
		private float imageSizeScaleFactor = 1.0f;
		private boolean allowSampling = true;
		private OnCompleteListener onCompleteListener;
		
		public BitmapDownloaderTask(ImageView imageView, String url, float imageSizeScaleFactor, boolean allowSampling, OnCompleteListener onCompleteListener) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.url = url;
			this.imageSizeScaleFactor = imageSizeScaleFactor;
			this.allowSampling = allowSampling;
			this.onCompleteListener = onCompleteListener;
		}
		
		@Override
		protected Result doInBackground(Void... params) {
			Log.debugAssert(url != null);
			
			if (url == null) {
				// Release builds skip the debug assert, so a null key still yields UNKNOWN_ERROR
				// instead of a crash.
				return new Result(OnCompleteListener.Type.UNKNOWN_ERROR);
			}

			try {
				Bitmap bitmap = downloadAndCacheBitmap(url);

				if (bitmap == null) {
					// A null bitmap from any source, not only the network, is reported as
					// NETWORK_ERROR.
					return new Result(OnCompleteListener.Type.NETWORK_ERROR);
				}

				// The memory cache is filled in onPostExecute or onCancelled.
				return new Result(bitmap);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "error: ", e);
				HandledExceptionLoggerFactory.getInstance().logException(e);
				return new Result(OnCompleteListener.Type.MEMORY_ERROR);
			}
		}

		@Override
		protected void onCancelled(Result result) {
			if (result != null && result.bitmap != null) {
				// Caching here means a bitmap loaded by a superseded task is still found by the
				// next request for its key.
				memoryCache.put(url, result.bitmap);
			}
		}
		
		@Override
		protected void onPostExecute(Result result) {
			if (result.bitmap != null) {
				// The bitmap is cached before the view check, so it is kept even if the view was
				// collected or reused.
				memoryCache.put(url, result.bitmap);
			}

			ImageView imageView = imageViewReference.get();
			if (imageView == null) {
				return;
			}
			BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
			
			// Only the task still attached to the view may change it; a stale task whose view was
			// reused for another key changes nothing.
			if (this == bitmapDownloaderTask) { 
				if (result.bitmap == null) {
					// loading failed
					imageView.setImageResource(R.drawable.gallery_missing_thumbnail);
					imageView.setTag(null);
					if (onCompleteListener != null) {
						onCompleteListener.onError(result.errorType);
					}
				} else {
					imageView.setImageBitmap(result.bitmap);
					imageView.setTag(getTagForUrl(url));
					if (onCompleteListener != null) {
						onCompleteListener.onComplete();
					}

					// Invalidate the parent manually so it is redrawn.
					View parentView = (View) imageView.getParent();
					if (parentView != null) {
						parentView.invalidate();
					}
				}
				
				clearBitmapDownloaderTask(imageView);
			}
		}
		
		private Bitmap downloadAndCacheBitmap(String url) {
			if (url.toLowerCase(Locale.US).startsWith("http")) {
				return downloadFromNetwork(url);
			} else if (url.startsWith(VIDEO_PREFIX)) {
				return ThumbnailUtils.createVideoThumbnail(url.substring(VIDEO_PREFIX.length()), MediaStore.Images.Thumbnails.MINI_KIND);
			}else if (url.startsWith(FILE_PREFIX)) {
				return loadBitmapFromDisk(url.substring(FILE_PREFIX.length()));
			}else if (url.startsWith(RESOURCE_PREFIX)){
				return loadBitmapFromResources(url.substring(RESOURCE_PREFIX.length()));
			}else {
				long imageId = Long.parseLong(url);
				return getThumbnailFromMediaStore(imageId);
			}
		}

		private Bitmap loadBitmapFromResources(String resIdString) {
			BitmapFactory.Options options = null;
			if (imageSizeScaleFactor < 1) {
				options = new BitmapFactory.Options();
				// For example a factor of 0.3 gives 1/0.3 ≈ 3.33, rounded up to a sample size of
				// 4.
				options.inSampleSize = MathF.ceil(1.0f/imageSizeScaleFactor);
			}
			
			int resId = Integer.parseInt(resIdString);
			return BitmapFactory.decodeResource(context.getResources(), resId, options);
		}

		private Bitmap loadBitmapFromDisk(String fileName) {
			if (imageViewSize == 0) {
				// The width is read on the worker thread and cached in the task.
				imageViewSize = getImageViewSize();
			}
			if (imageViewSize != 0) {
				Point imageSize = BitmapHelper.getImageSize(fileName);
				int sampleSize = 1;
				if (imageSize.x > 0 && imageSize.y > 0 && allowSampling) {
					// Smaller image side divided by view width and by the factor, rounded up, at
					// least 1: a 4000x3000 image in a 500-pixel view gives 3000/500 = 6, or 12
					// with factor 0.5.
					sampleSize = Math.max(1, MathF.ceil((float) Math.min(imageSize.x, imageSize.y) / imageViewSize / imageSizeScaleFactor));
				}
				return BitmapHelper.loadImage(fileName, sampleSize, 1);
				
			} else {
				// Without a known view width the file is decoded at full size.
				return BitmapFactory.decodeFile(fileName);
			}
		}
		
		private int getImageViewSize() {
			ImageView imageView = imageViewReference.get();
			if (imageView == null) {
				return 0;
			}
			
			// Only the width is used as the target size; height is ignored.
			int res = imageView.getWidth();
			
			return res;
		}

		private Bitmap getThumbnailFromMediaStore(long id) {
			try {
				// Returns the small MICRO_KIND thumbnail; any exception is logged and becomes
				// null, which doInBackground reports as NETWORK_ERROR.
				return MediaStore.Images.Thumbnails.getThumbnail(
						context.getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);

			} catch (Exception e) {
				// log it and try to survive
				HandledExceptionLoggerFactory.getInstance().logException(e);
				return null;
			}
		}
		
		private Bitmap downloadFromNetwork(String urlString) {
			HttpURLConnection urlConnection = null;
			BufferedInputStream in = null;

			try {
				URL url = new URL(urlString);
				urlConnection = (HttpURLConnection) url.openConnection();				
				in = new BufferedInputStream(urlConnection.getInputStream());

				Bitmap bitmap;

				// The stream is written into the disk cache and then decoded from the cached file,
				// so the next request can hit the disk-cache branch in download.
				if (diskCache != null) {
					// Save all downloaded images to disk,
					// to save on bandwidth on the next download.
					diskCache.writeStreamToCache(in, urlString);
					bitmap = BitmapFactory.decodeFile(diskCache.getLocalFileName(urlString));
				} else {
					// Without a disk cache the image is decoded directly from the network stream.
					bitmap = BitmapFactory.decodeStream(in);
				}
				
				return bitmap;
				
			} catch (FileNotFoundException e) {
				// log and don't crash
				HandledExceptionLoggerFactory.getInstance().logException(e);
				if (diskCache != null) {
					// Actively delete the 0 byte file. Otherwise, a special check would be necessary to separate a 0 byte file as partial download from an empty result file.
					diskCache.remove(urlString);
				}

			} catch (OutOfMemoryError e) {
				// Rethrown so doInBackground reports MEMORY_ERROR instead of the generic Throwable
				// handler swallowing it.
				throw e;
			} catch (Throwable e) {
				if (diskCache != null) {
					// Actively delete the 0 byte file. Otherwise, a special check would be necessary to separate a 0 byte file as partial download from an empty result file.
					diskCache.remove(urlString);
				}
				Log.w(TAG, "Error while retrieving bitmap from " + urlString + ". Ecxception: " + e.toString());

			} finally {
				// Runs on every path, including failures, so the stream and connection are always
				// released.
				IoUtil.quietClose(in);
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			// Reached only after one of the exception handlers, giving the caller null.
			return null;
		}
	}
}
