/*
 * Runs each Voice and each audio effect source over a two-second 440 Hz tone read from a WAV, then
 * checks the result's length and pitch, or its exact samples. writeTone writes a fresh tone.wav
 * into a temporary folder before each test, and source() opens a new WavAudioSource on that file
 * at every call. The result is saved through WavSaver or PcmAudioFile and read back, and readWav
 * asserts that the header agrees with the data. soundLength cuts trailing quiet before length and
 * pitch are measured, so silent padding at the end does not count.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voices and effects on a 440 Hz tone read from a WAV and saved to a WAV. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * N is two seconds of samples at RATE, which is 22050.
	 */
	static final int RATE = 11025, N = 2 * RATE;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	short[] tone;

	@Before
	public void writeTone() throws Exception {
		// The WAV is written at RATE, so every expectation here relies on AudioSource.SAMPLE_RATE
		// being that same rate.
		assertEquals(RATE, AudioSource.SAMPLE_RATE);
		tone = Tones.tone(440, RATE, N);
		Tones.writeWav(new File(tmp.getRoot(), "tone.wav"), tone, RATE);
	}

	WavAudioSource source() {
		return new WavAudioSource(tmp.getRoot(), "tone.wav");
	}

	/** Saves through WavSaver; the header must agree with the data. */
	short[] save(AudioSource src) throws Exception {
		File out = tmp.newFile();
		new WavSaver(src, out).save();
		return Tones.readWav(out, RATE);
	}

	/** Samples up to the last one that sounds, so padding of silence does not count. */
	static int soundLength(short[] s) {
		int n = s.length;
		// 500 is the quiet threshold, set against the tone's amplitude of 10000.
		while (n > 0 && Math.abs(s[n - 1]) < 500) {
			n--;
		}
		return n;
	}

	void assertLengthAndPitch(String what, short[] s, double length, double pitch) {
		// Length may miss by 5% of the input, and pitch by 3% of the expected frequency.
		assertEquals(what + " length", N * length, soundLength(s), N * 0.05);
		assertEquals(what + " pitch", 440 * pitch, Tones.pitch(s, soundLength(s), RATE), 440 * pitch * 0.03);
	}

	@Test
	public void readAndSaveKeepTheTone() throws Exception {
		WavAudioSource src = source();
		assertEquals(RATE, src.getSampleRate());
		// 22050 samples at 11025 Hz is 2000 ms.
		assertEquals(2000, src.getDuration());
		assertArrayEquals(tone, save(src));

		String wav = new File(tmp.getRoot(), "b.wav").getPath(), pcm = new File(tmp.getRoot(), "c.pcm").getPath();
		PcmAudioFile.saveAsWav(source(), wav);
		assertArrayEquals(tone, Tones.readWav(new File(wav), RATE));
		PcmAudioFile.save(source(), pcm);
		PcmAudioSource raw = new PcmAudioSource(new File(pcm));
		assertEquals(2000, raw.getDuration());
		assertArrayEquals(tone, Tones.pull(raw));
	}

	@Test
	public void voicesChangeLengthAndPitchAsNamed() throws Exception {
		// The rows follow Voice ordinal order, each giving a length factor and then a pitch
		// factor; a tempo t gives a length of 1 / t.
		double[][] expected = { // length, pitch
				{ 1, 1 }, { 1 / 0.75, 1 }, { 1 / 1.5, 1 }, { 0.5, 2 }, { 1 / 1.7, 1.7 }, { 1, 1.25 }, { 1, 1 },
				{ 1, 0.7692308 }, { 1, 1.1111112 }, { 1, 1 }, { 1 / 0.7, 0.7 }, { 1 / 0.9, 1.5 } };
		for (Voice v : Voice.values()) {
			AudioSource src = v.createAudioSource(source());
			// getDuration is in milliseconds and must fall within 2 ms of 2000 times the row's
			// length factor.
			assertEquals(v + " duration", 2000 * expected[v.ordinal()][0], src.getDuration(), 2);
			assertLengthAndPitch(v.name(), save(src), expected[v.ordinal()][0], expected[v.ordinal()][1]);
		}
	}

	@Test
	public void aStretchedVoiceSavesWhatItPlays() throws Exception {
		// Trimming 350 ms leaves 1650 of the 2000 ms, and FASTER's 1.5 tempo shortens that to 1650
		// / 2000 / 1.5 = 0.55 of the input.
		double length = 1650 / 2000.0 / 1.5;
		assertLengthAndPitch("FASTER", save(Voice.FASTER.createAudioSource(new TrimStartAudioSource(source(), 350))), length, 1);
		File pcm = tmp.newFile();
		PcmAudioFile.save(Voice.FASTER.createAudioSource(new TrimStartAudioSource(source(), 350)), pcm.getPath());
		assertLengthAndPitch("FASTER as pcm", Tones.pull(new PcmAudioSource(pcm)), length, 1);
	}

	@Test
	public void pitchShifterAndEffects() throws Exception {
		assertLengthAndPitch("DOG", save(new PitchShifterAudioSource(source(), PitchChange.DOG)), 0.8, 1.25);
		assertLengthAndPitch("COW", save(new PitchShifterAudioSource(source(), PitchChange.COW)), 1.25, 0.8);
		assertLengthAndPitch("alter", save(new AlterPitchAudioSource(source())), 1, 1);
		assertLengthAndPitch("flange", save(new FlangeAudioSource(source())), 1, 1);

		short[] loud = save(new AmplifyAudioSource(source(), 2f));
		assertEquals(2 * tone[100], loud[100]);
		short[] delayed = save(new DelayAudioSource(source(), 500));
		// 500 ms at 11025 Hz is RATE / 2 = 5512 samples of leading silence (integer division),
		// followed by the whole tone.
		assertEquals(N + RATE / 2, delayed.length);
		assertArrayEquals(tone, Arrays.copyOfRange(delayed, RATE / 2, delayed.length));
		short[] trimmed = save(new TrimStartAudioSource(source(), 500));
		// 1500 ms at 11025 Hz is 1500 * 11025 / 1000 = 16537 samples, with integer arithmetic
		// dropping the fraction.
		assertEquals(1500 * RATE / 1000, trimmed.length);
		assertArrayEquals(Arrays.copyOfRange(tone, RATE / 2, RATE / 2 + trimmed.length), trimmed);
		short[] looped = save(new LoopAudioSource(source(), 2));
		// With two passes, the second copy, from N to 2N, must match the tone exactly.
		assertArrayEquals(tone, Arrays.copyOfRange(looped, N, 2 * N));
		short[] list = save(new ListAudioSource(Arrays.asList(new SilenceAudioSource(1000), source())));
		// The 1000 ms of silence adds RATE samples before the tone.
		assertEquals(RATE + N, list.length);
		assertArrayEquals(tone, Arrays.copyOfRange(list, RATE, list.length));
		// Muted output keeps its full length, but every sample falls below soundLength's
		// threshold.
		assertEquals(0, soundLength(save(new MuteAudioSource(source()))));
		assertEquals(N, save(new MuteAudioSource(source())).length);
		// Read back at RATE, this source doubles the length and halves the pitch; the
		// three-argument form is expected to do the reverse.
		assertLengthAndPitch("resample", save(new ResampleAudioSource(source(), 2 * RATE)), 2, 0.5);
		assertLengthAndPitch("halve", save(new ResampleAudioSource(source(), 2 * RATE, RATE)), 0.5, 2);
	}

	@Test
	public void flangeSweepsItsDelay() throws Exception {
		short[] s = save(new FlangeAudioSource(source()));
		double min = Double.MAX_VALUE, max = 0;
		for (int w = 2; w < 20; w++) { // 100 ms windows after the echoes of the start have died
			double energy = 0;
			for (int i = w * RATE / 10; i < (w + 1) * RATE / 10; i++) {
				energy += s[i] * (double) s[i];
			}
			min = Math.min(min, energy);
			max = Math.max(max, energy);
		}
		// A sweeping delay moves the tone in and out of phase with its echo, so the quietest 100
		// ms window must hold less than half the energy of the loudest.
		assertTrue(min + " to " + max, max > 2 * min);
	}

	@Test
	public void mixAndReplicate() throws Exception {
		short[] other = Tones.tone(660, RATE, RATE);
		Tones.writeWav(new File(tmp.getRoot(), "b.wav"), other, RATE);
		short[] mix = save(new AudioMixer(source(), new WavAudioSource(tmp.getRoot(), "b.wav"), 0.5f));
		assertEquals(N, mix.length);
		// These indices lie inside the one-second background, where each source is weighted by
		// 0.5; a slack of 1 covers rounding.
		for (int i : new int[] { 7, 5000, RATE - 1 }) {
			assertEquals((int) (tone[i] * 0.5f + other[i] * 0.5f), mix[i], 1);
		}
		// the background ended: the main source goes on alone
		assertEquals(tone[RATE + 10], mix[RATE + 10]);

		AudioSourceReplicator r = new AudioSourceReplicator(source(), 2);
		AudioSource a = r.getAudioSource(0), b = r.getAudioSource(1);
		short[] sa = new short[0], sb = new short[0];
		// The two replicas are read alternately, one getSamples call each per pass, until both
		// have ended; each must deliver the whole tone.
		while (!a.isEnded() || !b.isEnded()) {
			sa = append(sa, a.getSamples());
			sb = append(sb, b.getSamples());
		}
		assertArrayEquals(tone, sa);
		assertArrayEquals(tone, sb);
	}

	static short[] append(short[] s, AudioSource.AudioSamples a) {
		// The copy is skipped for an empty read, so only the length is relied on then.
		short[] r = Arrays.copyOf(s, s.length + a.getLength());
		if (a.getLength() > 0) {
			System.arraycopy(a.getSamples(), 0, r, s.length, a.getLength());
		}
		return r;
	}
}
