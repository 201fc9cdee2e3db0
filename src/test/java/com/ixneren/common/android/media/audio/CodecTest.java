/*
 * Drives the codec pipeline end to end under Robolectric's shadows. FileDecoder reads a tone
 * registered with ShadowMediaExtractor, and MonoFilter, VolumeFilter or ResampleFilter change it.
 * MergedAudioDataSource mixes tracks, then Encoder with SimpleAudioMuxer writes the result or
 * AudioDataSourcePlayer plays it. Sources push blocks to a target SamplesProcessor, and a null
 * array marks the end. passThroughCodecs registers copying codecs before each test, and clear
 * removes them and the extractor tracks afterwards, so no test sees another's registrations. The
 * output is read back as little-endian shorts and checked by length, zero-crossing pitch and peak.
 */
package com.ixneren.common.android.media.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.media.PlayedAudio;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

/**
 * Decode, filter, mix, encode and mux through Robolectric's codec shadows: the codecs pass PCM
 * through and the muxer writes the samples it gets, so the output holds the encoder's input.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {
	/**
	 * The MIME type for AAC audio; both the decoder and the encoder are registered under it.
	 */
	static final String AAC = "audio/mp4a-latm";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void passThroughCodecs() {
		// Each codec copies its input buffer to its output unchanged, with 8192-byte buffers on
		// both sides.
		ShadowMediaCodec.CodecConfig pass = new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in));
		ShadowMediaCodec.addDecoder(AAC, pass);
		ShadowMediaCodec.addEncoder(AAC, pass);
	}

	@After
	public void clear() {
		ShadowMediaCodec.clearCodecs();
		ShadowMediaExtractor.reset();
	}

	/** An audio file of one second of 440 Hz, the same tone on each channel. */
	FileDecoder decoder(int rate, int channels) throws Exception {
		File f = tmp.newFile();
		// Frames are interleaved 16-bit samples; i / channels is the frame index, so every channel
		// of a frame gets the same value.
		ByteBuffer pcm = ByteBuffer.allocate(2 * rate * channels).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < rate * channels; i++) {
			pcm.putShort((short) (10000 * Math.sin(2 * Math.PI * 440 * (i / channels) / rate)));
		}
		MediaFormat format = MediaFormat.createAudioFormat(AAC, rate, channels);
		// One second, given in microseconds.
		format.setLong(MediaFormat.KEY_DURATION, 1000000L);
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, pcm.array());
		FileDecoder decoder = new FileDecoder(Clocks.getSystemClock());
		decoder.setDataSource(f.getPath());
		return decoder;
	}

	short[] encode(AudioDataSource source) throws Exception {
		File out = tmp.newFile("out.mp4");
		// Encoding is not real time: a clock held still stops no creator before its end, however
		// slowly the machine runs; moved on afterwards, it lets the prefetcher finish.
		Clocks.SimulatedClock clock = Clocks.getSimulatedClock();
		// The encoder becomes the source's target before any creator starts, as a source drops
		// what it makes while it has none.
		Encoder encoder = new Encoder(source, new SimpleAudioMuxer(out.getPath()));
		// Started only after the Encoder exists, for the reason given above.
		new PrefetchManagerThread(source, clock).start();
		encoder.encode();
		// 3600000 ms is one hour, far beyond any source in these tests.
		clock.advance(3600000);
		byte[] b = Files.readAllBytes(out.toPath());
		// Two bytes per sample, since the pass-through muxer's file holds the encoder's PCM input
		// as it was.
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	static double pitch(short[] s, int rate) {
		int crossings = 0;
		for (int i = 1; i < s.length; i++) {
			crossings += (s[i - 1] < 0) != (s[i] < 0) ? 1 : 0;
		}
		// Counts over the whole array. For example, 440 Hz over 44100 samples at 44100 Hz gives
		// about 880 crossings, and 880 * 44100 / 2 / 44100 = 440.
		return crossings * rate / 2.0 / s.length;
	}

	static int peak(short[] s) {
		int m = 0;
		for (short v : s) {
			m = Math.max(m, Math.abs(v));
		}
		return m;
	}

	@Test
	public void decodesStereoToMonoAndEncodes() throws Exception {
		FileDecoder decoder = decoder(44100, 2);
		decoder.prepare();
		short[] s = encode(new MonoFilter(decoder.getOutputDataSource()));
		// 44100 stereo frames become 44100 mono samples, and the peak stays near 10000 because
		// both channels hold the same value.
		assertEquals(44100, s.length);
		assertEquals(440, pitch(s, 44100), 3);
		assertEquals(10000, peak(s), 2);
	}

	/** The clock answers the starting thread late, so the prefetcher's first pass reads it first. */
	@Test
	public void prefetcherLetsACreatorRunToItsEnd() throws Exception {
		FileDecoder decoder = decoder(44100, 2);
		decoder.prepare();
		int[] got = new int[2];
		// got[0] sums the delivered sample counts, and got[1] counts end markers (null arrays).
		decoder.getOutputDataSource().setTargetSamplesProcessor((t, s, n) -> got[s == null ? 1 : 0] += s == null ? 1 : n);
		Thread starter = Thread.currentThread();
		new PrefetchManagerThread(decoder.getOutputDataSource(), new Clocks.SystemClock() {
			@Override
			public long getCurrentTimeMillis() {
				// Only the test thread sleeps 300 ms when it reads this clock, so the prefetcher
				// thread reads it first.
				if (Thread.currentThread() == starter) {
					sleep(300);
				}
				return super.getCurrentTimeMillis();
			}
		}).start();
		// Polls for up to 5 seconds for the end marker.
		for (int i = 0; i < 250 && got[1] == 0; i++) {
			Thread.sleep(20);
		}
		assertEquals(1, got[1]);
		// Exactly one end marker and 88200 shorts: one second of 44100 Hz stereo is 2 * 44100
		// interleaved samples.
		assertEquals(88200, got[0]);
	}

	@Test
	public void volumeRampRunsOnFramesOfAStereoSource() throws Exception {
		SilenceCreator stereo = new SilenceCreator(Clocks.getSystemClock());
		// 1000 ms at 11025 Hz with 2 channels.
		stereo.setDataSource(1000, 11025, 2);
		stereo.prepare();
		VolumeFilter volume = new VolumeFilter(stereo.getOutputDataSource());
		// The volume is 1 at time 0 and falls to 0 at 100000 µs (0.1 s); 0.1 s at 11025 Hz is
		// about 1103 frames, hence 2 * 1103 shorts.
		volume.setVolume(0, 1);
		volume.setVolume(100000, 0);
		short[] s = new short[2 * 1103];
		java.util.Arrays.fill(s, (short) 10000);
		volume.applyFilter(0, s, s.length, (t, samples, n) -> {});
		// Frame 551 is 0.05 s in, halfway along the ramp, so its left and right shorts, at 2 * 551
		// and 2 * 551 + 1, both sit near half of 10000.
		assertEquals(5000, s[2 * 551], 20);
		assertEquals(5000, s[2 * 551 + 1], 20);
	}

	/** One second of silence at 22050 Hz mono with a tone mixed in at half volume. */
	MergedAudioDataSource mix() throws Exception {
		SilenceCreator silence = new SilenceCreator(Clocks.getSystemClock());
		// 1000 ms of mono at 22050 Hz is the main track that sets the length.
		silence.setDataSource(1000, 22050, 1);
		silence.prepare();
		MergedAudioDataSource merged = new MergedAudioDataSource(silence.getOutputDataSource());
		FileDecoder decoder = decoder(11025, 2);
		decoder.prepare();
		VolumeFilter volume = new VolumeFilter(decoder.getOutputDataSource());
		// Half volume from time 0, so the tone's peak of 10000 mixes into the silence at about
		// 5000.
		volume.setVolume(0, 0.5f);
		// resampled from 11025 to 22050 Hz and made mono to match the silence
		merged.addTrack(volume, 0);
		return merged;
	}

	@Test
	public void mixesATrackAtItsVolumeIntoSilence() throws Exception {
		short[] s = encode(mix());
		// 22050 samples, give or take one 1024-sample buffer.
		assertEquals(22050, s.length, 1024);
		assertEquals(440, pitch(java.util.Arrays.copyOf(s, 22050), 22050), 3);
		// Half of the 10000 peak, with a slack of 60.
		assertEquals(5000, peak(s), 60);
	}

	@Test
	@Config(shadows = PlayedAudio.class)
	public void previewPlaysTheMix() throws Exception {
		// Takes whatever audio the shadow has already recorded, so only this player's output is
		// collected below.
		PlayedAudio.take();
		AudioDataSourcePlayer player = new AudioDataSourcePlayer(mix());
		// Polls for up to 10 s for the player to become ready.
		for (int i = 0; i < 500 && !player.isReady(); i++) {
			Thread.sleep(20);
		}
		assertTrue(player.isReady());
		player.play();
		short[] s = new short[0];
		// Gathers what the shadow recorded every 20 ms, until one second at 22050 Hz has played or
		// 10 s have passed.
		for (int i = 0; i < 500 && s.length < 22050; i++) {
			Thread.sleep(20);
			s = concat(s, PlayedAudio.take());
		}
		assertEquals(22050, s.length, 1024);
		assertEquals(440, pitch(java.util.Arrays.copyOf(s, 22050), 22050), 3);
		player.stop();
	}

	static short[] concat(short[] a, short[] b) {
		short[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Stopped before it plays, a preview lets the creator feeding it run out. */
	@Test
	public void stoppedPreviewLetsItsCreatorEnd() throws Exception {
		SilenceCreator silence = new SilenceCreator(Clocks.getSystemClock());
		// 60 s of silence, far longer than any wait in this test.
		silence.setDataSource(60000, 22050, 1);
		silence.prepare();
		AudioDataSourcePlayer player = new AudioDataSourcePlayer(silence.getOutputDataSource());
		for (int i = 0; i < 500 && !player.isReady(); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		player.stop();
		// Polls for up to 5 s for the creator to stop.
		for (int i = 0; i < 250 && !silence.isStopped(); i++) {
			Thread.sleep(20);
		}
		assertTrue(silence.isStopped());
	}

	@Test
	public void mainTrackAlonePassesThrough() {
		AudioDataSource main = new AudioDataSource(22050, 1, 1000000);
		MergedAudioDataSource merged = new MergedAudioDataSource(main);
		int[] n = new int[1];
		// With no track added, each block from main reaches the target at its full size.
		merged.setTargetSamplesProcessor((t, s, k) -> n[0] += k);
		main.addSamples(0, new short[1024], 1024);
		assertEquals(1024, n[0]);
	}

	/** A stereo track placed 5 ms (220.5 frames) in keeps its left and right channels. */
	@Test
	public void mixedStereoTrackKeepsItsChannels() {
		// The track is 0.1 s (100000 µs), which is 4410 stereo frames or 8820 shorts; main is 1 s,
		// which is 88200 shorts.
		AudioDataSource main = new AudioDataSource(44100, 2, 1000000), track = new AudioDataSource(44100, 2, 100000);
		MergedAudioDataSource merged = new MergedAudioDataSource(main);
		// Placed at 5000 µs, which is 220.5 frames in at 44100 Hz.
		merged.addTrack(track, 5000);
		short[][] mixed = { new short[0] };
		// Skips the null end marker and appends each block's first k shorts.
		merged.setTargetSamplesProcessor((t, s, k) -> mixed[0] = s == null ? mixed[0] : concat(mixed[0], java.util.Arrays.copyOf(s, k)));
		short[] leftRight = new short[8820];
		for (int i = 0; i < leftRight.length; i++) {
			// Left samples are positive and right ones negative, so a swapped or misaligned
			// channel shows up as a wrong sign.
			leftRight[i] = (short) (i % 2 == 0 ? 1000 : -1000);
		}
		track.addSamples(0, leftRight, leftRight.length);
		// A null array at the track's end time marks its end.
		track.addSamples(100000, null, 0);
		main.addSamples(0, new short[88200], 88200);
		main.addSamples(1000000, null, 0);
		assertEquals(88200, mixed[0].length);
		for (int i = 0; i < mixed[0].length; i++) {
			assertTrue(i + ": " + mixed[0][i], i % 2 == 0 ? mixed[0][i] >= 0 : mixed[0][i] <= 0);
		}
		// Short 440 is the left sample of frame 220, and it must carry the track's full 1000.
		assertEquals(1000, mixed[0][440]);
	}

	/** Resampled stereo stays interleaved, left then right, buffer after buffer. */
	@Test
	public void resamplingKeepsStereoChannelsApart() {
		short[] leftRight = { 1000, -1000, 1000, -1000 };
		short[][] got = { new short[0] };
		SamplesProcessor collect = (t, s, n) -> got[0] = concat(got[0], java.util.Arrays.copyOf(s, n));
		new ResampleFilter(new AudioDataSource(11025, 2, 1000000), 22050).applyFilter(0, leftRight, 4, collect);
		// Two stereo frames at 11025 Hz become four at 22050 Hz; the first output frame holds half
		// of each channel's value, and the rest keep it.
		assertArrayEquals(new short[] { 500, -500, 1000, -1000, 1000, -1000, 1000, -1000 }, got[0]);

		got[0] = new short[0];
		// At a 48000 / 44100 ratio, fed as two buffers, every output short must stay on its own
		// channel across the buffer boundary.
		ResampleFilter to48k = new ResampleFilter(new AudioDataSource(44100, 2, 1000000), 48000);
		to48k.applyFilter(0, leftRight, 4, collect);
		to48k.applyFilter(0, leftRight, 4, collect);
		for (int i = 0; i < got[0].length; i++) {
			assertEquals(i % 2 == 0 ? 1000 : -1000, got[0][i]);
		}
	}
}
