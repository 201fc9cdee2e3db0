/*
 * Tests PcmAudioFile's noise removal and levelling, WAV export with each PitchChange, silence
 * detection and handling of lengths beyond 32-bit products, mostly on one-second recordings
 * written through Tones. recording() builds them from low noise with a sine in the middle, so the
 * tone's range is known and so are the samples that should stay or become silent. The checks read
 * results back as samples through PcmAudioSource or Tones.readWav.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixneren.common.TimeDuration;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Raw recordings: quiet noise, from 250 to 750 ms a 440 Hz tone, then quiet noise again. */
@RunWith(RobolectricTestRunner.class)
public class PcmAudioFileTest {
	/**
	 * Q = 5 * 11025 / 20 = 2756 samples, about 250 ms, so the tone spans samples 2756 to 8268,
	 * about 250 to 750 ms.
	 */
	static final int RATE = 11025, Q = 5 * RATE / 20;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File recording(int amplitude) throws Exception {
		short[] s = new short[RATE];
		for (int i = 0; i < RATE; i++) {
			// The noise outside the tone cycles through -120 to 120 in steps of 40, far below the
			// tone's amplitude.
			s[i] = i >= Q && i < 3 * Q ? (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / RATE)) : (short) (i % 7 * 40 - 120);
		}
		return Tones.writePcm(tmp.newFile(), s);
	}

	@Test
	public void removesNoiseAndLevels() throws Exception {
		File out = tmp.newFile();
		PcmAudioFile.removeBackgroundNoiseAndLevel(recording(10000), out);
		short[] s = Tones.pull(new PcmAudioSource(out));
		assertEquals(RATE, s.length);
		// amplified 2.8 times to a peak of 28000, the noise around it silenced but for the fades
		assertEquals(28000, max(s, Q, 3 * Q), 10);
		assertEquals(0, max(s, 0, Q - 100));
		assertEquals(0, max(s, 3 * Q + 700, RATE));
		assertEquals(440, Tones.pitch(Arrays.copyOfRange(s, Q, 3 * Q), 2 * Q, RATE), 5);

		// a quiet recording is amplified at most 4 times
		PcmAudioFile.removeBackgroundNoiseAndLevel(recording(2000), out);
		assertEquals(8000, max(Tones.pull(new PcmAudioSource(out)), Q, 3 * Q), 10);
	}

	@Test
	public void shortQuietStartKeepsItsLength() throws Exception {
		// Half a second: only 30 samples of noise, then a square wave that switches between 10000
		// and -10000 every 12 samples.
		short[] s = new short[RATE / 2];
		for (int i = 0; i < s.length; i++) {
			s[i] = i < 30 ? (short) (i % 7 * 40 - 120) : (short) (i / 12 % 2 == 0 ? 10000 : -10000);
		}
		File out = tmp.newFile();
		PcmAudioFile.removeBackgroundNoiseAndLevel(Tones.writePcm(tmp.newFile(), s), out);
		// Even with so short a quiet start, the output keeps the input's sample count.
		assertEquals(s.length, Tones.pull(new PcmAudioSource(out)).length);
	}

	/**
	 * Largest absolute sample in [from, to), or 0 for an empty range.
	 */
	static int max(short[] s, int from, int to) {
		int m = 0;
		for (int i = from; i < to; i++) {
			m = Math.max(m, Math.abs(s[i]));
		}
		return m;
	}

	@Test
	public void savesAsWavWithPitchChangeAndMatchingHeader() throws Exception {
		File pcm = recording(10000), wav = tmp.newFile();
		// For each PitchChange, the sample count scales by the stretch factor and the tone's pitch
		// divides by it, within 3 %.
		for (PitchChange p : PitchChange.values()) {
			PcmAudioFile.saveAsWav(pcm, wav, p);
			short[] s = Tones.readWav(wav, RATE);
			float f = p.getStretchFactor();
			assertEquals(p.name(), RATE * f, s.length, 1);
			short[] tone = Arrays.copyOfRange(s, (int) (Q * f), (int) (3 * Q * f));
			assertEquals(p.name(), 440 / f, Tones.pitch(tone, tone.length, RATE), 440 / f * 0.03);
		}
	}

	@Test
	public void findsSilentTimes() throws Exception {
		File pcm = recording(10000);
		// 11025 samples of 2 bytes at 11025 Hz make 1000 ms.
		assertEquals(1000, PcmAudioFile.getDurationMs(pcm));
		ArrayList<TimeDuration> silent = PcmAudioFile.getSilentTimes(pcm);
		assertEquals(2, silent.size());
		assertEquals("0-250", silent.get(0).getStartTime() + "-" + silent.get(0).getEndTime());
		// the tone's last three samples, loud and negative, fall in the window from 750 ms
		assertEquals("800-1050", silent.get(1).getStartTime() + "-" + silent.get(1).getEndTime());
	}

	@Test
	public void longWavsKeepTheirLength() throws Exception {
		// 100 s at 11025 Hz is more than 2^31 / 1000 bytes
		File wav = tmp.newFile("long.wav");
		Tones.writeWav(wav, new short[0], RATE);
		try (RandomAccessFile f = new RandomAccessFile(wav, "rw")) {
			// 44 header bytes plus 2 * 100 * 11025 = 2205000 data bytes; times 1000 that exceeds
			// 2^31, yet the duration must come out as 100000 ms.
			f.setLength(44 + 2 * 100 * RATE);
		}
		assertEquals(100000, new WavAudioSource(tmp.getRoot(), "long.wav").getDuration());

		// 60 s at 44100 Hz is more than 2^31 / 1000 samples
		File out = tmp.newFile();
		// 60 * 44100 = 2646000 samples; times 1000 that exceeds 2^31. Offset 40 of a standard WAV
		// header holds the data chunk's byte count, here 5292000.
		PcmAudioFile.saveAsWav(new MuteAudioSource(new SilenceAudioSource(60000)), 44100, out.getPath());
		ByteBuffer header = ByteBuffer.wrap(Arrays.copyOf(Files.readAllBytes(out.toPath()), 44)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(60 * 44100 * 2, header.getInt(40));
	}
}
