/*
 * Converts the sample rate only when one rate is a whole multiple of the other. Upward, it repeats
 * each sample extendFactor times; downward, it keeps every shrinkFactor-th sample. For any other
 * pair of rates both factors stay zero and chunks pass through unchanged. Output goes into one
 * buffer that is kept across calls and only ever grows.
 */
package com.ixneren.common.android.media;

/**
 * Resamples the audio to the given sound rate. Currently only upsampling or full sample removal (i.e. 32000Hz->48000Hz or 8000Hz->4000Hz) works (and is perfomed).
 *
 */
public class ResampleAudioSource implements AudioSource {

	private AudioSource source;
	private int shrinkFactor = 0;
	private int extendFactor = 0;
	private short[] buffer = new short[4096];
	
	public ResampleAudioSource(AudioSource source, int currentSampleRate, int newSampleRate) {
		this.source = source;
				
		// For example, 48000 to 16000 gives shrinkFactor 3, 16000 to 48000 gives extendFactor 3,
		// and 44100 to 48000 sets neither, because the ratio is not whole.
		if (currentSampleRate > newSampleRate) {
			float f = (float)currentSampleRate / (float) newSampleRate;
			if (f == (int)f) {
				shrinkFactor = (int) f;
			}			
		} else if (currentSampleRate < newSampleRate) {
			float f = (float)newSampleRate / (float) currentSampleRate;
			if (f == (int)f) {
				extendFactor = (int) f;
			}			
		}
	}


	public ResampleAudioSource(AudioSource source, int newSampleRate) {
		this(source, PcmAudioFile.getSampleRate(), newSampleRate);
	}


	@Override
	public AudioSamples getSamples() {
		AudioSamples samples = source.getSamples();
		
		if (shrinkFactor == 0  && extendFactor == 0) {
			return samples;
		}
		
		if (samples.getLength() == 0) {
			return samples;
		}
		
		int bufferLength = 0;
		if (shrinkFactor > 0) {
			// Integer division drops the tail: 1001 samples with factor 2 give 500, taken from
			// indices 0, 2, ..., 998.
			bufferLength = samples.getLength() / shrinkFactor;
		} else {
			bufferLength = samples.getLength() * extendFactor;
		}
		if (bufferLength > buffer.length) {
			buffer = new short[bufferLength];
		}
		
		short[] data = samples.getSamples();
		int j=0;
		if (extendFactor > 0) {
			for (int i=0; i<samples.getLength(); i++) {
				short x = data[i];
				for (int k=0; k<extendFactor; k++) {
					buffer[j++] = x;
				}
			}			
		} else {
			for (int i=0; j<bufferLength; i+= shrinkFactor, j++) {
				short x = data[i];
				buffer[j] = x;
			} 
		}
		// The new object wraps the shared buffer, so the next call overwrites its data.
		return new AudioSamples(buffer, bufferLength);
	}

	@Override
	public int getDuration() {
		int origDuration = source.getDuration();
		int newDuration = origDuration;
		if (shrinkFactor > 0) {
			newDuration /= shrinkFactor;
		} else if (extendFactor > 0) {
			newDuration *= extendFactor;			
		}
		return newDuration;
	}

	@Override
	public void close() {
		source.close();
	}

	@Override
	public boolean isEnded() {
		return source.isEnded();
	}

}
