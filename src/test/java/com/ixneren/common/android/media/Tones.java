/*
 * Helpers for the media tests. tone builds a sine wave of amplitude 10000. writeWav and writePcm
 * put samples into a file, and readWav reads a WAV back while asserting its header. pitch
 * estimates a frequency by counting sign changes, and pull drains an AudioSource into one array. A
 * test writes a tone with writeWav, runs it through a source, then checks what pull or readWav
 * returns, using pitch.
 */
package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Test sound: sine tones, WAV files written and checked byte by byte, pitch by zero crossings. */
final class Tones {
	private Tones() {
	}

	static short[] tone(double hz, int rate, int count) {
		short[] s = new short[count];
		for (int i = 0; i < count; i++) {
			// An amplitude of 10000 keeps each sample well inside the short range, so no value
			// wraps when cast.
			s[i] = (short) (10000 * Math.sin(2 * Math.PI * hz * i / rate));
		}
		return s;
	}

	static File writeWav(File file, short[] s, int rate) throws IOException {
		// The buffer holds a 44-byte header, then two bytes for each mono 16-bit sample; the RIFF
		// size counts everything after the first 8 bytes, hence 36 plus the data.
		ByteBuffer b = ByteBuffer.allocate(44 + 2 * s.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + 2 * s.length).put("WAVEfmt ".getBytes()).putInt(16);
		// Format 1 (PCM), one channel, a byte rate of 2 * rate, a block align of 2 and 16 bits per
		// sample.
		b.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2).putShort((short) 16);
		b.put("data".getBytes()).putInt(2 * s.length);
		for (short v : s) {
			b.putShort(v);
		}
		Files.write(file.toPath(), b.array());
		return file;
	}

	/** Reads a mono 16-bit WAV, asserting that its header agrees with its data. */
	static short[] readWav(File file, int rate) throws IOException {
		byte[] all = Files.readAllBytes(file.toPath());
		ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF size", all.length - 8, b.getInt(4));
		assertEquals("rate", rate, b.getInt(24));
		assertEquals("data size", all.length - 44, b.getInt(40));
		short[] s = new short[(all.length - 44) / 2];
		b.position(44);
		b.asShortBuffer().get(s);
		return s;
	}

	/** Big-endian raw PCM as PcmAudioRecorder writes it. */
	static File writePcm(File file, short[] s) throws IOException {
		try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
			// ByteBuffer defaults to big-endian, so these bytes are in the opposite order to
			// writeWav's.
			ByteBuffer b = ByteBuffer.allocate(2 * s.length);
			b.asShortBuffer().put(s);
			f.write(b.array());
		}
		return file;
	}

	/** Frequency from the zero crossings of the middle half, where no fade or tail counts. */
	static double pitch(short[] s, int length, int rate) {
		int from = length / 4, to = 3 * length / 4, crossings = 0;
		for (int i = from + 1; i < to; i++) {
			if ((s[i - 1] < 0) != (s[i] < 0)) {
				crossings++;
			}
		}
		// Each period has two sign changes, so the frequency is crossings / 2 / seconds. For
		// example, 440 Hz over 11025 samples at 11025 Hz gives about 880 crossings, and 880 *
		// 11025 / 2 / 11025 = 440.
		return crossings * rate / 2.0 / (to - from);
	}

	static short[] pull(AudioSource src) {
		short[] out = new short[0];
		int n = 0;
		// The guard caps the loop, so a source that never ends fails the test instead of hanging
		// it.
		for (int guard = 0; guard < 100000; guard++) {
			AudioSource.AudioSamples a = src.getSamples();
			// The loop stops only when an empty read comes with the end flag; an empty read before
			// the end just loops again.
			if (a.getLength() == 0 && src.isEnded()) {
				break;
			}
			if (n + a.getLength() > out.length) {
				// Growing to twice the needed size keeps reallocations rare.
				out = java.util.Arrays.copyOf(out, 2 * (n + a.getLength()));
			}
			if (a.getLength() > 0) {
				System.arraycopy(a.getSamples(), 0, out, n, a.getLength());
			}
			n += a.getLength();
		}
		return java.util.Arrays.copyOf(out, n);
	}
}
