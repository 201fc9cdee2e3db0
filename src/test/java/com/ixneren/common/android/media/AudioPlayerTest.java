/*
 * Plays a generated two-second 440 Hz WAV through AudioPlayer, with AudioTrack replaced by the
 * PlayedAudio shadow. It then checks that the track received exactly the source samples, in order,
 * and that both onStart and onEnd fired.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayedAudio.class)
public class AudioPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void playsTheWholeStream() throws Exception {
		// 2 * 11025 samples at 11025 Hz last 2 s, hence the 2000 ms duration expected below.
		short[] tone = Tones.tone(440, 11025, 2 * 11025);
		Tones.writeWav(new File(tmp.getRoot(), "t.wav"), tone, 11025);
		AudioPlayer player = new AudioPlayer(new WavAudioSource(tmp.getRoot(), "t.wav"));
		assertEquals(2000, player.getDuration());
		CountDownLatch started = new CountDownLatch(1), ended = new CountDownLatch(1);
		player.setOnChangeListener(new AudioPlayer.OnChangeListener() {
			@Override
			public void onStart() {
				started.countDown();
			}

			@Override
			public void onEnd() {
				ended.countDown();
			}
		});
		// Empties the shadow's shared buffer, so samples left over from earlier tests in the same
		// JVM are not counted.
		PlayedAudio.take();
		player.start();
		assertTrue(ended.await(10, TimeUnit.SECONDS));
		assertEquals(0, started.getCount());
		assertArrayEquals(tone, PlayedAudio.take());
		player.release();
	}
}
