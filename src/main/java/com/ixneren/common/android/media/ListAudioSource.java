/*
 * Plays several sources one after another. getSamples reads from the current source and moves to
 * the next only when that source returns an empty block and reports itself ended. The last
 * source's blocks are always returned as they come. At least one source is required, because
 * getSamples indexes the list directly.
 */
package com.ixneren.common.android.media;

import java.util.ArrayList;
import java.util.List;

public class ListAudioSource implements AudioSource {

	private ArrayList<AudioSource> sources =  new ArrayList<AudioSource>();
	private int currentSourceIndex = 0;

	public ListAudioSource(List<AudioSource> sourcesList) {
		sources.addAll(sourcesList);
	}

	@Override
	public AudioSamples getSamples() {
		while (true) {
			AudioSource source = sources.get(currentSourceIndex);
			AudioSamples samples = source.getSamples();
			int sampleLength = samples.getLength();
			// An empty block from a source that has not ended is passed through unchanged, so the
			// caller sees a gap instead of an early switch.
			if (sampleLength > 0 || currentSourceIndex == sources.size() - 1) {
				return samples;
			} else if (source.isEnded()) {
				currentSourceIndex++;
			} else {
				return samples;
			}
		}
	}

	@Override
	public int getDuration() {
		int duration = 0;
		for (AudioSource source : sources) {
			duration += source.getDuration();
		}
		return duration;
	}

	@Override
	public boolean isEnded() {
		// Ended only once the last source is current and reports ended.
		return currentSourceIndex == sources.size() - 1 && sources.get(currentSourceIndex).isEnded();
	}

	@Override
	public void close() {
		for (AudioSource source : sources) {
			source.close();
		}
	}

}
