/*
 * Scales each sample of a wrapped source by a fixed level, in place in the source's own array, and
 * returns that same AudioSamples object. All other calls pass straight through.
 */
package com.ixneren.common.android.media;

public class AmplifyAudioSource implements AudioSource {
    private AudioSource source;
    private float level;

    public AmplifyAudioSource(AudioSource source, float level) {
        this.source = source;
        this.level = level;
    }

    @Override
    public AudioSamples getSamples() {
        AudioSamples as = source.getSamples();
        short[] samples = as.samples;
        int len = as.length;
        for (int i = 0; i < len; i++) {
            // The product is truncated toward zero and then clamped to the 16-bit range, so 20000
            // at level 2.0 gives 32767 instead of wrapping.
            int s = (int)(samples[i] * level);
            if (s > 0x07fff) {
                s = 0x07fff;
            } else if (s < -0x08000) {
                s = -0x08000;
            }
            
            samples[i] = (short)s;
        }
        
        return as;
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

}
