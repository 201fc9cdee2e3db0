/*
 * Drives the movie player controller against a real player view under Robolectric. Setting a
 * script shows the action buttons, and seeking by factor or by time moves the view's current time
 * factor. Starting from the end rewinds, and an ended slider still takes touches. findParentOf
 * walks the view tree to find the containers of the button and seek-bar views.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.media.MultiChannelAudioPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlMoviePlayerControllerTest {

    @Test
    public void controllerSetsTheScriptShowsButtonsAndSeeks() {
        Context context = RuntimeEnvironment.getApplication();
        GlMoviePlayerView view = new GlMoviePlayerView(context);
        GlMoviePlayerController controller = new GlMoviePlayerController(view, new MultiChannelAudioPlayer(context));
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 4000);

        // reusing resources has nothing to do with hiding the buttons
        controller.setScript(script, true);
        // Visibility is checked on the group that directly holds the action button view.
        View buttons = findParentOf(view, GlMoviePlayerActionButtonView.class);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        controller.seekToFactor(0.5f);
        assertEquals(0.5f, view.getCurrentTimeFactor(), 1e-3f);
        // The script lasts 4000 ms, so time 1000 is factor 1000 / 4000 = 0.25.
        controller.seekToTime(1000);
        assertEquals(0.25f, view.getCurrentTimeFactor(), 1e-3f);
        // Seeking doesn't start playback.
        assertFalse(controller.isPlaying());
    }

    @Test
    public void startPlayingAtTheEndOfAViewNotYetAttachedRewinds() {
        Context context = RuntimeEnvironment.getApplication();
        GlMoviePlayerView view = new GlMoviePlayerView(context);
        GlMoviePlayerController controller = new GlMoviePlayerController(view, new MultiChannelAudioPlayer(context));
        GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
        script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 4000);
        controller.setScript(script);
        controller.seekToFactor(1);

        // Starting at factor 1 on a view never attached to a window must rewind to factor 0.
        controller.startPlaying();
        assertEquals(0f, view.getCurrentTimeFactor(), 1e-3f);
    }

    @Test
    public void sliderTakesTouchesAfterTheMovieEndsWithoutShowingTheControls() {
        GlMoviePlayerView view = new GlMoviePlayerView(RuntimeEnvironment.getApplication());
        view.setShowControlsOnMovieEnd(false);
        // onPlayEnd is called directly to put the view into its ended state while controls stay
        // hidden.
        view.onPlayEnd();
        ViewGroup frame = (ViewGroup) findParentOf(view, GlMoviePlayerSeekBarView.class);
        View slider = null;
        // Picks the seek bar out of its container's children.
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof GlMoviePlayerSeekBarView) slider = frame.getChildAt(i);
        }
        // a slider in the playing state ignores touches; a paused one takes them for seeking
        assertTrue(slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    /**
     * Depth-first search that returns the ViewGroup whose direct child is an instance of
     * childClass. Each group's children are checked before their subtrees. It returns null when no
     * group has such a child, including when the view is not a group.
     */
    private static View findParentOf(View view, Class<?> childClass) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (childClass.isInstance(group.getChildAt(i))) {
                    return group;
                }
                View found = findParentOf(group.getChildAt(i), childClass);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
