/*
 * Renders a canvas movie script to bitmaps at chosen times and checks pixels against the expected
 * layout. The red bitmap moves right during the first second and a half-transparent green line
 * shows in the next. A separate check taps a player view's time line after its script was cleared
 * while paused.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieFrameRendererTest {

    @Test
    public void rendersTheFramesOfACanvasScript() {
        AnimatedMovieScript script = new AnimatedMovieScript();
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // half the frame wide, centred, moving right over its second
        script.addBitmap(red, 0, 1000).setPosition(0.5f, 0.5f, 0.75f, 0.5f);
        Path line = new Path();
        line.moveTo(-1, 0);
        line.lineTo(1, 0);
        // The width 0.05 of the 100 px frame gives the 5 px line, 0.5 is the starting alpha read
        // back below, and the path runs from 1000 ms for 1000 ms.
        MoviePathObject path = script.addPath(line, 0.05f, Color.GREEN, 0.5f, 1000, 1000);
        assertEquals(1f, path.getAspectRatio(), 0);
        assertEquals(0.5f, path.getFromAlpha(), 0);
        // The path ends at 1000 + 1000, so the script lasts 2000 ms.
        assertEquals(2000, script.getDuration());

        MovieFrameRenderer renderer = new MovieFrameRenderer(RuntimeEnvironment.getApplication(), 100, 100, script, MovieFrameRenderer.Quality.HIGH_AND_SLOW);
        Bitmap frame = renderer.getFrame(0);
        assertEquals(Color.RED, frame.getPixel(50, 50));
        // At 0 ms the red bitmap covers the centre, while x 20 and x 80 lie outside it on the
        // black background.
        assertEquals(Color.BLACK, frame.getPixel(20, 50));
        assertEquals(Color.BLACK, frame.getPixel(80, 50));
        frame = renderer.getFrame(500);
        // Halfway through the move the bitmap has shifted right, so x 80 is now red and x 30 is
        // background.
        assertEquals(Color.RED, frame.getPixel(80, 50));
        assertEquals(Color.BLACK, frame.getPixel(30, 50));

        // a half transparent green line of 5 px across the middle
        frame = renderer.getFrame(1500);
        int pixel = frame.getPixel(50, 50);
        assertEquals(0, Color.red(pixel));
        // Half-alpha green over black gives about 128 in the green channel, allowed 2 either way
        // for rounding.
        assertEquals(128, Color.green(pixel), 2);
        // Five pixels above the centre lies outside the 5 px line.
        assertEquals(Color.BLACK, frame.getPixel(50, 45));
    }

    @Test
    public void tapOnTheTimeLineAfterTheScriptWasClearedWhilePaused() {
        MoviePlayerView view = new MoviePlayerView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setScript(new AnimatedMovieScript());
        view.startPlaying();
        view.pausePlaying();
        view.clearScript();

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 99, 0);
        // The tap must still be handled and return true with no script left.
        assertTrue(view.onTouchEvent(down));
        down.recycle();
    }
}
