/*
 * Queues interleaved 16-bit audio first in, first out, where one sample holds one value per
 * channel. Writers either copy samples in with putSamples, or reserve room with ptrEnd, fill
 * getBuffer() directly and commit the count with putSamples(int). Readers take samples from the
 * front with receiveSamples, which only advances the read position. Every capacity check
 * reallocates or rewinds, so unread data starts at index 0, which makes ptrEnd's offset valid.
 */
package com.ixneren.common.android.media;

public class FIFOSampleBuffer {
	private int channels;

	/**
	 * Stored in bytes, two per short; capacity in samples is this divided by channels times two.
	 */
	private int sizeInBytes;

	/**
	 * the number of samples currently unreceived and still inside the buffer.
	 */
	private int samplesInBuffer;

	/**
	 * position of the first unreceived sample in the buffer storage.
	 */
	private int bufferPos;

	private short[] buffer;

	public FIFOSampleBuffer(int channels) {
		this.sizeInBytes = 0;
		this.samplesInBuffer = 0;
		this.bufferPos = 0;
		this.channels = channels;
		ensureCapacity(32);
	}

	public void setChannels(int channels) {

		int temp;

		// Reinterprets the stored shorts without moving them: 10 stereo samples (20 shorts) become
		// 20 mono samples.
		temp = this.channels * this.samplesInBuffer;
		this.channels = channels;
		this.samplesInBuffer = temp / this.channels;
	}

	public short[] getBuffer() {
		return buffer;
	}

	public void rewind() {
		if (buffer != null && bufferPos > 0) {
			System.arraycopy(buffer, ptrBegin(), buffer, 0, channels * samplesInBuffer);
			bufferPos = 0;
		}
	}

	public void putSamples(short[] samples, int numSamples) {
		int ptr = ptrEnd(numSamples);
		System.arraycopy(samples, 0, buffer, ptr, channels * numSamples);
		samplesInBuffer += numSamples;
	}

	public void putSamples(int offset, short[] samples, int numSamples) {
		int ptr = ptrEnd(numSamples);
		System.arraycopy(samples, offset, buffer, ptr, channels * numSamples);
		samplesInBuffer += numSamples;
	}

	public void putSamples(int numSamples) {
		this.ensureCapacity(this.samplesInBuffer + numSamples);
		this.samplesInBuffer += numSamples;
	}

	public int ptrEnd(int slackCapacity) {
		this.ensureCapacity(this.samplesInBuffer + slackCapacity);
		return this.samplesInBuffer * channels;
	}

	public int ptrBegin() {
		return this.bufferPos * channels;
	}

	private void ensureCapacity(int capacityRequirement) {
		if (capacityRequirement > this.getCapacity()) {
			// enlarge the buffer in 4kbyte steps (round up to next 4k boundary)
			sizeInBytes = (capacityRequirement * channels * 2 + 4095) & -4096;
			short[] tempBuffer = new short[sizeInBytes / 2];
			if (samplesInBuffer > 0) {
				System.arraycopy(buffer, ptrBegin(), tempBuffer, 0, samplesInBuffer * channels);
			}
			buffer = tempBuffer;
			bufferPos = 0;
		} else {
			rewind();
		}
	}

	private int getCapacity() {
		return sizeInBytes / (channels * 2);
	}

	public int numSamples() {
		return samplesInBuffer;
	}

	public int receiveSamples(short[] output, int maxSamples) {
		int num;

		num = (maxSamples > samplesInBuffer) ? samplesInBuffer : maxSamples;
		System.arraycopy(buffer, ptrBegin(), output, 0, num * channels);
		return receiveSamples(num);
	}

	int receiveSamples(int outputSamples) {
		int remove;

		// Taking everything empties the queue but leaves bufferPos unchanged; the next capacity
		// check rewinds it to 0.
		if (outputSamples >= samplesInBuffer) {
			remove = samplesInBuffer;
			samplesInBuffer = 0;
			return remove;
		}
		samplesInBuffer -= outputSamples;
		bufferPos += (outputSamples);
		return outputSamples;
	}

	public boolean isEmpty() {
		return (samplesInBuffer == 0);
	}

	public void clear() {
		samplesInBuffer = bufferPos = 0;
	}
}
