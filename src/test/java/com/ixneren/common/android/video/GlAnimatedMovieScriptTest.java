/*
 * Pins down how the GL movie script places objects in time and how each object's animated values
 * are read at a time factor from 0 to 1. Objects report visibility over their start-to-remove
 * window. They interpolate scale, position, rotation, alpha and colour matrix, and they follow the
 * whole script when it is moved or rescaled. Dynamic masks run from an offset after the object's
 * start, and a music track lengthens the script until audio is disabled.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.Path;
import android.view.animation.LinearInterpolator;

import com.ixneren.common.android.video.tiles.TileBitmapUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GlAnimatedMovieScriptTest {
    /**
     * Tolerance for float comparisons, since interpolated values carry rounding error.
     */
    private static final float E = 1e-4f;

    @Test
    public void buildsScriptAndReadsAnimationStateAtTimes() {
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1.5f);
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // Visible from 1000 ms for 2000 ms, so 999 is before it and 3000 is already past its end.
        GlScriptBitmapObject a = script.addBitmap(bitmap, 1000, 2000);
        // another provider with the same cache id shares the first one (one texture)
        GlScriptBitmapObject b = script.addBitmap(0, new MemoryBitmapProvider(bitmap), 2500, 2000);
        GlScriptClipRectObject clip = script.addClipRect(0, 500);
        assertSame(a.getBitmapProvider(), b.getBitmapProvider());
        assertEquals(3, script.getObjects().size());
        // The object added at index 0 goes to the front of the list.
        assertSame(b, script.getObjects().get(0));
        // Duration is the latest end among the objects: b ends at 2500 + 2000 = 4500.
        assertEquals(4500, script.getDuration());
        script.setDurationLimit(4000);
        assertEquals(4000, script.getDuration());
        // A 20 by 10 bitmap gives a ratio of 20 / 10 = 2.
        assertEquals(2f, a.getAspectRatio(null), E);

        assertFalse(a.isVisible(999));
        assertTrue(a.isVisible(1000));
        assertFalse(a.isVisible(3000));
        // The time factor is (1500 - 1000) / 2000 = 0.25.
        assertEquals(0.25f, a.timeToTimeFactor(1500), E);

        a.setScale(0.5f);
        // Scale Y runs from 1 to 3, so halfway it reads 2. X keeps the single scale 0.5, and
        // rotation from 90 to 0 reads 45 at the midpoint.
        a.setScaleY(1, 3);
        a.setPosition(0.2f, -0.4f);
        a.setRotateZ(90, 0);
        float[] position = new float[2];
        a.getPositionAt(0.5f, position);
        assertEquals(0.2f, position[0], E);
        assertEquals(-0.4f, position[1], E);
        assertEquals(0.5f, a.getScaleXAt(0.5f), E);
        assertEquals(2f, a.getScaleYAt(0.5f), E);
        assertEquals(45f, a.getRotateZAt(0.5f), E);

        // the script moves and rescales every object around the centre
        script.move(0.1f, 0.1f);
        // Move adds 0.1 to each coordinate, and rescale doubles both positions and scale. That
        // gives (0.2 + 0.1) * 2 = 0.6, (-0.4 + 0.1) * 2 = -0.6, and 0.5 * 2 = 1.
        script.rescale(2);
        a.getPositionAt(0, position);
        assertEquals(0.6f, position[0], E);
        assertEquals(-0.6f, position[1], E);
        assertEquals(1f, a.getScaleXAt(0), E);
        assertEquals(1f, a.getMaxWidthFactor(), E);

        // alpha key frame: transparent until 600 of 1000 ms, then in to 1
        GlScriptBitmapObject spinner = GlScriptBitmapObject.create(new MemoryBitmapProvider(bitmap), 0, 1000);
        spinner.setAlpha(0, 1f);
        spinner.addIntermediateAlpha(600, 0);
        assertEquals(0f, spinner.getAlphaAt(0.3f), E);
        // At factor 0.8 the fade is (0.8 - 0.6) / (1 - 0.6) = 0.5 of the way from the 600 ms key
        // frame to the end.
        assertEquals(0.5f, spinner.getAlphaAt(0.8f), E);
        assertEquals(1f, spinner.getAlphaAt(1f), E);

        // clip rects take no masks; a video's colour matrix animates between its two matrices
        try {
            script.addDynamicMask(clip, null, 0);
            throw new AssertionError("mask on a clip rect");
        } catch (UnsupportedOperationException expected) {
        }
        ColorMatrix from = new ColorMatrix();
        from.setScale(0, 0, 0, 1);
        // The red scale moves from 0 to the identity's 1, so with a linear interpolator matrix[0]
        // is 0.25 at factor 0.25.
        a.setColorMatrix(from, new ColorMatrix(), new LinearInterpolator());
        float[] matrix = new float[20];
        assertTrue(a.getColorMatrixAt(0.25f, matrix));
        assertEquals(0.25f, matrix[0], E);
        // A clip rect has no colour matrix and returns false, leaving the array as it was.
        assertFalse(clip.getColorMatrixAt(0.25f, matrix));
    }

    @Test
    public void activeDynamicMaskIsTheOneRunningAtTheTime() {
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        GlScriptBitmapObject o = script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1000, 3000);
        // the mask's duration comes in the slot named textureId
        DynamicMask mask = TileBitmapUtil.createStaticPathMask(new Path(), 500);
        // The 200 ms offset is added to the object's 1000 ms start, so the mask runs from 1200
        // until 1200 + 500 = 1700. The end time itself is outside it.
        script.addDynamicMask(o, mask, 200);
        assertNull(o.getActiveDynamicMaskInfo(1199));
        assertEquals(1200, o.getActiveDynamicMaskInfo(1200).getStartTime());
        assertSame(mask, o.getActiveDynamicMaskInfo(1699).getDynamicMask());
        assertNull(o.getActiveDynamicMaskInfo(1700));
    }

    @Test
    public void musicTrackKeepsItsDurationAndFileOffset() {
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        script.addMusicTrack("/music.mp3", 1000, 5000, 300, 1f, GlScriptAudioTrackObject.TrackType.BACKGROUND_MUSIC);
        GlScriptAudioTrackObject track = (GlScriptAudioTrackObject) script.getObjects().get(0);
        // Start 1000 plus duration 5000 gives the remove time of 6000. The 300 is where playback
        // begins inside the file.
        assertEquals(6000, track.getRemoveTime());
        assertEquals(300, track.getStartOffsetWithinFile());
        assertEquals(6000, script.getDuration());
        script.disableAudio();
        // Disabling audio removes the track object itself, leaving the list empty.
        assertTrue(script.getObjects().isEmpty());
    }

    @Test
    public void disablingAudioShortensAMovieItsMusicOutlasted() {
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 2000);
        script.addMusicTrack("/music.mp3", 0, 6000, 0, 1f, GlScriptAudioTrackObject.TrackType.BACKGROUND_MUSIC);
        assertEquals(6000, script.getDuration());
        script.disableAudio();
        // Duration is recomputed from what remains, so only the 2000 ms bitmap counts.
        assertEquals(2000, script.getDuration());
    }
}
