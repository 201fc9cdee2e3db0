/*
 * Pull-based stream of 16-bit mono samples that consumers read by calling getSamples repeatedly.
 * AudioPlayer treats an empty chunk from an ended source as the end of the stream.
 */
package com.ixneren.common.android.media;

/**
 * An interface represent a stream of samples.
 */
public interface AudioSource {
    final static int SAMPLE_RATE = PcmAudioFile.getSampleRate();
    final static AudioSamples EMPTY_SAMPLES = new AudioSamples(null);

    /**
     * Only the first length entries are valid, and the array may be larger; implementations here
     * reuse both objects between calls. EMPTY_SAMPLES has a null array and a length of zero.
     */
    static class AudioSamples {
        short[] samples;
        int length;

        public AudioSamples(short[] samples) {
            this.samples = samples;
        }

        public AudioSamples(short[] samples, int length) {
            this.samples = samples;
            this.length = length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public short[] getSamples() {
            return samples;
        }

        public int getLength() {
            return length;
        }
    }

    public AudioSamples getSamples();
    
    public int getDuration();

    public boolean isEnded();

    public void close();
}
