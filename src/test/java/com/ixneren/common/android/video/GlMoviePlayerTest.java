/*
 * Steps the GL player by hand with a simulated clock, calling onDrawFrame after each clock change
 * so that time moves only when the test advances it. The script holds two empty bitmaps and one
 * video entry, 3000 ms in all. The checks cover play, pause and seek times, loading bitmaps when
 * needed and dropping them outside their time, reporting the unreadable video, and firing the end
 * listener exactly once.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.media.MediaLoadFailureReason;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlMoviePlayerTest {

    @Test
    public void playsPausesSeeksEndsAndReleasesBitmapsOutOfTheirTime() throws Exception {
        Clocks.SimulatedClock clock = new Clocks.SimulatedClock();
        GlMoviePlayer player = new GlMoviePlayer(RuntimeEnvironment.getApplication(), clock, false);
        // Surface callbacks run first with null GL arguments, sizing the output to 200 by 100.
        player.onSurfaceCreated(null, null);
        player.onSurfaceChanged(null, 200, 100);
        final int[] ends = new int[1];
        player.setOnPlayEndListener(new GlMoviePlayer.OnPlayEndListener() {
            @Override
            public void onPlayEnd() {
                ends[0]++;
            }
        });

        GlAnimatedMovieScript script = new GlAnimatedMovieScript(2);
        EmptyBitmapProvider first = new EmptyBitmapProvider(40, 20);
        EmptyBitmapProvider second = new EmptyBitmapProvider(40, 20);
        script.addBitmap(first, 0, 1000);
        script.addBitmap(second, 1000, 2000);
        // a video file without a video track plays on as a missing video
        File notAVideo = File.createTempFile("clip", ".mp4");
        script.addVideo(new GlVideoProvider(notAVideo.getPath(), 1, 0, 0, null, 1, 1), 2500, 500);
        player.setScript(script);

        player.onDrawFrame(null);
        // The first frame after setScript leaves the player paused but ready to play.
        assertTrue(player.isPaused());
        assertTrue(player.isReadyToPlay());
        // drawn without prefetching: the renderer loaded the texture itself
        assertTrue(first.isInMemory());
        assertFalse(second.isInMemory());

        player.startPlaying();
        clock.advance(1500);
        player.onDrawFrame(null);
        // The clock advanced 1500 ms while playing, so that much movie time passed.
        assertEquals(1500, player.getCurrentTime());
        assertTrue(second.isInMemory());
        // more than 100 ms after its last use
        assertFalse(first.isInMemory());

        player.pausePlaying();
        clock.advance(5000);
        player.onDrawFrame(null);
        // While paused, the clock's advance doesn't move movie time.
        assertEquals(1500, player.getCurrentTime());

        player.seekToFactor(0.25f);
        player.onDrawFrame(null);
        // A factor of 0.25 of the 3000 ms script is 750 ms. That is inside first's time, so first
        // is loaded again.
        assertEquals(750, player.getCurrentTime());
        assertTrue(first.isInMemory());

        player.startPlaying();
        clock.advance(2000);
        player.onDrawFrame(null);
        // At 750 + 2000 = 2750 ms the video is current and its empty file fails to load. The
        // failure is recorded while playback goes on.
        assertEquals(MediaLoadFailureReason.FILE_NOT_FOUND, player.getLastMediaLoadFailureReason());
        assertEquals(GlMoviePlayer.FileType.VIDEO, player.getLastMediaLoadFailureFileType());
        assertEquals(0, ends[0]);

        clock.advance(1000);
        player.onDrawFrame(null);
        // Past 3000 ms the end listener fires, and the player pauses at 2999, the last millisecond
        // of the script.
        assertEquals(1, ends[0]);
        assertTrue(player.isPaused());
        assertEquals(2999, player.getCurrentTime());
        clock.advance(1000);
        player.onDrawFrame(null);
        // Another draw after the end doesn't fire the listener again.
        assertEquals(1, ends[0]);
    }
}
