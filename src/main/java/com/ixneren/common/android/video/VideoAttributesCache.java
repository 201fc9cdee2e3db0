/*
 * Process-wide singleton that reads a video's width, height, rotation, duration and audio flag
 * through MediaMetadataRetriever and keeps them in a PersistentHashMap keyed by the path string,
 * saving the map after each new read. init must run before getInstance, and later init calls are
 * ignored even with another cache path. Every getter goes through extractAttributes, so the video
 * file is opened only for paths missing from the map. Read errors surface as IOException, while
 * the variants with a default or DontThrow return a fallback instead.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixneren.common.PersistentHashMap;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.Size;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Support reading and caching of video attributes.
 */
public class VideoAttributesCache {
	
	private static final String TAG = "VideoAttributesCache";

	private static final String KEY_WIDTH = "w";
	private static final String KEY_HEIGHT = "h";
	private static final String KEY_ROTATION = "r";
	private static final String KEY_DURATION = "d";
	private static final String KEY_HAS_AUDIO = "a";
	private static VideoAttributesCache instance = null;
	
	private Context context;
	/**
	 * Each path maps to a map with the keys w, h, r, d and a.
	 */
	private PersistentHashMap<String, Map<String, Object>> cache;
	
	private VideoAttributesCache(Context context) {
		this.context = context;
	}

	public static synchronized void init(Context context, String cacheFilePath) {
		if (instance != null) {
			return;
		}
		
		instance = new VideoAttributesCache(context);
		instance.cache = new PersistentHashMap<String, Map<String, Object>>(cacheFilePath);
		// Entries saved in earlier runs are loaded, so known videos are not opened again.
		instance.cache.load();
	}
	
	public static VideoAttributesCache getInstance() {
		if (instance == null) {
			// Calling before init fails fast instead of returning null.
			throw new IllegalStateException("Must call init before getting instance.");
		}
		return instance;
	}
	
	public synchronized float getWidthToHeightRatio(String videoFilePath, float defaultRatio) {
		try {
			return getWidthToHeightRatio(videoFilePath);
		} catch (IOException ioe) {
			Log.e(TAG, "error getting ratio: " + videoFilePath, ioe);
			return defaultRatio;
		}
	}

	public synchronized float getWidthToHeightRatio(String videoFilePath) throws IOException {
		Map<String, Object> attribs = extractAttributes(videoFilePath);
		
		// Width and height are already swapped for rotated videos, so a 1920x1080 clip with
		// rotation 90 gives 1080 / 1920 = 0.5625.
		float widthToHeightRatio = (float) ((Integer)attribs.get(KEY_WIDTH)) / (Integer)attribs.get(KEY_HEIGHT);

		return widthToHeightRatio;
	}
	
	public synchronized Size getWidthAndHeight(String videoFilePath) throws IOException {
		Map<String, Object> attribs = extractAttributes(videoFilePath);
		return new Size((Integer)attribs.get(KEY_WIDTH), (Integer)attribs.get(KEY_HEIGHT));
	}
	
	public synchronized int getRotation(String videoFilePath) throws IOException {
		Map<String, Object> attribs = extractAttributes(videoFilePath);
		return (Integer)attribs.get(KEY_ROTATION);
	}
	
	public synchronized boolean hasAudio(String videoFilePath) throws IOException {
		Map<String, Object> attribs = extractAttributes(videoFilePath);
		Object value = attribs.get(KEY_HAS_AUDIO);
		// An entry without the audio flag is dropped, so the following read fills in and saves
		// every key.
		if (value == null) {
			// we aren't storing full data, get it now
			cache.remove(videoFilePath);
			attribs = extractAttributes(videoFilePath);
			value = attribs.get(KEY_HAS_AUDIO);
		}
		return (Boolean) value;
	}
	
	public synchronized int getRotationDontThrow(String videoFilePath) {
		try {
			return getRotation(videoFilePath);
		} catch (IOException ioe) {
			Log.e(TAG, "error getting rotation: " + videoFilePath, ioe);
			return 0;
		}
	}
	
	public synchronized long getDurationMS(String videoFilePath) throws IOException {
		Map<String, Object> attribs = extractAttributes(videoFilePath);
		// The duration is in milliseconds, as parsed from METADATA_KEY_DURATION.
		return (Long)attribs.get(KEY_DURATION);
	}
	
	private synchronized Map<String, Object> readAttributesFromFile(String videoFilePath) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			Uri uri = Uri.parse(videoFilePath);
			retriever.setDataSource(context, uri);
			
			// Missing metadata gives null, which parseInt rejects with NumberFormatException; the
			// catch below turns it into IOException.
			int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			int rotation = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			// The presence of the audio key, not its value, sets the flag.
			boolean hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO) != null;

			Map<String, Object> attribs = new HashMap<String, Object>();
			// rotation % 180 == 90 matches 90 and 270, so the stored size is in display
			// orientation.
			if ((rotation % 180 == 90)) {
				// swap width and height 
				int t = width;
				width = height;
				height = t;
			}
			attribs.put(KEY_WIDTH, width);
			attribs.put(KEY_HEIGHT, height);
			attribs.put(KEY_ROTATION, rotation);
			attribs.put(KEY_DURATION, duration);
			attribs.put(KEY_HAS_AUDIO, hasAudio);

			cache.put(videoFilePath, attribs);
			cache.save();
			
			return attribs;

		} catch (Throwable t) {
			// Catching Throwable turns any retriever or parse error into IOException, with the
			// original as its cause.
			throw new IOException("Failed to read video file at : " + videoFilePath, t);
		} finally {
			retriever.release();
		}
	}

	private Map<String, Object> extractAttributes(String videoFilePath) throws IOException {
		// Not synchronized itself, but reached only from synchronized methods.
		Map<String, Object> attribs = cache.getValue(videoFilePath);
		if (attribs == null) {
			attribs = readAttributesFromFile(videoFilePath);
		}
		return attribs;
	}
}
