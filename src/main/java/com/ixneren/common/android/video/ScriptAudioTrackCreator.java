/*
 * Builds one AudioDataSource for a movie script's music and effects, starting at trimStartMs. A
 * silence source of the trimmed length is the base of a MergedAudioDataSource. Each music track's
 * timeline is reduced to start, stop, volume and fade points, decoded from the matching file
 * range, optionally wrapped in a VolumeFilter and added at its offset. Effects are added at their
 * PLAY_EFFECT time. Malformed timelines throw IllegalStateException, while a file that fails with
 * IOException is logged and left out.
 */
package com.ixneren.common.android.video;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.Clocks;
import com.ixneren.common.TimeUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.audio.AudioDataSource;
import com.ixneren.common.android.media.audio.FileDecoder;
import com.ixneren.common.android.media.audio.MergedAudioDataSource;
import com.ixneren.common.android.media.audio.SilenceCreator;
import com.ixneren.common.android.media.audio.VolumeFilter;
import com.ixneren.common.android.video.audio.AudioChange;
import com.ixneren.common.android.video.audio.AudioData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Creates the audio track for a given script (API 18+)
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ScriptAudioTrackCreator {
  private static final String TAG = ScriptAudioTrackCreator.class.getSimpleName();
  private ScriptAudioTrackCreator() {}

  /**
   * Creates a new audio source for the music and effects of the script.
   * Shifts each track according to its startOffsetWithinFile.
   * @param movie the movie
   * @param trimStartMs the offset from which the track will start
   * @param clock the clock for requesting data samples
   * @return the AudioDataSource
   */
  public static AudioDataSource createFromScript(GlAnimatedMovieScript movie, int trimStartMs, Clocks.Clock clock) {
    AudioData audioData = AudioData.createFromMovieScript(movie);

    return createAudioSource(movie.getDuration(), audioData, trimStartMs, clock);
  }


  private static AudioDataSource createAudioSource(int movieDuration, AudioData audioData, int trimStartMs, Clocks.Clock clock) {
    // A trim past the end gives a zero-length track, for example a 10000 ms movie with a trim of
    // 12000.
    int duration = Math.max(0, movieDuration - trimStartMs);

    SilenceCreator silence = new SilenceCreator(clock);
    try {
      silence.setDataSource(duration, 22050, 1);
      silence.prepare();
    } catch (IOException ioException) {
      // Not expected to fail
      throw new IllegalStateException(ioException);
    }

    MergedAudioDataSource audioSource = new MergedAudioDataSource(silence.getOutputDataSource());

    for (GlScriptAudioTrackObject trackObject : audioData.getTracks()) {
      // convert the audio timeline into something easier to process
      float volume = 1;
      int startPlayingTimeMs = 0;
      int stopPlayingTimeMs = 0;
      int fadeOutStartTimeMs = -1;
      int fadeOutDurationMs = 0;
      List<AudioChange> volumeChanges = new ArrayList<>();

      for (AudioChange change : audioData.getTimeline(trackObject.getId())) {
        switch (change.getChangeType()) {
          case START_PLAYING:
            // A start time of 0 doubles as not yet seen, so a second START_PLAYING after a
            // non-zero one throws.
            if (startPlayingTimeMs !=0) {
              throw new IllegalStateException("Duplicate change " + change.getChangeType());
            }
            startPlayingTimeMs = change.getTimecode();
            volume = change.getParam();
           break;
          case CHANGE_VOLUME:
            volumeChanges.add(change);
            break;
          case STOP_PLAYING:
            if (stopPlayingTimeMs !=0) {
              throw new IllegalStateException("Duplicate change " + change.getChangeType());
            }
            stopPlayingTimeMs = change.getTimecode();
            break;
          case PLAY_EFFECT:
            throw new IllegalStateException("Effect not applicable for music");
          case FADE_OUT:
            fadeOutStartTimeMs = change.getTimecode();
            // The fade duration arrives as the float parameter and is truncated to whole
            // milliseconds.
            fadeOutDurationMs = (int)change.getParam();
            break;
          default:
            // ignored
            break;
        }
      }

      if (stopPlayingTimeMs ==0) {
        throw new IllegalStateException("No stop time");
      }

      if (stopPlayingTimeMs<=trimStartMs) {
        // File does not play within this period
        continue;
      }

      FileDecoder file = null;
      try {
        int fileStartDelta = 0;

        // A track already playing at the trim point starts later in its file. A start of 2000 with
        // a trim of 5000 advances the track object's own offset by 3000, which changes the shared
        // object.
        if (startPlayingTimeMs <trimStartMs) {
          fileStartDelta = trimStartMs - startPlayingTimeMs;
          trackObject.setStartOffsetWithinFile(trackObject.getStartOffsetWithinFile() + fileStartDelta);
        }

        file = new FileDecoder(clock);
        // Continuing that example with an original offset of 1000 and a stop at 9000, the file
        // plays from 4000 to 4000 + (9000-2000-3000) = 8000, which is four seconds and matches
        // 9000-5000.
        int endOffsetWithinFile = trackObject.getStartOffsetWithinFile() + (stopPlayingTimeMs - startPlayingTimeMs - fileStartDelta);
        file.setDataSource(trackObject.getFilePath());
        file.setStartTimeMs(trackObject.getStartOffsetWithinFile());
        file.setEndTimeMs(endOffsetWithinFile);
        file.prepare();
        AudioDataSource source = file.getOutputDataSource();

        boolean needVolume = volume !=1 || fadeOutStartTimeMs>=0 || volumeChanges.size()>0;
        if (needVolume) {
          VolumeFilter filter = new VolumeFilter(source);
          // Filter times are milliseconds from the track's start minus fileStartDelta, converted
          // to microseconds, so the initial volume sits at or before the decoded start.
          filter.setVolume(TimeUtil.msToUs(0-fileStartDelta), volume);

          int previousTime = 0;
          float previousVolume = volume;
          for (AudioChange change : volumeChanges) {
            int timecode = change.getTimecode()-startPlayingTimeMs;
            float newVolume = change.getParam();

            // Before each later change, a point holding the old volume is placed 100 ms earlier,
            // or one ms after the previous point if that is later. With the previous point at 0
            // and a change at 1500, the points go at 1400 and 1500.
            if (timecode>previousTime) {
              // set previous volume to this point
              previousTime++;

              filter.setVolume(TimeUtil.msToUs(Math.max(timecode-100, previousTime)-fileStartDelta), previousVolume);
            }

            filter.setVolume(TimeUtil.msToUs(timecode-fileStartDelta), newVolume);

            previousTime = timecode;
            previousVolume = newVolume;
          }

          // Fade-out holds the last volume until the fade start and reaches 0 at its end, so a
          // track start of 2000 with a fade at 8000 lasting 1000 gives points at 6000 and 7000.
          if (fadeOutStartTimeMs >=0) {
            previousTime++;
            filter.setVolume(TimeUtil.msToUs(Math.max(fadeOutStartTimeMs-startPlayingTimeMs, previousTime)-fileStartDelta), previousVolume);

            filter.setVolume(TimeUtil.msToUs(fadeOutStartTimeMs +fadeOutDurationMs-startPlayingTimeMs-fileStartDelta), 0);
          }

          source = filter;
        }

        // Tracks that began before the trim are placed at 0, while a start of 7000 with a trim of
        // 5000 is placed at 2000 ms.
        audioSource.addTrack(source, TimeUtil.msToUs(Math.max(0, startPlayingTimeMs-trimStartMs)));

      } catch (IOException ioException) {
        // The track is left out, and the remaining tracks are still built.
        Log.e(TAG, "IOException reading track " + trackObject.getFilePath());
      }
    }

    for (GlScriptAudioEffectObject effectPlay : audioData.getEffects()) {
      // get the timecode for when the effect should start playing...
      List<AudioChange> changes = audioData.getTimeline(effectPlay.getId());
      int startTime = -1;
      float volume = 1;

      for (AudioChange change : changes) {
        switch (change.getChangeType()) {
          // The last PLAY_EFFECT in the timeline wins, and music-only changes throw.
          case PLAY_EFFECT:
            startTime = change.getTimecode();
            volume = change.getParam();
            break;
          case START_PLAYING:
          case STOP_PLAYING:
          case CHANGE_VOLUME:
          case FADE_OUT:
            throw new IllegalStateException("Change invalid for effect " + change);
          default:
            // ignored
            break;
        }
      }

      // Effects starting before the trim point are dropped whole rather than cut. So is an effect
      // with no PLAY_EFFECT, whose start stays -1, when the trim is not negative.
      if (startTime-trimStartMs<0) {
        // Effect does not play within this period
        continue;
      }

      try {
        // Unlike music, no start or end time is set on the decoder.
        FileDecoder file = new FileDecoder(clock);
        file.setDataSource(effectPlay.getFilePath());
        file.prepare();
        AudioDataSource source = file.getOutputDataSource();

        if (volume !=1) {
          VolumeFilter filter = new VolumeFilter(source);
          filter.setVolume(0, volume);
          source = filter;
        }

        audioSource.addTrack(source, TimeUtil.msToUs(startTime-trimStartMs));

      } catch (IOException ioException) {
        Log.e(TAG, "IOException reading track " + effectPlay.getFilePath());
      }
    }

    return audioSource;
  }


}
