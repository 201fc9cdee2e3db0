package com.ixneren.common.android;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.io.IOException;

/**
 * A helper class for dealing with audio files
 *
 */
public class AudioUtil {
	/**
	 * Returns audio file duration (in milliseconds) using Android's metadata APIs
	 */
	public static int getAudioFileDurationMillis(Context context, String filePath) throws IOException {
		try {
			Uri uri = Uri.parse(filePath);
			Log.debugAssert(uri != null, "[" + filePath + "] yields a null uri");
			MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
			try {
				mediaMetadataRetriever.setDataSource(context, uri);
				// extractMetadata returns null when no duration is known; parseInt then throws, and
				// the catch rethrows that as an IOException like any other failure.
				return Integer.parseInt(mediaMetadataRetriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			} finally {
				mediaMetadataRetriever.release();
			}
		} catch (Throwable e) {
			throw new IOException(e);
		}
	}
}
