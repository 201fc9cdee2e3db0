/*
 * Discards whole source chunks up to the trim point and cuts into the chunk that straddles it.
 * After that, chunks pass straight through.
 */
package com.ixneren.common.android.media;

/**
 * Trims the first given millis of the audio source. 
 */
public class TrimStartAudioSource implements AudioSource {
	private AudioSource source;
	private int trimDurationMs;
	private boolean isTrimDone = false;
	
	public TrimStartAudioSource(AudioSource source, int trimDurationMs) {
		this.source = source;
		this.trimDurationMs = trimDurationMs;
	}
	
	@Override
	public AudioSamples getSamples() {
		if (isTrimDone) {
			return source.getSamples();
		}
		
		// For example, 100 ms at 16000 Hz is 1600 samples. With 1024-sample chunks the first chunk
		// is dropped, 576 samples remain, and the second chunk returns its last 448.
		int trimSamples = trimDurationMs * SAMPLE_RATE / 1000;
		while (trimSamples >= 0) {
			AudioSamples samples = source.getSamples();
			// An empty chunk is returned as it is and leaves isTrimDone false, so the next call
			// counts the full trim again.
			if (samples.getLength() == 0) {
				return samples;
			} else if (trimSamples == 0) {
				isTrimDone = true;
				return samples;
			} else if (trimSamples == samples.getLength()) {
				isTrimDone = true;
				return source.getSamples();
			} else if (trimSamples < samples.getLength()) {
				short[] trimmedData = new short[samples.getLength() - trimSamples];
				isTrimDone = true;
				for (int i=0; i<trimmedData.length; i++) {
					trimmedData[i] = samples.samples[i + trimSamples];
				}
				return new AudioSamples(trimmedData, trimmedData.length);
			} else {
				trimSamples -= samples.getLength();
			}
		}
		
		// only reached with a negative trim duration
		return EMPTY_SAMPLES;
	}

	@Override
	public int getDuration() {
		// Trimming more than the source length reports 0.
		return Math.max(0, source.getDuration() - trimDurationMs);
	}

	@Override
	public boolean isEnded() {
		return source.isEnded();
	}

	@Override
	public void close() {
		source.close();
	}

}
