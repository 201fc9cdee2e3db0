/*
 * Builds an audio plan for a movie: the audio tracks and sound effects to mix, plus a timeline
 * that maps each timecode in milliseconds to the start, stop, volume, effect and fade changes
 * taking effect then. createFromMovieScript collects background music and voice-over tracks from
 * the script, turns each sounding video source into a foreground track, adds effects, then appends
 * stop changes and lowers background music wherever a foreground track plays. Because the volume
 * pass reads the timeline, foreground start and stop changes and background stop changes must
 * already be in it when that pass runs. The query methods scan the timeline in ascending time, and
 * removeAudioSources moves sources together with their changes into a separate AudioData.
 */
package com.ixneren.common.android.video.audio;

import android.support.annotation.FloatRange;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlScriptAudioEffectObject;
import com.ixneren.common.android.video.GlScriptAudioTrackObject;
import com.ixneren.common.android.video.GlScriptObject;
import com.ixneren.common.android.video.GlScriptVideoObject;
import com.ixneren.common.android.video.GlVideoProvider;
import com.ixneren.common.android.video.VideoAttributesCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * An audio representation - a set of tracks and effects and a timeline
 */
public class AudioData {

    /**
     * Length of the closing background fade in ms; it is both the lead time before the movie end
     * where the FADE_OUT change sits and that change's parameter.
     */
    public static final int FADE_OUT_DURATION_MS = 3000;
    /**
     * With the limit at 1, the running count of any effect id is always at least this value, so
     * every added effect is rebuilt under its name plus that count.
     */
    private static final int MAX_EFFECTS_PER_TYPE = 1;

    private static final String TAG = "AudioData";
    /**
     * Tracks in insertion order: background tracks by ascending show time, then voice-overs, then
     * foreground tracks from video sources; removeSources takes from the end of this list.
     */
    private List<GlScriptAudioTrackObject> tracks = new ArrayList<>();
    private List<GlScriptAudioEffectObject> effects = new ArrayList<>();
    /**
     * Per effect id, how many effects with that id were added so far; SparseIntArray.get returns 0
     * for an id not seen yet.
     */
    private SparseIntArray effectCount = new SparseIntArray();
    /**
     * Changes grouped by timecode in ms; TreeMap keeps keys ascending and each list keeps
     * insertion order, which the volume pass and the find methods rely on.
     */
    private TreeMap<Integer, List<AudioChange>> timeline = new TreeMap<>();

    public List<GlScriptAudioTrackObject> getTracks() {
        return Collections.unmodifiableList(tracks);
    }

    public List<GlScriptAudioEffectObject> getEffects() {
        return Collections.unmodifiableList(effects);
    }

    /**
     * Returns the live map, not a copy, so callers that add or remove entries change this
     * AudioData.
     */
    public TreeMap<Integer, List<AudioChange>> getTimeline() {
        return timeline;
    }

    /**
     * Collects every change for the id, ordered by timecode and then by insertion order within a
     * timecode; returns an empty list when the id has none.
     */
    public List<AudioChange> getTimeline(int trackId) {
        List<AudioChange> audioChanges = new ArrayList<>();
        Collection<List<AudioChange>> listCollection = timeline.values();
        for (List<AudioChange> timelineChanges : listCollection) {
            for (AudioChange audioChange : timelineChanges) {
                if (audioChange.getTrackId() == trackId) {
                    audioChanges.add(audioChange);
                }
            }
        }
        return audioChanges;
    }

    @Nullable
    public GlScriptAudioTrackObject getTrackById(int trackId) {
        // Space-separated list of every scanned id, used only in the logged message when nothing
        // matches.
        String trackIds= "";
        for (GlScriptAudioTrackObject track : tracks) {
            int id = track.getId();
            trackIds += id + " ";
            if (id == trackId) {
                return track;
            }
        }
        // A miss is logged as a handled IllegalStateException and null is returned instead of
        // throwing.
        HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Couldn't find [" + trackId + "] in [" + trackIds + "]"));
        return null;
    }

    public static AudioData createFromMovieScript(GlAnimatedMovieScript movieScript) {
        List<GlScriptObject> glScriptObjects = movieScript.getObjects();

        // Keyed by show time, so SparseArray iterates tracks in ascending show time; a second
        // track with the same show time replaces the first.
        SparseArray<GlScriptAudioTrackObject> backgroundTracks = new SparseArray<>(5);
        SparseArray<GlScriptAudioTrackObject> voiceOverTracks = new SparseArray<>(5);
        // Loudest voice-over volume, used to duck all background music; stays 0 when there are no
        // voice-overs.
        float maxVoiceOverVolume = 0;
        for (int i = 0; i < glScriptObjects.size(); i++) {
            GlScriptObject object = glScriptObjects.get(i);
            if (object instanceof GlScriptAudioTrackObject) {

                GlScriptAudioTrackObject track = (GlScriptAudioTrackObject) object;
                if (track.getTrackType() == GlScriptAudioTrackObject.TrackType.BACKGROUND_MUSIC) {
                    backgroundTracks.put(track.getShowTime(), track);
                } else
                    if (track.getTrackType() == GlScriptAudioTrackObject.TrackType.VOICE_OVER) {
                        voiceOverTracks.put(track.getShowTime(), track);
                            maxVoiceOverVolume = Math.max(maxVoiceOverVolume, track.getVolume());
                    }
            }
        }

        // Example: a voice-over at 0.8 gives 1.05 - 0.8 = 0.25; with no voice-over, min(1, 1.05)
        // keeps background music at full volume 1.
        float backgroundVolume = Math.min(1, 1.05f - maxVoiceOverVolume);

        AudioData result = new AudioData();
        for (int i = 0; i < backgroundTracks.size(); i++) {
            GlScriptAudioTrackObject track = backgroundTracks.valueAt(i);
            result.addTrack(track);
            // Every background track starts at the shared ducked volume rather than at its own
            // volume.
            AudioChange audioChange = new AudioChange(track.getShowTime(), AudioChange.Type.START_PLAYING, track.getId(), backgroundVolume);
            result.addAudioChange(audioChange);
        }

        for (int i = 0; i < voiceOverTracks.size(); i++) {
            GlScriptAudioTrackObject track = voiceOverTracks.valueAt(i);
            result.addTrack(track);
            AudioChange audioChange = new AudioChange(track.getShowTime(), AudioChange.Type.START_PLAYING, track.getId(), track.getVolume());
            result.addAudioChange(audioChange);
        }

        // One span per video provider: several video objects on the same provider merge into a
        // single span from the earliest show time to the latest remove time, gaps included.
        Map<GlVideoProvider, TimeSlice> videoProviderToTimeSlice = new HashMap<>();
        for (GlScriptObject object : glScriptObjects) {
            if (object instanceof GlScriptAudioEffectObject) {
                addAudioEffect(result, (GlScriptAudioEffectObject) object);
            }

            if (object instanceof GlScriptVideoObject) {
                GlScriptVideoObject videoObject = (GlScriptVideoObject) object;
                GlVideoProvider videoProvider = videoObject.getVideoProvider();

                boolean hasVideoAudio = false;
                // Only providers playing at normal speed, with non-zero volume and no freeze times
                // can contribute audio; all others are skipped via continue.
                if (videoProvider.getSpeedFactor() == 1 &&
                        videoProvider.getVolume() != 0 &&
                        !videoObject.hasFreezeTimes() ) {
                    try {
                        hasVideoAudio = VideoAttributesCache.getInstance().hasAudio(videoProvider.getFilePath());
                    } catch (IOException e) {
                        HandledExceptionLoggerFactory.getInstance().logException(e);
                    }
                } else {
                    continue;
                }
                // Silent providers get no span, so they never become tracks.
                if (!hasVideoAudio) {
                    Log.d(TAG, "Not adding audio for [" + videoProvider.getFilePath() + "] because it has no audio");
                } else if (videoProviderToTimeSlice.containsKey(videoProvider)) {
                    TimeSlice timeSlice = videoProviderToTimeSlice.get(videoProvider);
                    if (videoObject.getRemoveTime() > timeSlice.end) {
                        timeSlice.end = videoObject.getRemoveTime();
                    }
                    if (videoObject.getShowTime() < timeSlice.start) {
                        timeSlice.start = videoObject.getShowTime();
                    }
                } else {
                    TimeSlice timeSlice = new TimeSlice();
                    timeSlice.start = videoObject.getShowTime();
                    timeSlice.end = videoObject.getRemoveTime();
                    videoProviderToTimeSlice.put(videoProvider, timeSlice);
                }
            }
        }

        // HashMap order is unspecified, so foreground tracks are appended to tracks in no fixed
        // order.
        for (Map.Entry<GlVideoProvider, TimeSlice> entry : videoProviderToTimeSlice.entrySet()) {
            GlVideoProvider videoProvider = entry.getKey();
            TimeSlice timeSlice = entry.getValue();

            int trackId = Math.abs(videoProvider.hashCode());
            int duration = timeSlice.end - timeSlice.start;
            // Full length of the source; falls back to the slice length when unknown
            int fullDuration = duration;
            // Clamps the span to the source length: a span of 0..10000 on an 8000 ms source gives
            // duration 8000. On IOException both values stay at the span length, so only the start
            // offset can then require a trim.
            try {
                int movieDuration = (int) VideoAttributesCache.getInstance().getDurationMS(videoProvider.getFilePath());
                if (movieDuration < duration) {
                    duration = movieDuration;
                }
                fullDuration = movieDuration;
            } catch (IOException e) {
                Log.e(TAG, "error getting video duration: ", e);
            }
            // Trim when playback starts inside the source or plays less than all of it; for
            // example a span of 0..5000 on an 8000 ms source gives duration 5000 against 8000, so
            // needsTrim is true.
            boolean needsTrim = videoProvider.getPlayStartOffsetMs() != 0 ||
                    duration != fullDuration;
            GlScriptAudioTrackObject track = new GlScriptAudioTrackObject(trackId, videoProvider.getFilePath(), needsTrim,
                    timeSlice.start, videoProvider.getPlayStartOffsetMs(), duration, videoProvider.getVolume(),
                    GlScriptAudioTrackObject.TrackType.FOREGROUND_MUSIC);
            result.addTrack(track);

            AudioChange startAudioChange  = new AudioChange(timeSlice.start, AudioChange.Type.START_PLAYING,
                    trackId, videoProvider.getVolume());
            result.addAudioChange(startAudioChange);

            // Since duration never exceeds the span length, this equals start plus duration; with
            // the 8000 ms clamp above, a span of 0..10000 stops at 8000.
            int stopTime = Math.min(timeSlice.start + duration, timeSlice.end);
            AudioChange stopAudioChange = new AudioChange(stopTime, AudioChange.Type.STOP_PLAYING,
                    trackId, 0);
            result.addAudioChange(stopAudioChange);
        }

        // Background stop changes must be in the timeline before addVolumeChanges runs, because
        // that pass ends at each track's STOP_PLAYING change.
        if (backgroundTracks.size() > 0) {
            for (int i = 0; i< backgroundTracks.size(); i++) {
                GlScriptAudioTrackObject background = backgroundTracks.valueAt(i);
                int endTime = background.getShowTime() + background.getDuration();

                // Stop playing at movie end
                AudioChange stopAudioChange = new AudioChange(Math.min(movieScript.getDuration(), endTime),
                        AudioChange.Type.STOP_PLAYING,
                        background.getId(), 0);
                result.addAudioChange(stopAudioChange);

            }
            // Runs after every foreground start and stop change is in place, so ducking under
            // video audio is computed against the full foreground timeline.
            addVolumeChanges(movieScript, backgroundTracks, result, backgroundVolume);
        }

        // Voice-over stops are added after the volume pass; that pass ignores voice-over changes
        // anyway, since only foreground tracks affect background volume.
        for (int i = 0 ; i < voiceOverTracks.size(); i++) {
            GlScriptAudioTrackObject voiceOver = voiceOverTracks.valueAt(i);
            int endTime = voiceOver.getShowTime() + voiceOver.getDuration();
            // Stop playing at movie end
            AudioChange stopAudioChange = new AudioChange(Math.min(movieScript.getDuration(), endTime), AudioChange.Type.STOP_PLAYING,
                    voiceOver.getId(), 0);
            result.addAudioChange(stopAudioChange);

        }

        Log.d(TAG, "Audio data from movie script: " + result);

        return result;
    }

    /**
     * Counts this occurrence of the effect id, rebuilds the effect under its name plus that count
     * (the first occurrence becomes "name_1", the next with the same id "name_2"), adds it to
     * effects unless an equal one is already there, and schedules a PLAY_EFFECT at its show time
     * with its volume.
     */
    private static void addAudioEffect(AudioData result, GlScriptAudioEffectObject object) {

        int current = result.effectCount.get(object.getId()) + 1;
        result.effectCount.put(object.getId(), current);
        if (current >= MAX_EFFECTS_PER_TYPE) {
            String adjustedId = object.getName() + "_" + (current / MAX_EFFECTS_PER_TYPE);
            object = new GlScriptAudioEffectObject(adjustedId, object.getShowTime(), object.getDuration(),
                    object.getFilePath(), object.getVolume());
        }

        // contains relies on the effect object's equals, so an equal effect is listed once while
        // each occurrence still gets its own PLAY_EFFECT change; getNumberOfPlayEffects can
        // therefore exceed effects.size().
        if (!result.effects.contains(object)) {
            result.addSoundEffect(object);
        }
        AudioChange audioChange = new AudioChange(object.getShowTime(), AudioChange.Type.PLAY_EFFECT,
                object.getId(), object.getVolume());
        result.addAudioChange(audioChange);
    }

    /**
     * Ducks every background track under foreground audio and, when the script asks for it and the
     * movie is longer than 6000 ms, fades out the background track with the latest show time over
     * the last 3000 ms. The caller passes a non-empty backgroundTracks, since valueAt(size - 1)
     * needs at least one entry.
     */
    private static void addVolumeChanges(GlAnimatedMovieScript movieScript, SparseArray<GlScriptAudioTrackObject> backgroundTracks,
                                         AudioData audioData, float backgroundVolume) {
        int movieDuration = movieScript.getDuration();
        boolean fadeBackgroundMusic = movieScript.getAudioFadeBehaviour() ==
                GlAnimatedMovieScript.AudioFadeBehaviour.FADE_OUT_BACKGROUND_MUSIC
                && movieDuration > 2 * FADE_OUT_DURATION_MS;
        // Without a fade, volume changes may run to the movie end; with one, they stop 3000 ms
        // before it.
        int maxChangeTime = fadeBackgroundMusic ? movieDuration - FADE_OUT_DURATION_MS : movieDuration;

        for (int i =0; i < backgroundTracks.size(); i++) {
            GlScriptAudioTrackObject track = backgroundTracks.valueAt(i);
            addVolumeChanges(track, audioData, maxChangeTime, backgroundVolume);
        }
        // The last index holds the largest show time, so the fade goes on the background track
        // that starts last.
        int lastTrackIndex = backgroundTracks.size() - 1;
        GlScriptAudioTrackObject lastBackgroundMusic = backgroundTracks.valueAt(lastTrackIndex);
        if (fadeBackgroundMusic) {
            Log.d(TAG, "Requesting music track fade");
            // The parameter carries the fade length in ms; for example a 20000 ms movie fades from
            // 17000 for 3000 ms.
            AudioChange audioChange = new AudioChange(movieDuration - FADE_OUT_DURATION_MS,
                    AudioChange.Type.FADE_OUT, lastBackgroundMusic.getId(), FADE_OUT_DURATION_MS);
            audioData.addAudioChange(audioChange);
        }
    }

    /**
     * Adds CHANGE_VOLUME changes for one background track: a foreground START_PLAYING sets its
     * volume to originalVolume * min(1, 1 - foreground volume), and the STOP_PLAYING of that same
     * foreground track restores originalVolume. The first loop finds the volume in force when the
     * track starts; the second walks from the show time to maxChangeTime or to the track's own
     * stop, emitting a change only when the volume differs.
     */
    private static void addVolumeChanges(GlScriptAudioTrackObject track, AudioData audioData, int maxChangeTime, float originalVolume) {
        Collection<List<AudioChange>> timelineCollection = audioData.getTimeline().values();
        float currentVolume = originalVolume;
        // Id of the foreground track that last lowered the volume, -1 when none; a stop of any
        // other foreground track leaves the volume as it is.
        int currentPlayingForegroundTrackId = -1;
        for (List<AudioChange> timelineChanges : timelineCollection) {

            AudioChange foregroundStopMusic = null;
            // Set by any change of this track, its START_PLAYING included, so the scan stops after
            // the first timecode where the track appears.
            boolean trackStopsPlaying = false;
            AudioChange foregroundStartMusic = null;
            int size = timelineChanges.size();
            for (int i=0; i<size; i++) {
                AudioChange audioChange = timelineChanges.get(i);
                if (audioChange.getTrackId() == track.getId()) {
                    trackStopsPlaying = true;
                } else if (audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING ||
                        audioChange.getChangeType() == AudioChange.Type.START_PLAYING){
                    GlScriptAudioTrackObject changedTrack = audioData.getTrackById(audioChange.getTrackId());
                    boolean isForegroundTrack = changedTrack.getTrackType() == GlScriptAudioTrackObject.TrackType.FOREGROUND_MUSIC;
                    if (isForegroundTrack) {
                        if (audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING) {
                            Log.debugAssert(foregroundStopMusic == null, "Can't have two foreground stops at the same time - is it due to background video?");
                            foregroundStopMusic = audioChange;
                        }
                        if (audioChange.getChangeType() == AudioChange.Type.START_PLAYING) {
                            Log.debugAssert(foregroundStartMusic == null, "Can't have two foreground start at the same time - is it due to background video?");
                            foregroundStartMusic = audioChange;
                        }
                    }
                }
            }
            // A start wins over a stop at the same timecode. Example: originalVolume 1 with a
            // foreground track at 0.8 gives 1 * min(1, 0.2) = 0.2.
            if (foregroundStartMusic != null) {
                currentPlayingForegroundTrackId = foregroundStartMusic.getTrackId();
                currentVolume = originalVolume * Math.min(1, (1 - foregroundStartMusic.getParam()));
            } else if (foregroundStopMusic != null
                    && foregroundStopMusic.getTrackId() == currentPlayingForegroundTrackId) {
                currentVolume = originalVolume;
                currentPlayingForegroundTrackId = -1;
            }

            if (trackStopsPlaying) {
                break;
            }

        }
        // The volume at the track's show time differs from what START_PLAYING set, so a correction
        // is added at that same timecode, a key that already exists from the START_PLAYING change.
        if (currentVolume != originalVolume) {
            AudioChange initialChange = new AudioChange(track.getShowTime(), AudioChange.Type.CHANGE_VOLUME,
                    track.getId(), currentVolume);
            audioData.addAudioChange(initialChange);
        }
        // Changes are added only to lists of timecodes already present, so the TreeMap is never
        // structurally changed while this loop iterates it; an appended change lies past the size
        // read for that list.
        for (Map.Entry<Integer, List<AudioChange>> timelineEntry : audioData.getTimeline().entrySet()) {
            Integer timecode = timelineEntry.getKey();
            // Keys ascend, so everything after the first timecode past maxChangeTime is past it
            // too; with a fade, this leaves the last 3000 ms to the FADE_OUT change.
            if (timecode > maxChangeTime) {
                break;
            }
            // Foreground changes before the track starts were already folded into currentVolume by
            // the first loop.
            if (timecode < track.getShowTime()) {
                continue;
            }
            List<AudioChange> timelineChanges = timelineEntry.getValue();
            int size = timelineChanges.size();

            AudioChange foregroundStopMusic = null;
            AudioChange foregroundStartMusic = null;
            for (int i=0; i<size; i++) {
                AudioChange audioChange = timelineChanges.get(i);
                // The track's own stop ends the pass, since later foreground changes can no longer
                // affect it.
                if (audioChange.getTrackId() == track.getId() && audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING) {
                    return;
                }
                else if (audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING ||
                        audioChange.getChangeType() == AudioChange.Type.START_PLAYING){
                    GlScriptAudioTrackObject changedTrack = audioData.getTrackById(audioChange.getTrackId());
                    boolean isForegroundTrack = changedTrack.getTrackType() == GlScriptAudioTrackObject.TrackType.FOREGROUND_MUSIC;
                    if (isForegroundTrack) {
                        if (audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING) {
                            Log.debugAssert(foregroundStopMusic == null, "Can't have two foreground stops at the same time - is it due to background video?");
                            foregroundStopMusic = audioChange;
                        }
                        if (audioChange.getChangeType() == AudioChange.Type.START_PLAYING) {
                            Log.debugAssert(foregroundStartMusic == null, "Can't have two foreground start at the same time - is it due to background video?");
                            foregroundStartMusic = audioChange;
                        }
                    }
                }
            }

            // Starts from the running volume, so timecodes with no relevant foreground change, or
            // with a stop of an untracked foreground track, add nothing.
            float volume = currentVolume;
            if (foregroundStartMusic != null) {
                currentPlayingForegroundTrackId = foregroundStartMusic.getTrackId();
                volume = originalVolume * Math.min(1, (1 - foregroundStartMusic.getParam()));
            } else if (foregroundStopMusic != null
                    && foregroundStopMusic.getTrackId() == currentPlayingForegroundTrackId) {
                volume = originalVolume;
                currentPlayingForegroundTrackId = -1;
            }

            if (volume != currentVolume) {
                AudioChange audioChange = new AudioChange(timecode, AudioChange.Type.CHANGE_VOLUME,
                        track.getId(), volume);
                audioData.addAudioChange(audioChange);
                currentVolume = volume;
            }

        }
    }

    /**
     * Wraps one file as background music: track id 0, no trim, shown at time 0, reading from
     * startTime in the source for duration at the given volume. Its START_PLAYING at 0 carries
     * param 1 and no stop change is added, so findEndMusicTime(0) returns null.
     */
    public static AudioData fromSingleFile(String filePath, int startTime, int duration, @FloatRange(from = 0.0, to = 1.0) float volume) {
        int trackId = 0;
        GlScriptAudioTrackObject trackObject = new GlScriptAudioTrackObject(trackId, filePath, false, 0,
                startTime, duration, volume, GlScriptAudioTrackObject.TrackType.BACKGROUND_MUSIC);
        AudioData audioData = new AudioData();
        audioData.addTrack(trackObject);
        AudioChange startPlayingChange = new AudioChange(0, AudioChange.Type.START_PLAYING, trackObject.getId(), 1);
        audioData.addAudioChange(startPlayingChange);

        return audioData;
    }

    /**
     * Selects which list removeSources draws from.
     */
    private enum SourceType {
        TRACKS, EFFECTS
    }

    public void addTrack(GlScriptAudioTrackObject object) {
        tracks.add(object);
    }

    private void addSoundEffect(GlScriptAudioEffectObject object) {
        effects.add(object);
    }

    /**
     * Returns the first FADE_OUT for the track in timecode order, or null when there is none;
     * createFromMovieScript adds a FADE_OUT only to the background track that starts last.
     */
    @Nullable
    public AudioChange findFadeOutAudioChangeForTrack(int trackId) {
        Collection<List<AudioChange>> allAudioChanges = getTimeline().values();
        for (List<AudioChange> audioChanges : allAudioChanges) {
            for (AudioChange audioChange : audioChanges) {
                if (audioChange.getChangeType() == AudioChange.Type.FADE_OUT && audioChange.getTrackId() == trackId) {
                    return audioChange;
                }
            }
        }

        return null;
    }

    /**
     * Counts PLAY_EFFECT changes across the timeline, one per effect occurrence, rather than
     * distinct entries in the effects list.
     */
    public int getNumberOfPlayEffects() {
        int result = 0;
        Collection<List<AudioChange>> allAudioChanges = getTimeline().values();
        for (List<AudioChange> audioChanges : allAudioChanges) {
            for (AudioChange audioChange : audioChanges) {
                if (audioChange.getChangeType() == AudioChange.Type.PLAY_EFFECT) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Moves up to maxNumberOfSources sources out of this AudioData into the returned one, tracks
     * first and then effects, each taken from the end of its list along with its timeline changes.
     * Example: 3 tracks, 2 effects and a limit of 4 move all 3 tracks and 1 effect; a limit of 0
     * or less moves nothing.
     */
    public AudioData removeAudioSources(int maxNumberOfSources) {
        int numberOfTracksToRemove = Math.min(tracks.size(), maxNumberOfSources);
        AudioData resultAudioData = new AudioData();
        removeSources(resultAudioData, SourceType.TRACKS, numberOfTracksToRemove);
        int numberOfEffectsToRemove = Math.min(effects.size(), maxNumberOfSources - numberOfTracksToRemove);
        removeSources(resultAudioData, SourceType.EFFECTS, numberOfEffectsToRemove);
        return resultAudioData;
    }

    @VisibleForTesting
    public void addAudioChange(AudioChange audioChange) {
        Integer timecode = audioChange.getTimecode();
        List<AudioChange> timelineChanges = timeline.get(timecode);
        if (timelineChanges == null) {
            timelineChanges = new ArrayList<>();
            timelineChanges.add(audioChange);
            timeline.put(timecode, timelineChanges);
        } else {
            timelineChanges.add(audioChange);
        }
    }

    /**
     * Renders each entry as "Key: <timecode>. Value: [changes] " in ascending timecode, for
     * logging.
     */
    private static String treeMapToString(TreeMap<Integer, List<AudioChange>> timeline) {
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<Integer, List<AudioChange>> entry : timeline.entrySet()) {
            sb.append("Key: ").append(entry.getKey()).append(". ")
                    .append("Value: ").append(Arrays.toString(entry.getValue().toArray())).append(" ");
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        return "AudioData{" +
                "tracks=" + Arrays.toString(getTracks().toArray(new GlScriptAudioTrackObject[0])) +
                ", timeline=" + treeMapToString(getTimeline()) +
                '}';
    }

    /**
     * Counts list entries, so an effect listed once counts once however many PLAY_EFFECT changes
     * it has.
     */
    public int getNumberOfInputSources() {
        return tracks.size() + effects.size();
    }

    /**
     * Returns the timecode of the track's first STOP_PLAYING, scanning in ascending order, or null
     * when the track never stops.
     */
    @Nullable
    public Integer findEndMusicTime(int trackId) {
        TreeMap<Integer, List<AudioChange>> timeline = getTimeline();
        Collection<List<AudioChange>> changesList = timeline.values();
        for (List<AudioChange> audioChanges : changesList) {
            int size = audioChanges.size();
            for (int i = 0 ; i < size; i++) {
                AudioChange audioChange = audioChanges.get(i);
                if (audioChange.getChangeType() == AudioChange.Type.STOP_PLAYING &&
                        audioChange.getTrackId() == trackId) {
                    return audioChange.getTimecode();
                }
            }
        }

        return null;
    }

    public boolean hasAudio() {
        return getNumberOfInputSources() > 0;
    }

    /**
     * Copies the last howMany objects of the chosen list into targetAudioData in reverse order and
     * deletes them here, then moves every change whose track id matches a removed id, and finally
     * drops timecodes left with no changes so this timeline holds no empty lists. Does nothing
     * when howMany is 0 or less.
     */
    private void removeSources(AudioData targetAudioData, SourceType sourceType, int howMany) {
        if (howMany > 0) {
            Set<Integer> idsToRemove = new HashSet<>();

            List<? extends GlScriptObject> objects = sourceType == SourceType.TRACKS ? tracks : effects;
            int size = objects.size();
            // Walks back from the end, so removing index i never shifts an index still to be
            // visited; howMany must not exceed the list size, which removeAudioSources ensures
            // with Math.min.
            for (int i = size - 1; i > size - 1 - howMany; i--) {
                GlScriptObject object = objects.get(i);
                if (object instanceof GlScriptAudioTrackObject) {
                    GlScriptAudioTrackObject track = (GlScriptAudioTrackObject) object;
                    targetAudioData.addTrack(track);
                    idsToRemove.add(track.getId());
                } else {
                    GlScriptAudioEffectObject effectObject = (GlScriptAudioEffectObject) object;
                    targetAudioData.addSoundEffect(effectObject);
                    idsToRemove.add(effectObject.getId());
                }
                objects.remove(i);
            }
            Set<Map.Entry<Integer, List<AudioChange>>> allChanges = timeline.entrySet();
            for (Map.Entry<Integer, List<AudioChange>> entry : allChanges) {
                List<AudioChange> listOfChanges = entry.getValue();
                Iterator<AudioChange> iterator = listOfChanges.iterator();
                while(iterator.hasNext()) {
                    AudioChange audioChange = iterator.next();
                    // Changes are matched by id alone, whatever their change type.
                    if (idsToRemove.contains(audioChange.getTrackId())) {
                        iterator.remove();
                        // Moved changes keep their timecode and their relative order in the target
                        // timeline.
                        targetAudioData.addAudioChange(audioChange);
                    }
                }
            }

            Iterator<Map.Entry<Integer, List<AudioChange>>> entryIterator = timeline.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Integer, List<AudioChange>> entry = entryIterator.next();
                List<AudioChange> value = entry.getValue();
                if (value.isEmpty()) {
                    entryIterator.remove();
                }
            }
        }
    }

    /**
     * Span in ms of movie time during which a video provider is on screen, widened as more objects
     * with the same provider are found.
     */
    private static class TimeSlice {
        int start;
        int end;
    }
}
