/*
 * Forms one stage of an audio chain: it becomes the upstream source's samples processor, lists
 * that source as a required creator, and passes each received block through applyFilter to its own
 * target. Blocks arriving while no target is set are dropped.
 */
package com.ixneren.common.android.media.audio;

public abstract class Filter extends AudioDataSource {
    public Filter(AudioDataSource audioDataSource, int sampleRate, int channelCount, long durationUs) {
        super(sampleRate, channelCount, durationUs);
        init(audioDataSource);
    }

    public Filter(AudioDataSource source) {
        super(source.getSampleRate(), source.getChannelCount(), source.getDurationUs());
        init(source);
    }

    private void init(AudioDataSource audioDataSource) {
        audioDataSource.setTargetSamplesProcessor(this);
        addRequiredAudioCreators(audioDataSource);
    }

    @Override
    public void addSamples(long presentationTimeUs, short[] samples, int sizeInShorts) {
        SamplesProcessor targetSamplesProcessor = getTargetSamplesProcessor();
        if (targetSamplesProcessor != null) {
            applyFilter(presentationTimeUs, samples, sizeInShorts, targetSamplesProcessor);
        }
    }

    /**
     * Samples pass through unchanged, including null, which Encoder treats as end of stream.
     */
    public abstract void applyFilter(long presentationTimeUs, short[] samples, int sizeInShorts, SamplesProcessor targetSamplesProcessor);
}
