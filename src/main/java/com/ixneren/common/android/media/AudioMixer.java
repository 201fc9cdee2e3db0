/*
 * Pulls the background in its own chunk sizes and keeps a read position across calls, so the two
 * streams stay aligned by sample count rather than by chunk. Output goes to a reused buffer that
 * each call overwrites. Duration and end state come from the main source only, and closing closes
 * both sources.
 */
package com.ixneren.common.android.media;

/**
 * Mixes two {@link AudioSource} by adding samples in the same (relative) index to each other
 * with the corresponding level applied.
 *
 */
public class AudioMixer implements AudioSource {
    private AudioSource mainSource, backgroundSource;
    private float mainLevel, backgroundLevel;

    private short[] modifiedData = new short[1024];
    private AudioSamples modifiedSamples = new AudioSamples(modifiedData);

    /**
     * Turns false once the background returns an empty chunk, after which the background is never
     * asked again and the rest of the main stream passes through unscaled.
     */
    boolean hasBackgroundSamples = true;
    AudioSamples backgroundSamples = null;
    short[] backgroundData = null;
    int backgroundSamplesPos;

    public AudioMixer(AudioSource mainSource, AudioSource backgroundSource, float mainLevel) {
        this.mainSource = mainSource;
        this.backgroundSource = backgroundSource;

        // Here the levels are complementary: 0.7 gives a background level of 0.3, and 1.5 clamps
        // to 1 and leaves the background silent.
        this.mainLevel = Math.min(1, Math.max(0, mainLevel));
        this.backgroundLevel = 1f - this.mainLevel;
    }

    /**
     * Constructs a mixer
     *
     * @param mainSource
     * @param backgroundSource
     * @param mainLevel       the level of the main source combined with the sample, clamped to [0,1]
     * @param backgroundLevel the level of the background source, clamped to [0,1]
     */
    public AudioMixer(AudioSource mainSource, AudioSource backgroundSource, float mainLevel, float backgroundLevel) {
        this.mainSource = mainSource;
        this.backgroundSource = backgroundSource;

        this.mainLevel = Math.min(1, Math.max(0, mainLevel));
        this.backgroundLevel = Math.min(1, Math.max(0, backgroundLevel));
    }

    @Override
    public AudioSamples getSamples() {
        AudioSamples mainSamples = mainSource.getSamples();
        // Client should stop calling getSamples after receiving empty samples
        if (mainSamples.getLength() == 0) {
            // Returns the main source's own object, not the mixer's buffer.
            return mainSamples;
        }

        short[] s = mainSamples.getSamples();
        int len = mainSamples.getLength();
        // Grows the output buffer, with 100 spare samples, when a main chunk is longer than it.
        if (len > modifiedData.length) {
            modifiedData = new short[len + 100];
            modifiedSamples = new AudioSamples(modifiedData);
        }

        // Runs on the first call only, to fetch the initial background chunk.
        if (backgroundSamples == null) {
            backgroundSamples = backgroundSource.getSamples();
            backgroundData = backgroundSamples.getSamples();
            backgroundSamplesPos = 0;
            hasBackgroundSamples = backgroundSamples.getLength() > 0;
        }

        for (int i = 0; i < len; i++) {
            short sample1 = s[i];

            // Fetch more samples if required
            if (hasBackgroundSamples && backgroundSamplesPos >= backgroundSamples.getLength()) {
                backgroundSamples = backgroundSource.getSamples();
                backgroundData = backgroundSamples.getSamples();
                backgroundSamplesPos = 0;
                hasBackgroundSamples = backgroundSamples.getLength() > 0;
            }

            if (hasBackgroundSamples) {
                short sample2 = backgroundData[backgroundSamplesPos++];

                // With both levels at 0.5, samples 20000 and 30000 mix to 25000. With both levels
                // at 1, 30000 plus 30000 makes 60000, which clamps to 32767.
                int mixed = (int) (sample1 * mainLevel + sample2 * backgroundLevel);
                mixed = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, mixed));
                modifiedData[i] = (short) mixed;
            } else {
                modifiedData[i] = sample1;
            }
        }
        modifiedSamples.setLength(len);

        return modifiedSamples;
    }

    @Override
    public int getDuration() {
        return mainSource.getDuration();
    }

    @Override
    public boolean isEnded() {
        return mainSource.isEnded();
    }

    @Override
    public void close() {
        mainSource.close();
        backgroundSource.close();
    }
}
