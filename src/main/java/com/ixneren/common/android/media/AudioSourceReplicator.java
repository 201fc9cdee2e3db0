/*
 * Splits one source into a fixed number of copies that each see the same chunk sequence. When a
 * copy with nothing queued reads, the next chunk is pulled from the shared source, copied into a
 * pooled Buffer and queued for every open copy, and each copy then drains its own FIFO queue.
 * Buffers count their pending readers and return to the pool at zero. The shared source is closed
 * only when every copy has closed.
 */
package com.ixneren.common.android.media;

import java.util.ArrayList;

/**
 * Replicates a single {@link AudioSource} to multiple sources.
 *
 */
public class AudioSourceReplicator {
    AudioSource source;
    /**
     * One FIFO per copy index, holding the chunks that copy has not read yet.
     */
    ArrayList<Buffer>[] queue;
    ArrayList<Buffer> buffers = new ArrayList<>();
    CopySource[] copySources;

    private int closedCount = 0;

    public AudioSourceReplicator(AudioSource source, int count) {
        this.source = source;
        queue = new ArrayList[count];
        copySources = new CopySource[count];
        for (int i = 0; i < count; i++) {
            queue[i] = new ArrayList<>();
            copySources[i] = new CopySource(i);
        }
    }

    /**
     * One copy's read queues the new chunk for every open copy, so slower copies accumulate
     * entries. A pooled buffer is reused only once every open copy has taken it.
     */
    private AudioSource.AudioSamples getCopySamples(int id) {
        ArrayList<Buffer> copyQueue = queue[id];
        if (copyQueue.isEmpty()) {
            AudioSource.AudioSamples samples = source.getSamples();
            int len = samples.getLength();

            Buffer buffer = null;
            // Reuses the first buffer that no copy still has queued, so samples a copy received
            // may be overwritten once all copies have taken them and another chunk is pulled.
            for (int i = 0; i < buffers.size(); i++) {
                if (!buffers.get(i).isUsed()) {
                    buffer = buffers.get(i);
                    break;
                }
            }

            if (buffer == null) {
                buffer = new Buffer(len);
                buffers.add(buffer);
            } else {
                buffer.ensureCapacity(len);
            }
            if (len > 0) {
                // Skipped for empty chunks, whose array may be null, as in EMPTY_SAMPLES.
                System.arraycopy(samples.samples, 0, buffer.samples.samples, 0, len);
            }
            buffer.samples.setLength(len);
            // The use count covers the open copies, and each take decrements it by one.
            int openCount = 0;
            for (int i = 0; i < copySources.length; i++) {
                // The requesting copy is always queued, so the removal below finds an entry. With
                // 3 open copies the count is 3; copy 0 takes it now, leaving 2, and the buffer is
                // free once copies 1 and 2 have read it.
                if (i == id || !copySources[i].isClosed) {
                    queue[i].add(buffer);
                    openCount++;
                }
            }
            buffer.setUsed(openCount);
        }

        Buffer buffer = copyQueue.remove(0);
        buffer.release();
        return buffer.samples;
    }

    public AudioSource getAudioSource(int id) {
        return copySources[id];
    }

    private static class Buffer {
        AudioSource.AudioSamples samples;
        int useCount;

        public Buffer(int minCapacity) {
            // Capacity is at least 4096 samples.
            int cap = Math.max(1024 * 4, minCapacity);
            short[] d = new short[cap];
            samples = new AudioSource.AudioSamples(d);
        }

        public void ensureCapacity(int minCapacity) {
            // Growing replaces the AudioSamples object and adds 100 spare samples.
            if (samples.samples.length < minCapacity) {
                short[] d = new short[minCapacity + 100];
                samples = new AudioSource.AudioSamples(d);
            }
        }

        public void setUsed(int useCount) {
            this.useCount = useCount;
        }

        public boolean isUsed() {
            return useCount > 0;
        }

        public void release() {
            useCount--;
        }
    }

    private class CopySource implements AudioSource {
        private int id;
        private boolean isClosed = false;

        CopySource(int id) {
            this.id = id;
        }

        @Override
        public AudioSamples getSamples() {
            return getCopySamples(id);
        }

        @Override
        public int getDuration() {
            return source.getDuration();
        }

        /**
         * Reports the shared source's state, so it can be true while this copy still has chunks
         * queued.
         */
        @Override
        public boolean isEnded() {
            return source.isEnded();
        }

        @Override
        public void close() {
            // A second close is ignored, so closedCount counts each copy once. Pending buffers are
            // released so the other copies can recycle them.
            if (isClosed) return;

            isClosed = true;
            for (Buffer b : queue[id]) {
                b.release();
            }
            queue[id].clear();
            closedCount++;
            if (closedCount == copySources.length) {
                source.close();
            }
        }
    }
}
