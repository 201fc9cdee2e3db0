/*
 * Plays a source loopTimes times. The first pass is read live and a copy of each non-empty block
 * is recorded; later passes replay the recorded blocks. loopCounter counts finished passes and
 * loopSamplesPosition is the next recorded block to return. A loopTimes of 1 or less still plays
 * the first pass once.
 */
package com.ixneren.common.android.media;

import java.util.ArrayList;

public class LoopAudioSource implements AudioSource {

	private AudioSource source;
	private int loopCounter = 0;
	private int loopTimes;

	private ArrayList<AudioSamples> sourceSamples = new ArrayList<AudioSamples>();
	private int loopSamplesPosition;

	private boolean isEnded = false;

	public LoopAudioSource(AudioSource source, int loopTimes) {
		this.source = source;
		this.loopTimes = loopTimes;
	}

	@Override
	public AudioSamples getSamples() {
		if (loopCounter == 0) {
			AudioSamples samples = source.getSamples();

			int sampleLength = samples.getLength();
			if (sampleLength > 0) {
				// Copies the block because the source may reuse its array.
				short[] copiedData = new short[sampleLength];
				System.arraycopy(samples.getSamples(), 0, copiedData, 0, sampleLength);
				AudioSamples copiedSamples = new AudioSamples(copiedData, sampleLength);
				sourceSamples.add(copiedSamples);

				return samples;
			} else if (source.isEnded()) {
				loopCounter++;

				// Example: loopTimes 3 with 5 recorded blocks yields 5 live blocks, then blocks
				// 0..4 twice, then EMPTY_SAMPLES, for 15 blocks in all.
				if (sourceSamples.isEmpty() || loopTimes == 1) {
					isEnded = true;
					return EMPTY_SAMPLES;
				}

				// Block 0 is returned here, so replay continues from block 1.
				loopSamplesPosition = 1;
				return sourceSamples.get(0);
			} else {
				return samples;
			}
		}

		if (sourceSamples.isEmpty() || loopCounter >= loopTimes) {
			isEnded = true;
			return EMPTY_SAMPLES;
		}

		if (loopSamplesPosition >= sourceSamples.size()) {
			loopCounter++;
			if (loopCounter >= loopTimes) {
				isEnded = true;
				return EMPTY_SAMPLES;
			}

			loopSamplesPosition = 1;
			return sourceSamples.get(0);
		}

		return sourceSamples.get(loopSamplesPosition++);
	}

	@Override
	public int getDuration() {
		// Assumes each pass lasts the source's full duration.
		return source.getDuration() * loopTimes;
	}

	@Override
	public boolean isEnded() {
		return isEnded;
	}

	@Override
	public void close() {
		source.close();
	}

}
