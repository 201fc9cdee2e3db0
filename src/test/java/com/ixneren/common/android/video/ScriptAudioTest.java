/*
 * Turns a GL script's music track and sound effect into audio data and a mixed audio source. The
 * music gets start and stop changes on one timeline, and each effect gets a timeline of its own
 * looked up by its id. The mix is built even though neither file exists, and keeps the script's
 * length and a fixed sample rate.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.media.audio.AudioDataSource;
import com.ixneren.common.android.video.audio.AudioChange;
import com.ixneren.common.android.video.audio.AudioData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScriptAudioTest {

    @Test
    public void scriptAudioBecomesOneTimelineAndOneTrack() {
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 8000);
        script.addMusicTrack("/nonexistent/music.mp3", 1000, 4000, 500, 1f, GlScriptAudioTrackObject.TrackType.BACKGROUND_MUSIC);
        script.addAudioEffect("pop", 2000, 300, "/nonexistent/pop.wav", 0.5f);

        AudioData audioData = AudioData.createFromMovieScript(script);
        List<AudioChange> timeline = audioData.getTimeline(0);
        // the music plays its whole duration, from its offset in the file
        assertEquals(2, timeline.size());
        assertEquals(AudioChange.Type.START_PLAYING, timeline.get(0).getChangeType());
        // The music starts at 1000 and stops at 1000 + 4000 = 5000. Its 500 ms offset into the
        // file doesn't shift those times.
        assertEquals(1000, timeline.get(0).getTimecode());
        assertEquals(AudioChange.Type.STOP_PLAYING, timeline.get(1).getChangeType());
        assertEquals(5000, timeline.get(1).getTimecode());
        assertEquals(5000, (int) audioData.findEndMusicTime(0));
        // The pop plays at 2000, carrying 0.5, the value passed when it was added, as its param.
        AudioChange effect = audioData.getTimeline(audioData.getEffects().get(0).getId()).get(0);
        assertEquals(AudioChange.Type.PLAY_EFFECT, effect.getChangeType());
        assertEquals(2000, effect.getTimecode());
        assertEquals(0.5f, effect.getParam(), 0);

        // files that can't be read are left out of the mix, which keeps its silent base

        AudioDataSource mixed = ScriptAudioTrackCreator.createFromScript(script, 500, new Clocks.SimulatedClock());
        // The 8000 ms script less the 500 passed in leaves 7500 ms, which is 7,500,000
        // microseconds.
        assertEquals(7500000L, mixed.getDurationUs());
        assertEquals(22050, mixed.getSampleRate());
    }
}
