/*
 * Wraps another AudioSource and applies a flanger. Each sample is mixed with a copy read from a
 * circular delay line at a fractional delay that sweeps slowly, and feedback is written back into
 * the line. getSamples pulls a block from the wrapped source, converts each 16-bit sample to
 * float, passes it through adjust and writes the clamped result into a reused output buffer.
 * Duration, end state and close are delegated. The delay lines, write counter and sweep state
 * carry across calls, so blocks must be fed in playback order.
 */
package com.ixneren.common.android.media;

public class FlangeAudioSource implements AudioSource {

	private AudioSource source;

	private float delay;
	private float tdelay0;
	private float tdelay1;
	private float offset;
	private float mix;
	private float feedback;
	private float tpos;
	private float depth;

	private float trate;
	private boolean isTriangle;
	private int dir0;
	private int dir1;

	private static final float TWO_PI = 3.141592654f * 2;
	private static final int MAX_WG_DELAY = 16384;

	private int counter;
	private float[] buffer = new float[2*MAX_WG_DELAY+ 2];
	private int buffer0 = 0;
	private int buffer1 = MAX_WG_DELAY + 1;
	private float sdelay0;
	private float sdelay1;

	/**
	 * The output buffer is reused on each call, so callers must consume a block before requesting
	 * the next.
	 */
	private short[] modifiedData = new short[4096];
	private AudioSamples modifiedSamples = new AudioSamples(modifiedData);

	public FlangeAudioSource(AudioSource source) {
		this.source = source;

		mix = 0.9f;
		delay = 4f;
		tdelay0 = delay;
		offset = 8f;
		tdelay1 = tdelay0 + offset;
		feedback = 0.8f;

		// Converts the delays from milliseconds to sample counts at SAMPLE_RATE.
		sdelay0 = tdelay0 / 1000 * AudioSource.SAMPLE_RATE;
		sdelay1 = tdelay1 / 1000 * AudioSource.SAMPLE_RATE;

		// The sweep stays within delay ± depth, so the delay never drops below 0.1 ms (e.g.
		// 0.1..7.9 ms for the default 4 ms).
		depth = delay - 0.1f;
		// The triangle moves depth ms per second, so one full sweep takes four seconds.
		trate = depth / AudioSource.SAMPLE_RATE;
		isTriangle = true;
		tpos = 0.0f;

	}

	public FlangeAudioSource(AudioSource source, float delay, float offset, float mix, float feedback) {
		this.source = source;

		this.mix = mix;
		this.delay = delay;
		tdelay0 = delay;
		this.offset = offset;
		tdelay1 = tdelay0 + offset;
		this.feedback = feedback;

		sdelay0 = tdelay0 / 1000 * AudioSource.SAMPLE_RATE;
		sdelay1 = tdelay1 / 1000 * AudioSource.SAMPLE_RATE;

		depth = delay-0.1f;
		trate = depth / AudioSource.SAMPLE_RATE;
		isTriangle = true;
		tpos = 0.0f;

	}

	public AudioSamples getSamples() {
		AudioSamples samples = source.getSamples();

		int length = samples.length;
		if (length > modifiedData.length) {
			// Grows with 100 samples of slack; a block returned earlier keeps the old array.
			modifiedData = new short[length + 100];
			modifiedSamples = new AudioSamples(modifiedData);
		}

		for (int i=0; i < length; ++i) {
			float value = samples.samples[i]/32768f;
			float modifiedValue = adjust(value, value);
			// Clamps to the 16-bit range: an output of 1.2 becomes 39321, which is clamped to
			// 32767.
			modifiedData[i] = (short) Math.max(-32768f, Math.min(32767f, modifiedValue * 32768f));
		}

		modifiedSamples.setLength(length);

		return modifiedSamples;
	}

	@Override
	public int getDuration() {
		return source.getDuration();
	}

	@Override
	public boolean isEnded() {
		return source.isEnded();
	}

	@Override
	public void close() {
		source.close();
	}

	private float adjust(float l, float r) {
		// Read positions trail the write counter by the current delay in samples, wrapped into the
		// ring.
		float _t0 = counter - sdelay0;
		float _t1 = counter - sdelay1;

		if (_t0 < 0f) {
			_t0 += MAX_WG_DELAY;
		}
		if (_t1 < 0f) {
			_t1 += MAX_WG_DELAY;
		}

		int t0 = (int) _t0;
		int t1 = (int) _t1;

		// The four neighbouring taps for cubic interpolation, each wrapped at the ring's ends.
		int t_1 = t0 - 1;
		int t_1_1 = t1 - 1;
		int t1_0 = t0 + 1;
		int t1_1 = t1 + 1;
		int t2_0 = t1_0 + 1;
		int t2_1 = t1_1 + 1;

		t_1 = t_1 < 0 ? MAX_WG_DELAY-1 : t_1;
		t_1_1 = t_1_1 < 0 ? MAX_WG_DELAY-1 : t_1_1;
		t1_0 = t1_0 >= MAX_WG_DELAY ? 0 : t1_0;
		t1_1 = t1_1 >= MAX_WG_DELAY ? 0 : t1_1;
		t2_0 = t2_0 >= MAX_WG_DELAY ? 0 : t2_0;
		t2_1 = t2_1 >= MAX_WG_DELAY ? 0 : t2_1;

		float t_10 = buffer[t_1 + buffer0];
		float t_11 = buffer[t_1_1 + buffer1];

		float t00 = buffer[t0 + buffer0];
		float t01 = buffer[t1 + buffer1];

		float t10 = buffer[t1_0 + buffer0];
		float t11 = buffer[t1_1 + buffer1];

		float t20 = buffer[t2_0 + buffer0];
		float t21 = buffer[t2_1 + buffer1];

		// The fractional part of the read position is the interpolation weight.
		float xx0 = _t0 - t0;
		float xx1 = _t1 - t1;

		// cubic interpolation of the delayed samples
		float delayedA = ((((t20 - t_10) * 0.5f + (t00 - t10) * 1.5f) * xx0
				+ (t_10 - t00 * 2.5f + t10 * 2f - t20 * 0.5f)) * xx0
				+ (t10 - t_10) * 0.5f) * xx0 + t00;

		float delayedB = ((((t21 - t_11) * 0.5f + (t01 - t11) * 1.5f) * xx1
				+ (t_11 - 2.5f * t01 + 2f * t11 - t21 * 0.5f)) * xx1
				+ (t11 - t_11) * 0.5f) * xx1 + t01;

		// Input plus scaled delayed output goes back into the line; this is where the feedback
		// repeats come from.
		buffer[counter + buffer0] = l + delayedA * feedback;
		buffer[counter + buffer1] = r + delayedB * feedback;

		// With mix 0.9 the output is 10% dry and 90% delayed.
		float alternatelo = (1-mix)*l + delayedA * mix;

		// counter up
		counter++;
		if (counter >= MAX_WG_DELAY) counter = 0;

		// Triangle sweep: each sample moves the delay by trate and reverses at delay ± depth. Both
		// directions start at 0, meaning downward.
		if (isTriangle) {
			tdelay0 = dir0 != 0 ? tdelay0 + trate : tdelay0 - trate;
			tdelay1 = dir1 != 0 ? tdelay1 + trate : tdelay1 - trate;

			if (tdelay0 >= delay + depth) {
				dir0 = 0;
			}

			if (tdelay1 >= delay + depth) {
				dir1 = 0;
			}

			if (tdelay0 <= delay - depth) {
				dir0 = 1;
			}

			if (tdelay1 <= delay - depth) {
				dir1 = 1;
			}
		} else {
			// Sine sweep, with offset used as the phase shift between the two lines.
			tdelay0 = delay + (delay - 0.1f)*(float)Math.sin(tpos);
			tdelay1 = delay + (delay - 0.1f)*(float)Math.sin(tpos + offset);
			tpos += trate;
			if (tpos > TWO_PI) tpos = 0.0f;
		}

		// Recomputed so that the next sample reads at the new delay.
		sdelay0 = tdelay0/1000 * AudioSource.SAMPLE_RATE;
		sdelay1 = tdelay1/1000 * AudioSource.SAMPLE_RATE;

		return alternatelo;

	}

}
