package com.ixneren.common.android.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeStretchTest {

	@Test
	public void tempoChangesLengthAndKeepsPitch() {
		short[] in = Tones.tone(440, 11025, 22050);
		for (float tempo : new float[] { 0.6f, 0.75f, 1.5f }) {
			TimeStretch ts = TimeStretch.newInstance();
			ts.setParameters(11025, 40, 15, 8);
			ts.setTempo(tempo);
			// fed in uneven chunks, as a source gives them
			for (int pos = 0; pos < in.length; pos += 1000) {
				short[] chunk = java.util.Arrays.copyOfRange(in, pos, Math.min(in.length, pos + 1000));
				ts.putSamples(chunk, chunk.length);
			}
			FIFOSampleBuffer out = ts.getOutputBuffer();
			int n = out.numSamples();
			short[] s = new short[n];
			assertEquals(n, out.receiveSamples(s, n));
			// only the input held back for the last seek window (606 samples at 0.6) is missing
			assertEquals("length at " + tempo, in.length / tempo, n, 1100);
			assertEquals("pitch at " + tempo, 440, Tones.pitch(s, n, 11025), 6);
		}
	}
}
