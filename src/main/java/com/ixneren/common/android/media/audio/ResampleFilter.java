/*
 * Changes the sample rate of interleaved audio by changeRatio, the target rate over the source
 * rate, and keeps channel count and duration. Ratio 1 passes buffers through. Ratios 4 and 2
 * expand each frame into that many frames by blending the channel's previous value into the
 * current one, and lastValues carries that previous value across buffers. Any other ratio
 * interpolates linearly within the buffer alone.
 */
package com.ixneren.common.android.media.audio;

import com.ixneren.common.math.MathF;

/**
 * Resizes an AudioDataSource (by adjusting sample rate).
 */
public class ResampleFilter extends Filter {
  private float changeRatio;
  /**
   * Last sample seen per channel, starting at zero, so the first frame of each buffer can blend
   * with the end of the buffer before.
   */
  private int [] lastValues;

  public ResampleFilter(AudioDataSource sourceAudioDataSource, int targetSampleRate) {
    super(sourceAudioDataSource, targetSampleRate,
        sourceAudioDataSource.getChannelCount(), sourceAudioDataSource.getDurationUs());
    changeRatio = ((float)targetSampleRate) / sourceAudioDataSource.getSampleRate();
    passThrough = (changeRatio == 1);
    lastValues = new int[sourceAudioDataSource.getChannelCount()];
  }

  /**
   * Field initializers run before the constructor body, so the passThrough value set in the
   * constructor is not reset by this line.
   */
  private boolean passThrough = false;

  @Override
  public void applyFilter(long timeUs, short[] samples, int numSamples, SamplesProcessor targetProcessor) {
    if (samples == null || numSamples == 0 || passThrough) {
      // end of stream or pass through
      targetProcessor.addSamples(timeUs, samples, numSamples);
      return;
    }

    // Output length is the input length times the ratio, rounded up to whole frames.
    int resampledBufferSize = MathF.ceil(numSamples / getChannelCount() * changeRatio) * getChannelCount();
    // Example: 1000 stereo shorts at ratio 0.5 are 500 frames, times 0.5 gives 250 frames, which
    // is 500 shorts.
    short[] resampledBuffer = new short[resampledBufferSize];
    if (changeRatio == 4) {
      int numberOfChannels = getChannelCount();

      for (int i = 0, j = 0; i < numSamples; i++) {
        short val = samples[i];
        int channel = i % numberOfChannels;
        int lastVal = lastValues[channel];
        lastValues[channel] = val;
        // Input frame f maps to output frames 4f to 4f+3: three quarter-step blends from lastVal
        // toward val, then val itself. With lastVal 0 and val 400 this gives 100, 200, 300, 400.
        j = (i / numberOfChannels) * 4;

        if (changeRatio == 4) {
          resampledBuffer[j++ * numberOfChannels + channel] = (short) ((lastVal * 3 + val) / 4);
          resampledBuffer[j++ * numberOfChannels + channel] = (short) ((val + lastVal) / 2);
          resampledBuffer[j++ * numberOfChannels + channel] = (short) ((val * 3 + lastVal) / 4);
        } else if (changeRatio == 2) {
          resampledBuffer[j++] = (short) ((val + lastVal) / 2);
        }
        resampledBuffer[j++ * numberOfChannels + channel] = (short) val;
      }

    } else if (changeRatio == 2) {
      int numberOfChannels = getChannelCount();

      for (int i = 0, j = 0; i < numSamples; i++) {
        short val = samples[i];
        int channel = i % numberOfChannels;
        int lastVal = lastValues[channel];
        lastValues[channel] = val;
        // Input frame f maps to output frames 2f and 2f+1: the midpoint of lastVal and val, then
        // val. With lastVal 100 and val 300 this gives 200, 300.
        j = (i / numberOfChannels) * 2;

        if (changeRatio == 4) {
          resampledBuffer[j++] = (short) ((lastVal * 3 + val) / 4);
          resampledBuffer[j++] = (short) ((val + lastVal) / 2);
          resampledBuffer[j++] = (short) ((val * 3 + lastVal) / 4);
        } else if (changeRatio == 2) {
          resampledBuffer[j++ * numberOfChannels + channel] = (short) ((val + lastVal) / 2);
        }
        resampledBuffer[j++ * numberOfChannels + channel] = (short) val;
      }
    } else {

      // Other ratios interpolate linearly per channel at frame i / changeRatio within this buffer;
      // the upper neighbour is clamped to the last value. Ratio 0.5 at output frame 3 reads frame 6.
      int numberOfChannels = getChannelCount();
      for (int i = 0; i < resampledBufferSize; i++) {
        int channel = i % numberOfChannels;
        float theoreticalIndex = (i / numberOfChannels) / changeRatio;
        int index = (int) theoreticalIndex;
        theoreticalIndex = theoreticalIndex - index;
        index = index * numberOfChannels + channel;
        int index2 = index + numberOfChannels;
        if (index2 >= numSamples) {
          index2 = index;
        }
        // The fractional part weights the step toward the next frame of the same channel.
        int value = (int) (samples[index] + theoreticalIndex * (samples[index2] - samples[index]));
        resampledBuffer[i] = (short) value;

      }
    }

    targetProcessor.addSamples(timeUs, resampledBuffer, resampledBuffer.length);
  }

}
