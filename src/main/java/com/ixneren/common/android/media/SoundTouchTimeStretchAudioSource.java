/*
 * Changes tempo by running source chunks through a TimeStretch set up for AudioSource.SAMPLE_RATE.
 * Each getSamples call feeds at most one source chunk, and only when fewer than 1024 samples wait
 * in the output. It then drains up to the capacity of modifiedData, which may be zero samples. The
 * returned AudioSamples is reused on each call.
 */
package com.ixneren.common.android.media;

public class SoundTouchTimeStretchAudioSource implements AudioSource {
    private TimeStretch stretcher;
    private AudioSource source;
    private float tempo;
    private short[] modifiedData = new short[4096];
    private AudioSamples modifiedSamples = new AudioSamples(modifiedData);
    
    public SoundTouchTimeStretchAudioSource(AudioSource source, float tempo) {
        this.source = source;
        this.tempo = tempo;

        stretcher = TimeStretch.newInstance();
        stretcher.setParameters(AudioSource.SAMPLE_RATE, 40, 15, 8);        
        stretcher.setTempo(tempo);
    }

    @Override
    public AudioSamples getSamples() {
        // feed more input only when the output buffer runs low
        if (stretcher.getOutputBuffer().numSamples() < 1024) {
            AudioSamples samples = source.getSamples();
            int origNum = samples.length;

            if (origNum > modifiedData.length) {
                // Growing to the input chunk size plus a margin lets one drain take at least as
                // many samples as one chunk fed.
                modifiedData = new short[origNum + 100];
                modifiedSamples = new AudioSamples(modifiedData);
            }            
            
            if (origNum > 0) {
                stretcher.putSamples(samples.samples, origNum);
            }
        }
        
        int num = stretcher.getOutputBuffer().receiveSamples(modifiedSamples.samples, modifiedSamples.samples.length);
        modifiedSamples.setLength(num);
        
        return modifiedSamples;
    }

    @Override
    public int getDuration() {
        // For tempo 1.5, a 9000 ms source reports 6000 ms; SLOWER's 0.75 turns it into 12000 ms.
        return (int)(source.getDuration() / tempo);
    }

    @Override
    public boolean isEnded() {
        return source.isEnded();
    }

    @Override
    public void close() {
        source.close();
    }

}
