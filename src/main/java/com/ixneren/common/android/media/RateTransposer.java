package com.ixneren.common.android.media;

/**
 * Changes playback rate by linear interpolation on mono 16-bit samples. Results accumulate in
 * getOutputBuffer(), and instances come only from newInstance().
 */
public abstract class RateTransposer {

	private static class RateTransposerInteger extends RateTransposer {

		private int iRate;
		private int iSlopeCount;
		private short sPrevSampleL;
		/**
		 * The rate is held in 16.16 fixed point. For example, rate 1.7 becomes iRate =
		 * (int)(111411.2 + 0.5) = 111411.
		 */
		public static final int SCALE = 65536;

		public RateTransposerInteger() {
			super();
			resetRegisters();
			setRate(1.0f);
		}

		@Override
		public void resetRegisters() {
			iSlopeCount = 0;
			sPrevSampleL = 0;
		}

		@Override
		int transposeMono(int destOffset, short[] dest, int srcOffset, short[] src, int numSamples) {
			int i, used;
			if (numSamples == 0)
				return 0; // no samples, no work

			used = 0;
			i = 0;

			// Process the last sample saved from the previous call first...
			while (iSlopeCount <= SCALE) {
				dest[destOffset + i++] = (short) ((sPrevSampleL * (SCALE - iSlopeCount) + src[srcOffset + 0]
						* iSlopeCount) / SCALE);
				iSlopeCount += iRate;
			}
			iSlopeCount -= SCALE;

			// ... then transpose the rest of the samples
			while (true) {
				// Advance to the next pair of source samples...
				while (iSlopeCount > SCALE) {
					iSlopeCount -= SCALE;
					used++;
					// The loop stops one short of the end because interpolation reads used+1. The
					// final source sample is kept for the next call.
					if (used >= numSamples - 1) {
						// end of sample buffer reached; store the last sample for the next round
						sPrevSampleL = src[srcOffset + numSamples - 1];
						return i;
					}
				}

				// ... and store an interpolated output sample
				dest[destOffset + i] = (short) ((src[srcOffset + used + 0] * (SCALE - iSlopeCount) + src[srcOffset
						+ used + 1]
						* iSlopeCount) / SCALE);
				i++;
				iSlopeCount += iRate;
			}
		}

		@Override
		public void setRate(float fRate) {
			// iRate must be set before super.setRate, which updates the anti-alias cutoff.
			iRate = (int) (fRate * SCALE + 0.5f);
			super.setRate(fRate);
		}
	}

	private int numChannels = 1;

	private FIFOSampleBuffer storeBuffer;
	private FIFOSampleBuffer tempBuffer;

	private FIFOSampleBuffer outputBuffer;
	private boolean bUseAAFilter;
	private AAFilter AAFilter;
	private float fRate;

	private RateTransposer() {
		// c'tor is private, accessible only via newInstance() function
		numChannels = 1;
		bUseAAFilter = true;
		fRate = 0.0f;

		AAFilter = new AAFilter(32);
		storeBuffer = new FIFOSampleBuffer(numChannels);
		tempBuffer = new FIFOSampleBuffer(numChannels);
		outputBuffer = new FIFOSampleBuffer(numChannels);
	}

	public static RateTransposer newInstance() {
		return new RateTransposerInteger();
	}

	public void enableAAFilter(boolean bUseAAFilter) {
		this.bUseAAFilter = bUseAAFilter;
	}

	boolean isAAFilterEnabled() {
		return bUseAAFilter;
	}

	public AAFilter getAAFilter() {
		return AAFilter;
	}

	/**
	 * Sets new target rate. Normal rate = 1.0, smaller values represent slower rate, larger faster rates.
	 * 
	 * 
	 * @param fRate
	 */
	public void setRate(float fRate) {
		this.fRate = fRate;
		// The cutoff is a fraction of the sample rate, and 0.5 is Nyquist. Rate 0.5 and rate 2
		// both give 0.25.
		float cutoff = 0.5f * fRate;

		if (fRate > 1.0f) {
			// If the speed is changed to be larger, cutoff frequency needs to be
			// changed instead.
			cutoff = 0.5f / fRate;
		}
		AAFilter.setCutoffFreq(cutoff);
	}

	public void putSamples(short[] samples, int numSamples) {

		processSamples(samples, numSamples);
	}

	public FIFOSampleBuffer getOutputBuffer() {
		return outputBuffer;
	}

	private void upsample(short[] src, int numSamples) {
		// If the sound is to be uprated, transpose into the store buffer first
		// and then run the anti-alias filter into the output buffer.

		int count = (int) (numSamples / fRate + 16);
		count = transpose(storeBuffer.ptrEnd(count), storeBuffer.getBuffer(), 0, src, numSamples);
		storeBuffer.putSamples(count);
		count = storeBuffer.numSamples();
		count = AAFilter.evaluate(outputBuffer.ptrEnd(count), outputBuffer.getBuffer(),
				storeBuffer.ptrBegin(), storeBuffer.getBuffer(), count, numChannels);
		outputBuffer.putSamples(count);
		storeBuffer.receiveSamples(count);
	}

	private void downsample(short[] src, int numSamples) {
		int count, filtered;

		// If the sound is to be downrated, we need to run it trough the
		// anti-alias filter first

		// run the AA filter to temp buffer
		storeBuffer.putSamples(src, numSamples);
		filtered = storeBuffer.numSamples();
		filtered = AAFilter.evaluate(tempBuffer.ptrEnd(filtered), tempBuffer.getBuffer(),
				storeBuffer.ptrBegin(), storeBuffer.getBuffer(), filtered, numChannels);
		// The filter can hold samples back until it has enough history. Zero means nothing is
		// ready yet, and the input stays stored.
		if (filtered == 0)
			return; // no samples to process
		storeBuffer.receiveSamples(filtered);

		// transpose the samples
		count = (int) (numSamples / fRate + 16);
		count = transpose(outputBuffer.ptrEnd(count), outputBuffer.getBuffer(),
				tempBuffer.ptrBegin(), tempBuffer.getBuffer(), filtered);
		outputBuffer.putSamples(count);
	}

	private void processSamples(short[] src, int numSamples) {
		int count;

		if ((numSamples == 0)) {
			return;
		}

		if (!bUseAAFilter) {
			// Without the filter, one spare slot is reserved. For example, 1000 samples at rate 2
			// reserve 501.
			count = (int) (numSamples / fRate + 1);

			count = transpose(outputBuffer.ptrEnd(count), outputBuffer.getBuffer(), 0, src, numSamples);
			outputBuffer.putSamples(count);

			return;
		}

		// Below 1.0 the output has more samples, so the input is transposed first and the longer
		// result is filtered. Otherwise filtering happens before samples are dropped.
		if (fRate < 1.0f)
			// Process the sound with a de-aliasing filter first to avoid folding
			// when transposing the rate.
			upsample(src, numSamples);
		else
			downsample(src, numSamples);
	}

	private int transpose(int destOffset, short[] dest, int srcOffset, short[] src, int numSamples) {
		return transposeMono(destOffset, dest, srcOffset, src, numSamples);
	}

	/**
	 * Changes the number of channels
	 * 
	 * @param numChannels
	 */
	public void setChannels(int numChannels) {
		if (this.numChannels == numChannels) {
			return;
		}

		this.numChannels = numChannels;
		storeBuffer.setChannels(this.numChannels);
		tempBuffer.setChannels(this.numChannels);
		outputBuffer.setChannels(this.numChannels);

		// Inits the linear interpolation registers
		resetRegisters();
	}

	public void clear() {
		outputBuffer.clear();
		storeBuffer.clear();
	}

	public boolean isEmpty() {
		// This reports only the store buffer; samples waiting in outputBuffer are not counted.
		return storeBuffer.isEmpty();
	}

	/**
	 * The base version does nothing. The integer subclass clears its slope and previous sample.
	 */
	public void resetRegisters() {

	}

	abstract int transposeMono(int destOffset, short[] dest, int srcOffset, short[] src, int numSamples);

}
