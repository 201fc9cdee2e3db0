/*
 * Zeroes each block in place: the wrapped source's own array is overwritten and returned, while
 * length, duration and end state pass through unchanged.
 */
package com.ixneren.common.android.media;

/**
 * Mutes the samples of the given audio source.
 */
public class MuteAudioSource implements AudioSource {
	
	private AudioSource source;
	
	public MuteAudioSource(AudioSource source) {
		this.source = source;
	}
	
	@Override
	public AudioSamples getSamples() {
		AudioSamples samples = source.getSamples();
		int sampleLength = samples.length;
		for (int i=0; i<sampleLength; ++i) {
			samples.samples[i] = 0;
		}
		return samples;
	}

	@Override
	public int getDuration() {
		return source.getDuration();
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
