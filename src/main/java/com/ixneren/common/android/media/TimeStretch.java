package com.ixneren.common.android.media;

/**
 * Changes tempo without changing pitch on mono 16-bit samples, by overlap-add of sequences cut
 * from the input (WSOLA): each new sequence starts where it best matches the end of the previous
 * one within a seek window, and the two are cross-faded over the overlap. Results accumulate in
 * getOutputBuffer(), and instances come only from newInstance().
 */
public abstract class TimeStretch {

	private static class TimeStretchMono extends TimeStretch {

		@Override
		int seekBestOverlapPosition(short[] src, int srcOffset, short[] ref, int overlapLength, int seekLength) {
			int bestOffset = 0;
			double bestCorr = -Double.MAX_VALUE;

			// The overlap at each candidate position is compared with the tail kept from the
			// previous sequence. The correlation is divided by the candidate's energy, so loud
			// positions do not win for loudness alone.
			for (int tempOffset = 0; tempOffset < seekLength; tempOffset++) {
				double corr = 0;
				double norm = 0;
				int p = srcOffset + tempOffset;
				for (int i = 0; i < overlapLength; i++) {
					corr += ref[i] * (double) src[p + i];
					norm += src[p + i] * (double) src[p + i];
				}
				corr /= Math.sqrt(norm < 1e-9 ? 1.0 : norm);
				if (corr > bestCorr) {
					bestCorr = corr;
					bestOffset = tempOffset;
				}
			}
			return bestOffset;
		}

		@Override
		void overlapMono(int destOffset, short[] dest, int srcOffset, short[] src, short[] ref, int overlapLength) {
			// Linear cross-fade: the kept tail fades out while the new sequence fades in.
			for (int i = 0; i < overlapLength; i++) {
				dest[destOffset + i] = (short) ((ref[i] * (overlapLength - i) + src[srcOffset + i] * i) / overlapLength);
			}
		}
	}

	private FIFOSampleBuffer inputBuffer;
	private FIFOSampleBuffer outputBuffer;
	/**
	 * The last overlapLength samples of the previous sequence, faded into the next one.
	 */
	private short[] midBuffer;

	private int sequenceLength;
	private int seekLength;
	private int overlapLength;
	private int sampleReq;
	private float tempo;
	/**
	 * Input samples skipped per sequence: tempo times the output samples of one sequence.
	 */
	private double nominalSkip;
	private double skipFract;
	private boolean isBeginning;

	private TimeStretch() {
		// c'tor is private, accessible only via newInstance() function
		inputBuffer = new FIFOSampleBuffer(1);
		outputBuffer = new FIFOSampleBuffer(1);
		tempo = 1.0f;
		setParameters(44100, 40, 15, 8);
	}

	public static TimeStretch newInstance() {
		return new TimeStretchMono();
	}

	/**
	 * Sets the sample rate and the lengths in milliseconds of one processing sequence, of the
	 * window searched for the best joining position, and of the cross-fade. For example, 40, 15
	 * and 8 ms at 11025 Hz are 441, 165 and 88 samples.
	 */
	public void setParameters(int sampleRate, int sequenceMs, int seekWindowMs, int overlapMs) {
		sequenceLength = sampleRate * sequenceMs / 1000;
		seekLength = sampleRate * seekWindowMs / 1000;
		overlapLength = Math.max(1, sampleRate * overlapMs / 1000);
		// A sequence holds at least the two cross-fades at its ends.
		sequenceLength = Math.max(sequenceLength, 2 * overlapLength);
		midBuffer = new short[overlapLength];
		isBeginning = true;
		skipFract = 0;
		setTempo(tempo);
	}

	/**
	 * Sets new tempo. Normal tempo = 1.0, smaller values are slower and longer, larger ones faster
	 * and shorter; the pitch stays. For example, tempo 1.5 turns 1500 samples into 1000.
	 */
	public void setTempo(float tempo) {
		this.tempo = tempo;
		nominalSkip = tempo * (sequenceLength - overlapLength);
		int intSkip = (int) (nominalSkip + 0.5);
		// Enough input for a skip or a whole sequence, whichever is longer, from any position of
		// the seek window.
		sampleReq = Math.max(intSkip + overlapLength, sequenceLength) + seekLength;
	}

	public void putSamples(short[] samples, int numSamples) {
		inputBuffer.putSamples(samples, numSamples);
		processSamples();
	}

	public FIFOSampleBuffer getOutputBuffer() {
		return outputBuffer;
	}

	private void processSamples() {
		while (inputBuffer.numSamples() >= sampleReq) {
			short[] src = inputBuffer.getBuffer();
			int offset = 0;

			if (!isBeginning) {
				offset = seekBestOverlapPosition(src, inputBuffer.ptrBegin(), midBuffer, overlapLength, seekLength);
				overlapMono(outputBuffer.ptrEnd(overlapLength), outputBuffer.getBuffer(), inputBuffer.ptrBegin()
						+ offset, src, midBuffer, overlapLength);
				outputBuffer.putSamples(overlapLength);
			} else {
				// The first sequence has nothing to fade from, so its opening overlap is passed
				// through as it is.
				isBeginning = false;
				outputBuffer.putSamples(inputBuffer.ptrBegin(), src, overlapLength);
			}
			offset += overlapLength;

			// The middle of the sequence is copied unchanged, and its last overlapLength samples
			// are kept for the cross-fade into the next sequence.
			int temp = sequenceLength - 2 * overlapLength;
			outputBuffer.putSamples(inputBuffer.ptrBegin() + offset, src, temp);
			System.arraycopy(src, inputBuffer.ptrBegin() + offset + temp, midBuffer, 0, overlapLength);

			// Each sequence gives sequenceLength - overlapLength output samples and consumes
			// nominalSkip input samples; the fraction carries over to the next sequence.
			skipFract += nominalSkip;
			int skip = (int) skipFract;
			skipFract -= skip;
			inputBuffer.receiveSamples(skip);
		}
	}

	/**
	 * Returns the offset within seekLength where the input best continues ref.
	 */
	abstract int seekBestOverlapPosition(short[] src, int srcOffset, short[] ref, int overlapLength, int seekLength);

	abstract void overlapMono(int destOffset, short[] dest, int srcOffset, short[] src, short[] ref,
			int overlapLength);
}
