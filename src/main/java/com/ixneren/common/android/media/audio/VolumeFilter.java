/*
 * Scales samples in place by a volume that changes over time, given as marks of time and volume.
 * setVolume keeps the marks sorted by time. applyFilter finds the marks around each buffer's
 * start, interpolates linearly between them for each frame, moves on to later marks as sample
 * times pass them, and forwards the same array. Before the first mark the volume ramps from 1 at
 * time 0, and after the last mark it holds that mark's volume.
 */
package com.ixneren.common.android.media.audio;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;

/**
 * Adjusts the volume of an AudioDataSource.
 */
public class VolumeFilter extends Filter {


  private static class IntermediateVolume {
    public IntermediateVolume(long timeUs, float volume) {
      this.timeUs = timeUs;
      this.volume = volume;
    }

    private long timeUs;
    private float volume;
  }
  /**
   * Marks in ascending time order, at most one per time, as setVolume keeps them.
   */
  private List<IntermediateVolume> intermediates = new ArrayList<IntermediateVolume>();

  public VolumeFilter(AudioDataSource sourceAudioDataSource) {
    super(sourceAudioDataSource);
  }

  @Override
  public void applyFilter(
                          long startTimeUs, short[] samples, int numSamples, SamplesProcessor targetProcessor) {

    // linear interpolation of volume between the given points.

    int nextVolumeMarker = 0;
    // Before any mark, the left end is an implied volume of 1 at time 0.
    long leftVolumeTimeUs = 0;
    float leftVolume = 1;
    long rightVolumeTimeUs = Long.MAX_VALUE;
    float rightVolume;

    // find 2 volume marks around our startTime.
    for (; nextVolumeMarker < intermediates.size(); nextVolumeMarker++) {
      IntermediateVolume currentTempo = intermediates.get(nextVolumeMarker);
      if (currentTempo.timeUs > startTimeUs) {
        break;
      }
      leftVolumeTimeUs = currentTempo.timeUs;
      leftVolume = currentTempo.volume;
    }

    // If no mark lies after the start, the last volume holds and the right time stays at
    // Long.MAX_VALUE.
    if (nextVolumeMarker < intermediates.size()) {
      IntermediateVolume next = intermediates.get(nextVolumeMarker);
      rightVolumeTimeUs = next.timeUs;
      rightVolume = next.volume;
    } else {
      rightVolume = leftVolume;
    }

    float sampleTimeUsDelta = (float) getSingleSampleTimeUs();

    for (int i = 0; i < numSamples; i ++) {
      // Each sample's time is startTimeUs plus its frame's sample durations, truncated to int.
      long timeUs = startTimeUs + (int)(i / getChannelCount() * sampleTimeUsDelta);
      float currentVolume;
      // Equal end volumes skip interpolation. With marks (0, 1) and (1000000, 0), a sample at
      // 500000 us gets volume 0.5, so 1000 becomes 500.
      if (leftVolume == rightVolume) {
        currentVolume = leftVolume;
      } else {
        currentVolume = Range2F.remap(leftVolumeTimeUs, rightVolumeTimeUs, timeUs, leftVolume, rightVolume);
      }

      // Volumes above 1 can push the product past the short range, so it is clamped: 20000 at
      // volume 2 gives 32767.
      if (currentVolume <= 1) {
        samples[i] = (short) (samples[i] * currentVolume);
      } else {
        samples[i] = (short) Range2F.limit((int) (samples[i] * currentVolume), Short.MIN_VALUE, Short.MAX_VALUE);
      }

      // Once a sample reaches the right mark, the next pair is loaded so one buffer can cross
      // marks; at most one mark is passed per sample.
      if (timeUs >= rightVolumeTimeUs) {
        // advance to next volume mark
        nextVolumeMarker++;
        if (nextVolumeMarker < intermediates.size()) {
          IntermediateVolume next = intermediates.get(nextVolumeMarker);
          leftVolumeTimeUs = rightVolumeTimeUs;
          leftVolume = rightVolume;
          rightVolumeTimeUs = next.timeUs;
          rightVolume = next.volume;
        } else {
          leftVolume = rightVolume;
          leftVolumeTimeUs = rightVolumeTimeUs;
          rightVolumeTimeUs = Long.MAX_VALUE;
        }
      }
    }

    // The modified input array is forwarded with the buffer's start time.
    targetProcessor.addSamples(startTimeUs, samples, numSamples);
  }

  public void setVolume(long timeUs, float volume) {
    IntermediateVolume newVolume = new IntermediateVolume(timeUs, volume);

    boolean inserted = false;
    // A linear scan finds the first mark at or after timeUs. An equal time overwrites that mark's
    // volume, a later mark gets the new one inserted before it, and if there is none the new mark
    // is appended.
    for (int i = 0; i < intermediates.size(); i++) {
      IntermediateVolume current = intermediates.get(i);
      if (timeUs > current.timeUs) {
        // need to go further
      } else if (timeUs == current.timeUs) {
        // replace
        current.volume = volume;
        inserted = true;
        break;
      } else {
        // need to insert between here and prev
        intermediates.add(i, new IntermediateVolume(timeUs, volume));
        inserted = true;
        break;
      }
    }

    if (!inserted) {
      // append
      intermediates.add(new IntermediateVolume(timeUs, volume));
    }
  }

  public String debugGetVolumes() {
    // Lists the marks in time order as "time:volume; ", for example "0:1.0; 1000000:0.0; ".
    String out = "";
    for (int i = 0; i < intermediates.size(); i++) {
      IntermediateVolume currentVolume = intermediates.get(i);
      out += currentVolume.timeUs + ":" + currentVolume.volume + "; ";
    }

    return out;
  }
}
