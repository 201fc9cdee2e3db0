/*
 * Checks, through Robolectric's shadow of the player's private SoundPool, that an effect given to
 * the constructor is played once loading completes, that an effect never given is not played, and
 * that play after destroy returns quietly.
 */
package com.ixneren.common.android.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SoundEffectsPlayerTest {

	@Test
	public void playsLoadedEffectsUntilDestroyed() throws Exception {
		int click = 0x7f0b0001, chime = 0x7f0b0002;
		SoundEffectsPlayer player = new SoundEffectsPlayer(RuntimeEnvironment.getApplication(), new int[] { click, 0 }, 2);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(player, "soundPool"));
		// Polls at most 100 times, 20 ms apart (about two seconds in all), retrying play until the
		// shadow records the effect as played.
		for (int i = 0; i < 100 && !pool.wasResourcePlayed(click); i++) {
			Thread.sleep(20); // loading runs on its own thread
			player.play(click);
		}
		assertTrue(pool.wasResourcePlayed(click));
		player.play(chime);
		assertFalse(pool.wasResourcePlayed(chime));
		player.destroy();
		player.play(click); // after destroy: nothing, no failure
	}
}
