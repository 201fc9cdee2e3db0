/*
 * Builds an 8 s movie script with background music, a voice-over and one sound effect. It drives
 * MultiChannelAudioPlayer through seek, start, pause, stop and release against Robolectric's
 * MediaPlayer and SoundPool shadows. A create listener collects each MediaPlayer shadow, and the
 * test finds the one playing a given file by its data source. The SoundPool is reached by
 * reflection on the private fields soundEffectsPlayer and soundPool, so renaming either field
 * breaks the test. Seek and playback callbacks land on the main looper, which waitFor idles while
 * it polls.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.SoundPool;
import android.os.Looper;

import com.ixneren.common.android.video.GlAnimatedMovieScript;
import com.ixneren.common.android.video.GlScriptAudioTrackObject.TrackType;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MultiChannelAudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsTracksAndEffectInStepWithTheMovie() throws Exception {
		// pop.wav is an empty file; only its path is used, to look up its playbacks in the
		// SoundPool shadow.
		String music = track("music.mp3"), voice = track("voice.mp3"), pop = tmp.newFile("pop.wav").getPath();
		Map<String, ShadowMediaPlayer> players = new ConcurrentHashMap<>();
		// Keys are the map size at creation time, "0", "1" and so on, so every shadow gets its own
		// entry.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.put(String.valueOf(players.size()), shadow));
		// Makes the player create Android MediaPlayer instances, which the create listener above
		// can see.
		MediaPlayerImplementationFactory.setBuilder(AndroidMediaPlayer.builder);

		GlAnimatedMovieScript script = new GlAnimatedMovieScript(1);
		script.addBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 8000);
		script.setAudioFadeBehaviour(GlAnimatedMovieScript.AudioFadeBehaviour.FADE_OUT_BACKGROUND_MUSIC);
		// music from 1 s into its file, lowered to 0.6 under the 0.45 voice-over, fading out over the last 3 s
		script.addMusicTrack(music, 0, 8000, 1000, 1f, TrackType.BACKGROUND_MUSIC);
		script.addMusicTrack(voice, 0, 8000, 0, 0.45f, TrackType.VOICE_OVER);
		// The effect is due at movie time 4900 ms, lasts 300 ms and has a gain of 0.5.
		script.addAudioEffect("pop", 4900, 300, pop, 0.5f);

		MultiChannelAudioPlayer player = new MultiChannelAudioPlayer(RuntimeEnvironment.getApplication());
		player.setScript(script);
		AtomicBoolean seekDone = new AtomicBoolean();
		player.setOnSeekCompleteListener(() -> seekDone.set(true));
		// At movie time 4800 the music, which starts 1000 ms into its file, is expected at 5800,
		// and the voice-over, which starts at 0, at 4800.
		player.seekTo(4800);
		waitFor(seekDone::get);
		// Only the two tracks use MediaPlayer; the effect goes through the SoundPool.
		assertEquals(2, players.size());
		ShadowMediaPlayer m = find(players, music), v = find(players, voice);
		assertEquals(5800, m.getCurrentPositionRaw());
		assertEquals(4800, v.getCurrentPositionRaw());
		// Seeking positions the players without starting them.
		assertFalse(m.isReallyPlaying() || v.isReallyPlaying());

		Object effects = ReflectionHelpers.getField(player, "soundEffectsPlayer");
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(effects, "soundPool"));
		player.start();
		waitFor(() -> m.isReallyPlaying() && v.isReallyPlaying());
		assertEquals(0.6f, m.getLeftVolume(), 1e-4f);
		assertEquals(0.45f, v.getRightVolume(), 1e-4f);
		// Playback starts at 4800 ms, before the effect's start at 4900 ms, so it has not played
		// yet.
		assertFalse(pool.wasPathPlayed(pop));
		// the effect plays once, at half its gain, 100 ms in
		waitFor(() -> pool.wasPathPlayed(pop));
		assertEquals(0.25f, pool.getPathPlaybacks(pop).get(0).leftVolume, 0);
		// the fade begins at movie time 5000, file position 6000, with a first small step
		waitFor(() -> m.getLeftVolume() < 0.59f);
		// Still above 0.25 shows that the volume falls in steps rather than dropping straight to
		// its end value.
		assertTrue(m.getLeftVolume() > 0.25f);

		player.pause();
		waitFor(() -> !m.isReallyPlaying() && !v.isReallyPlaying());
		player.stop();
		// stop() takes both players to the END state, the state a released MediaPlayer is in.
		waitFor(() -> m.getState() == ShadowMediaPlayer.State.END && v.getState() == ShadowMediaPlayer.State.END);
		player.release();
		// Across pause and stop the effect was played exactly once.
		assertEquals(1, pool.getPathPlaybacks(pop).size());
	}

	private String track(String name) throws Exception {
		String path = tmp.newFile(name).getPath();
		// Tells the MediaPlayer shadow that this file lasts 9000 ms and prepares with no delay, so
		// tracks of 8000 ms fit inside it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(9000, 0));
		return path;
	}

	/**
	 * Compares data sources in the same form the shadow stores them, and fails the test when no
	 * player uses the file.
	 */
	private static ShadowMediaPlayer find(Map<String, ShadowMediaPlayer> players, String path) {
		for (ShadowMediaPlayer p : players.values()) {
			if (p.getDataSource().equals(DataSource.toDataSource(path))) {
				return p;
			}
		}
		throw new AssertionError("no player for " + path);
	}

	/** Runs the main looper (seek callbacks land there) until the condition holds, for at most 5 s. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 10 ms. The last assert tests the condition once more, so a timeout
		// fails the test.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
