/*
 * Changes pitch by dropping or duplicating single samples from a wrapped source, switching between
 * the two modes periodically. The counters persist across getSamples calls, so the pattern carries
 * over chunk boundaries. The returned AudioSamples and its array are reused and overwritten by the
 * next call. Duration, end state and close are passed through to the wrapped source.
 */
package com.ixneren.common.android.media;

public class AlterPitchAudioSource implements AudioSource {

    private short[] modifiedData = new short[1024 * 4];
    private AudioSamples modifiedSamples = new AudioSamples(modifiedData);

    private boolean shiftUp = true;

    private AudioSource source;
    private int blockSize = 6;
    private int skipCounter;

    private int skipBlockCounter;
    private int toggleBlockCount = 200;

    public AlterPitchAudioSource(AudioSource source) {
        this.source = source;
        skipCounter = blockSize + 1;
        skipBlockCounter = toggleBlockCount;
    }

    @Override
    public AudioSamples getSamples() {
        AudioSamples sourceSamples = source.getSamples();
        int sourceLength = sourceSamples.getLength();

        // worse case take into account that in every block of blockSize we
        // remove a single sample and potentially add one.
        int worseCaseTargetSize = sourceLength + sourceLength / blockSize + 2;
        // Grows the reused buffer only when the worst case exceeds it, and the new AudioSamples
        // replaces the one returned by earlier calls.
        if (worseCaseTargetSize > modifiedData.length) {
            // create a bigger array with a bit more space just to be sure
            modifiedData = new short[worseCaseTargetSize + 100];
            modifiedSamples = new AudioSamples(modifiedData);
        }

        int modifiedSamplesLength = 0;
        short[] s = sourceSamples.getSamples();
        for (int i = 0; i < sourceLength; i++) {
            short sample = s[i];
            skipCounter--;
            // With blockSize 6, shift-up mode resets the counter to 7, so 7 samples pass and the
            // 8th is dropped. Shift-down mode resets it to 6, so 6 samples pass and the 7th is
            // written twice.
            if (skipCounter < 0) {
                // toggleBlockCount counts drop or repeat events. It starts at 200 and is refilled
                // from skipBlockCounter, so the mode flips on every 201st event.
                toggleBlockCount--;
                if (toggleBlockCount < 0) {
                    shiftUp = !shiftUp;
                    toggleBlockCount = skipBlockCounter;
                }
                if (shiftUp) {
                    // skip
                    skipCounter = blockSize + 1;
                } else {
                    // repeat e.g. shift down
                    modifiedData[modifiedSamplesLength++] = sample;
                    modifiedData[modifiedSamplesLength++] = sample;
                    skipCounter = blockSize;
                }
            } else {
                // normal mode
                modifiedData[modifiedSamplesLength++] = sample;
            }
        }

        modifiedSamples.setLength(modifiedSamplesLength);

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

}
