/*
 * Changes pitch by editing the sample stream. Each getSamples call pulls one chunk from the
 * wrapped source, then drops or doubles one sample in every blockSize+1, as the PitchChange sets.
 * pitchSkipCounter keeps its place in that cycle from one chunk to the next, so the pattern does
 * not restart at chunk borders. Output goes into a buffer owned by this object and comes back
 * through the same AudioSamples on each call, so a caller must use it before calling again.
 */
package com.ixneren.common.android.media;

public class PitchShifterAudioSource implements AudioSource {
    private AudioSource source;
    private PitchChange pitch;
    private int pitchSkipCounter = 0;
    private short[] shiftedData = new short[4096];
    private AudioSamples shiftedSamples = new AudioSamples(shiftedData);

    public PitchShifterAudioSource(AudioSource source, PitchChange pitch) {
        this.source = source;
        this.pitch = pitch;
        
        // Starting at blockSize lets the first blockSize samples pass and acts on the one after
        // them.
        pitchSkipCounter = pitch.blockSize;
    }
    
    @Override
    public AudioSamples getSamples() {
        AudioSamples samples = source.getSamples();
        if (pitch == PitchChange.NO_CHANGE || samples.getLength() == 0) {
            return samples;
        }
        
        int maxShiftedSamples = samples.getLength();
        if (!pitch.isHigher) {
            // This sizes the buffer for the doubled samples. For example, 3000 samples with COW
            // reserve 3000 + 2400 + 2 = 5402.
            maxShiftedSamples += ((int)(maxShiftedSamples / pitch.getStretchFactor())) + 2; //round up
        }
        if (maxShiftedSamples > shiftedData.length) {
            shiftedData = new short[maxShiftedSamples +100];
            shiftedSamples = new AudioSamples(shiftedData);
        }
        
        int j=0;
        short[] origData = samples.getSamples();
        for (int i = 0; i < samples.getLength(); i++) {
            short s = origData[i];
            // For DOG (blockSize 4), the counter runs 3, 2, 1, 0 and copies four samples; then -1
            // drops the fifth and resets. For COW (3), three samples are copied and the fourth is
            // written twice.
            pitchSkipCounter--;
            if (pitchSkipCounter < 0) {
                pitchSkipCounter = pitch.blockSize;
                if (!pitch.isHigher) {
                    shiftedData[j++] = s;
                    shiftedData[j++] = s;
                }
            } else {
                shiftedData[j++] = s;
            }
        }
        
        shiftedSamples.setLength(j);
        return shiftedSamples;
    }

    @Override
    public int getDuration() {
        int origDuration = source.getDuration();
        
        if (pitch == PitchChange.NO_CHANGE) {
            return origDuration;
        }
        
        // For example, a 10000 ms source reports about 8000 ms with DOG and 12500 ms with COW.
        return pitch.isHigher ?
            (int)(origDuration * (1.0f - 1.0f / (pitch.blockSize + 1))) :
            (int)(origDuration * (1.0f / (pitch.blockSize +1) + 1.0f));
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
