/*
 * Robolectric shadow of AudioTrack that appends every short-array write made while the track is in
 * the playing state to one static buffer, which tests drain with take(). Both the writing path and
 * take() lock on the class, so take() never sees half a write.
 */
package com.ixneren.common.android.media;

import android.media.AudioTrack;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/** Audio track shadow that keeps the short samples written while the track is playing. */
@Implements(AudioTrack.class)
public class PlayedAudio extends ShadowAudioTrack {
	/**
	 * Static, so one buffer collects the writes of every AudioTrack; it starts empty, and take()
	 * sets it back to empty.
	 */
	static short[] played = new short[0];
	@RealObject
	AudioTrack track;

	public static synchronized short[] take() {
		short[] s = played;
		played = new short[0];
		return s;
	}

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			synchronized (PlayedAudio.class) {
				int n = played.length;
				// Each write copies the whole buffer into a larger array.
				played = Arrays.copyOf(played, n + size);
				System.arraycopy(data, offset, played, n, size);
			}
		}
		// Reports all samples as written, whether or not they were kept.
		return size;
	}
}
