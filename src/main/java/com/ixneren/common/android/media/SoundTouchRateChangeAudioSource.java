/*
 * Changes the playback rate by running source chunks through a RateTransposer. Each getSamples
 * call adds at most one source chunk, and only when fewer than 1024 samples wait in the
 * transposer's output. It then drains as many samples as fit in modifiedData. A call can return
 * zero samples while the transposer still holds input.
 */
package com.ixneren.common.android.media;

public class SoundTouchRateChangeAudioSource implements AudioSource {
    RateTransposer transposer;
    private AudioSource source;
    private float rate;
    private short[] modifiedData = new short[4096];
    private AudioSamples modifiedSamples = new AudioSamples(modifiedData);
    
    public SoundTouchRateChangeAudioSource(AudioSource source, float rate) {
        this.source = source;
        this.rate = rate;

        transposer = RateTransposer.newInstance();

        transposer.setRate(rate);
    }

    @Override
    public AudioSamples getSamples() {
        // feed more input only when the output buffer runs low
        if (transposer.getOutputBuffer().numSamples() < 1024) {
            AudioSamples samples = source.getSamples();
            int origNum = samples.length;

            if (origNum > modifiedData.length) {
                modifiedData = new short[origNum +100];
                modifiedSamples = new AudioSamples(modifiedData);
            }
            
            if (origNum > 0) {
                transposer.putSamples(samples.samples, origNum);
            }
        }
        int num = transposer.getOutputBuffer().receiveSamples(modifiedSamples.samples, modifiedSamples.samples.length);
        modifiedSamples.setLength(num);
        
        return modifiedSamples;
    }

    @Override
    public int getDuration() {
        // For rate 2, a 10000 ms source reports 5000 ms.
        return (int)(source.getDuration() / rate);
    }

    @Override
    public boolean isEnded() {
        // This reflects only the source, not samples still waiting in the transposer.
        return source.isEnded();
    }

    @Override
    public void close() {
        source.close();
    }

}
