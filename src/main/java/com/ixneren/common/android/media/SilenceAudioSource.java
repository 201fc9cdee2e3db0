/*
 * Produces zero-valued samples in chunks of at most 1024 from one shared, never-written array,
 * counting down a total set from the duration. For example, 500 ms at 16000 Hz gives 8000 samples:
 * seven chunks of 1024, one of 832, then empty chunks.
 */
package com.ixneren.common.android.media;

/**
 * Emits silence of the given duration.
 *
 */
public class SilenceAudioSource implements AudioSource {
	public static final int SAMPLE_RATE = PcmAudioFile.getSampleRate();

	private static int MAX_SAMPLES = 1024;
	private static final short[] SILENT_SAMPLES  = new short[MAX_SAMPLES];

	int durationMs = 0;
	int remainingValues = 0;
	private AudioSamples samples = new AudioSamples(SILENT_SAMPLES);
	
	public SilenceAudioSource(int durationMs) {
		this.durationMs = durationMs;
		this.remainingValues = durationMs * PcmAudioFile.getSampleRate() / 1000;
	}
	
	@Override
	public AudioSamples getSamples() {
		if (remainingValues >= MAX_SAMPLES) {
			samples.setLength(MAX_SAMPLES);
			remainingValues -= MAX_SAMPLES;
		} else {
			samples.setLength(remainingValues);
			remainingValues = 0;
		}
		return samples;
	}

	@Override
	public int getDuration() {
		return durationMs;
	}

	@Override
	public boolean isEnded() {
		return remainingValues <= 0;
	}

	@Override
	public void close() {
		remainingValues = 0;
	}
}
