/*
 * Mixes a main audio track with added tracks that start at given times, and produces one stream at
 * the main track's sample rate and channel count. The main track and each added track push buffers
 * into their own pending queues. Every push calls processSamples, which runs under the object lock
 * and sends mixed chunks to the target processor as soon as the main track and every overlapping
 * track have data. The timeline is split at the start and end sample indices of the added tracks,
 * and the set of tracks mixed in is recomputed for each section.
 */
package com.ixneren.common.android.media.audio;

import com.ixneren.common.math.Range2F;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Merges multiple AudioDataSources.
 */
public class MergedAudioDataSource extends AudioDataSource {

  private AudioDataSource mainTrack;
  private BlockingSamplesQueue mainTrackPendingQueue = new BlockingSamplesQueue();
  private SamplesBuffer mainTrackNextSamples;
  private List<MergedTrack> mergedTracks = new ArrayList<MergedTrack>();
  private List<MergedTrack> activeTracks = new ArrayList<MergedTrack>();
  /**
   * Interleaved shorts emitted so far, counted across all channels; it drives both the output
   * timestamp and which section is current.
   */
  private int countMainSamplesWritten = 0;
  /**
   * Sorted sample indices where the set of overlapping tracks can change; the TreeSet keeps them
   * ordered and drops duplicates, which the section search in processSamples relies on.
   */
  private Set<Integer> sectionCutPointsSampleNumber = new TreeSet<Integer>();

  public MergedAudioDataSource(
                               AudioDataSource mainTrack) {
    super(mainTrack.getSampleRate(), mainTrack.getChannelCount(), mainTrack.getDurationUs());
    this.mainTrack = mainTrack;
    // From here on, main track buffers arrive through addSamples below.
    mainTrack.setTargetSamplesProcessor(this);
    addRequiredAudioCreators(mainTrack);

    // Cut point 0 makes the first section start at the beginning of the stream.
    sectionCutPointsSampleNumber.add(0);
  }

  public void addTrack(AudioDataSource audioDataSource, long startTimeUs) {
    AudioDataSource dataSource = audioDataSource;
    // Added tracks are wrapped in filters to match the main track's rate and then its channel
    // count, so mixing can add samples index by index.
    if (dataSource.getSampleRate() != mainTrack.getSampleRate()) {
      dataSource = new ResampleFilter(dataSource, mainTrack.getSampleRate());
    }

    if (dataSource.getChannelCount() != mainTrack.getChannelCount()) {
      // Only mono-to-stereo and stereo-to-mono are handled; any other mismatch throws.
      if (dataSource.getChannelCount() == 1 && mainTrack.getChannelCount() == 2) {
        dataSource = new StereoFilter(dataSource);
      } else if (dataSource.getChannelCount() == 2 && mainTrack.getChannelCount() == 1) {
        dataSource = new MonoFilter(dataSource);
      } else {
        throw new IllegalStateException("Can not match number of tracks " + mainTrack.getChannelCount() + " " + dataSource.getChannelCount());
      }
    }

    MergedTrack mergedTrack = new MergedTrack(dataSource, startTimeUs);
    mergedTracks.add(mergedTrack);
    addRequiredAudioCreators(dataSource, startTimeUs);

    // A track's start and end become cut points, so no mixed chunk spans a point where this track
    // enters or leaves. Example: a 2 s track added at 1 s, in 44100 Hz stereo, adds 88200 and
    // 264600.
    sectionCutPointsSampleNumber.add(mergedTrack.startSampleCount);
    sectionCutPointsSampleNumber.add(mergedTrack.endSampleCount);
  }

  @Override
  public void addSamples(long timeUs, short[] samples, int numSamples) {
    // A null array or a zero count is the end-of-stream signal and is queued as the marker; any
    // other buffer is copied into a SamplesBuffer.
    if (samples == null || numSamples == 0) {
      mainTrackPendingQueue.addLast(SamplesBuffer.END_OF_STREAM_MARKER);
    } else {
      mainTrackPendingQueue.addLast(new SamplesBuffer(samples, numSamples));
    }
    processSamples();
  }

  private void processSamples() {
    // Both the main track and every added track call this from their callbacks, so the lock allows
    // one mixing pass at a time over the shared queues, buffers and counters.
    synchronized (this) {
      SamplesProcessor samplesProcessor = getTargetSamplesProcessor();
      // Without a target nothing is consumed, and queued buffers wait for a later call.
      if (samplesProcessor == null) {
        return;
      }

      while (!mainTrackPendingQueue.isEmpty()) {
        // Dividing the interleaved count by channels and then by rate gives microseconds; 96000
        // shorts of 48000 Hz stereo is 1,000,000 us.
        long timeUs = countMainSamplesWritten * 1000000L / getChannelCount() / getSampleRate();
        // A new main buffer is taken only once the current one is used up, so a partly mixed
        // buffer resumes where it stopped.
        if (mainTrackNextSamples == null || mainTrackNextSamples.getNumberOfRemainingSamples() == 0) {
          mainTrackNextSamples = mainTrackPendingQueue.getFirst();
        }

        short[] mainSamples = mainTrackNextSamples.getSamples();
        // The end marker has no array, so the end is forwarded as a null buffer and mixing stops.
        if (mainSamples == null) {
          // mark end
          samplesProcessor.addSamples(timeUs, null, 0);
          break;
        }

        int sectionStartSampleCount = 0;
        int sectionEndSampleCount = Integer.MAX_VALUE;
        // Finds the section that holds the current position: the largest cut point not above it
        // and the first one above it. With cut points {0, 88200, 264600} and 100000 written, the
        // section runs from 88200 to 264600; past the last cut point the end stays
        // Integer.MAX_VALUE.
        for (int p: sectionCutPointsSampleNumber) {
          if (p > countMainSamplesWritten) {
            sectionEndSampleCount = p;
            break;
          }
          sectionStartSampleCount = p;
        }

        activeTracks.clear();
        for (MergedTrack mergedTrack : mergedTracks) {
          int trackSectionStartSampleCount = Math.max(sectionStartSampleCount, mergedTrack.startSampleCount);
          int trackSectionEndSampleCount = Math.min(sectionEndSampleCount, mergedTrack.endSampleCount);
          int trackSectionSize = trackSectionEndSampleCount - trackSectionStartSampleCount;
          // A track counts as active only if it overlaps the section by more than two samples.
          if (trackSectionSize > 2) {
            activeTracks.add(mergedTrack);
          }
        }

        int maxUseSize = mainTrackNextSamples.getNumberOfRemainingSamples();
        boolean allReady = true;
        // If any active track that has not ended has no buffer yet, mixing waits; that track's own
        // callback calls processSamples again when data arrives. Ended tracks simply add nothing.
        for (MergedTrack mergedTrack : activeTracks) {
          if (mergedTrack.getNextSamplesBuffer() == null) {
            if (!mergedTrack.isEnded) {
              allReady = false;
            }
          }
        }

        if (!allReady) {
          break;
        }

        // The chunk is the smallest remaining length among the main buffer and the active buffers,
        // so every offset s below lies inside each array.
        for (MergedTrack mergedTrack : activeTracks) {
          SamplesBuffer trackNextSamplesBuffer = mergedTrack.getNextSamplesBuffer();
          if (trackNextSamplesBuffer != null) {
            maxUseSize = Math.min(maxUseSize, trackNextSamplesBuffer.getNumberOfRemainingSamples());
          }
        }

        // Caps the chunk at the next cut point, so the active set is recomputed there.
        maxUseSize = Math.min(maxUseSize, sectionEndSampleCount - countMainSamplesWritten);

        if (maxUseSize > 0) {
          short[] mixedValues = new short[maxUseSize];
          for (int s = 0; s < mixedValues.length; s++) {
            int value = mainTrackNextSamples.getSamples()[mainTrackNextSamples.getStartPosition() + s];
            for (MergedTrack mergedTrack : activeTracks) {
              SamplesBuffer trackNextSamplesBuffer = mergedTrack.getNextSamplesBuffer();
              if (trackNextSamplesBuffer != null) {
                int trackValue = trackNextSamplesBuffer.getSamples()[trackNextSamplesBuffer.getStartPosition() + s];
                value += trackValue;
              }
            }

            // The int sum is clamped to the short range before narrowing, so 30000 + 10000 gives
            // 32767 instead of wrapping.
            int shortMixedValue = (short) Range2F.limit(value, Short.MIN_VALUE, Short.MAX_VALUE);
            mixedValues[s] = (short)shortMixedValue;
          }

          // skip and write
          mainTrackNextSamples.skip(maxUseSize);
          // Every active buffer advances by the same amount as the main buffer, which keeps them
          // aligned sample for sample.
          for (MergedTrack mergedTrack : activeTracks) {
            SamplesBuffer trackNextSamplesBuffer = mergedTrack.getNextSamplesBuffer();
            if (trackNextSamplesBuffer != null) {
              trackNextSamplesBuffer.skip(maxUseSize);
            }
          }

          samplesProcessor.addSamples(timeUs, mixedValues, mixedValues.length);
          // Advancing the count moves the next timestamp and may cross into the next section.
          countMainSamplesWritten += mixedValues.length;
        }
      }

    }
  }

  /**
   * Holds one added track's queue, its current buffer and its span in interleaved sample indices
   * of the merged stream.
   */
  class MergedTrack {
    private BlockingSamplesQueue pendingQueue = new BlockingSamplesQueue();
    private SamplesBuffer nextSamplesBuffer;
    private int startSampleCount;
    private int endSampleCount;
    private boolean isEnded;

    MergedTrack(AudioDataSource audioDataSource, long startTimeUs) {
      // The start time becomes whole frames and is then scaled by channels, so 500000 us at 44100
      // Hz stereo is 22050 frames, index 44100. The end multiplies before dividing, in long
      // arithmetic, and then narrows to int.
      startSampleCount = (int)(startTimeUs * audioDataSource.getSampleRate() / 1000000L) * audioDataSource.getChannelCount();
      endSampleCount = (int)((startTimeUs + audioDataSource.getDurationUs()) * audioDataSource.getChannelCount()  * audioDataSource.getSampleRate() / 1000000L);

      // The track's buffers land in this track's queue and then trigger the outer processSamples,
      // so mixing can resume once a waiting track has data.
      audioDataSource.setTargetSamplesProcessor(new SamplesProcessor() {
        @Override
        public void addSamples(long timeUs, short[] samples, int numSamples) {
          if (samples == null) {
            pendingQueue.addLast(SamplesBuffer.END_OF_STREAM_MARKER);
          } else {
            pendingQueue.addLast(new SamplesBuffer(samples, numSamples));
          }
          processSamples();
        }
      });
    }

    SamplesBuffer getNextSamplesBuffer() {
      // Once the end marker has been seen, this keeps returning null, which mixing treats as
      // silence.
      if (isEnded) {
        return null;
      }
      if (nextSamplesBuffer != null && nextSamplesBuffer.getNumberOfRemainingSamples() != 0) {
        return nextSamplesBuffer;
      }

      nextSamplesBuffer = null;
      // Takes the next queued buffer, and the end marker sets isEnded and returns null. An empty
      // queue also returns null but leaves isEnded false, which makes mixing wait.
      if (pendingQueue.getNumberOfBuffers() > 0) {
        nextSamplesBuffer = pendingQueue.getFirst();
        if (nextSamplesBuffer.getSamples() == null) {
          nextSamplesBuffer = null;
          isEnded = true;
          return null;
        }
      }

      return nextSamplesBuffer;
    }
  }

}
