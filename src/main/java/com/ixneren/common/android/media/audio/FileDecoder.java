package com.ixneren.common.android.media.audio;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.ixneren.common.Clocks;
import com.ixneren.common.android.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * AudioCreator that decodes an audio file.
 */

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FileDecoder extends AudioCreator {
    private final String TAG = FileDecoder.class.getSimpleName();

    // cache media formats for files
    private static final Map<String, CachedMediaData> mediaFormatCache = Collections.synchronizedMap(new HashMap<String, FileDecoder.CachedMediaData>());

    /**
     * Must be set through setDataSource before prepare or any time setter.
     */
    private String filePath;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private ByteBuffer[] decoderInputBuffers;
    private ByteBuffer[] decoderOutputBuffers;
    private MediaCodec.BufferInfo bufferInfo;
    private boolean outputDone;
    private boolean inputDone;
    private long inputDoneTimeMs;
    private int trackIndex;
    /**
     * One of the STATE_* values. It goes CREATED, then SEEKING only when a start offset is set,
     * then PLAYING. It becomes STOPPED after release.
     */
    private int state;

    /**
     * A start of 0 decodes from the beginning. An end of 0 decodes to the end of the file.
     */
    private long playStartTimeOffsetUs = 0;
    private long playEndTimeOffsetUs = 0;
    private ByteBufferAudioSource decodedDataSource;

    private static final int STATE_CREATED = 1;
    private static final int STATE_SEEKING = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_STOPPED = 4;

    /**
     * Creates a FileDecoder with the given clock.
     * @param clock The clock
     * @see AudioCreator
     */
    public FileDecoder(Clocks.Clock clock) {
        super(clock);
        extractor = null;
        outputDone = false;
        inputDone = false;
    }

    /**
     * Sets the path of the file to read.
     * Must be called before calling <code>prepare</code> or any of the setTime* methods.
     * @param filePath The path.
     * @throws IOException
     */
    public void setDataSource(String filePath) throws IOException {
        if (filePath == null) {
            throw new IllegalArgumentException("Path is null");
        }

        File file = new File(filePath);
        if (!file.exists()) {
            throw new FileNotFoundException(filePath);
        }
        if (!file.canRead()) {
            throw new FileNotFoundException("Unable to read " + filePath);
        }

        this.filePath = filePath;

        if (VERBOSE) {
            log("File path:" + filePath);
        }
    }

    private void verifyCanSetTime() {
        if (filePath == null) {
            throw new IllegalStateException("Did not call setDataSource");
        }
        if (decodedDataSource != null) {
            throw new IllegalStateException("Must be called before prepare");
        }
    }

    /**
     * Sets the time in milliseconds at which the file will be decoded from.
     * Output starts from the first sample at or after this time.
     * Must be called after <code>setDataSource</code> and before <code>prepare</code>
     * @param timeMs The time.
     */
    public void setStartTimeMs(int timeMs) {
        verifyCanSetTime();
        // 1000L makes the product a long. For example, 2,500 ms becomes 2,500,000 µs.
        setStartTimeUs(timeMs * 1000L);
    }

    /**
     * Sets the time in microseconds at which the file will be decoded from.
     * Output starts from the first sample at or after this time.
     * Must be called after <code>setDataSource</code> and before <code>prepare</code>
     * @param timeUs The time.
     */
    public void setStartTimeUs(long timeUs) {
        this.playStartTimeOffsetUs = timeUs;
    }

    /**
     * Sets the time in milliseconds at which the file will stop decoding.
     * Output will end when the time of sample is after endTime
     * Must be called after <code>setDataSource</code> and before <code>prepare</code>
     * @param timeMs The time.
     */
    public void setEndTimeMs(int timeMs) {
        setEndTimeUs(timeMs * 1000L);
    }

    /**
     * Sets the time in microseconds at which the file will stop decoding.
     * Output will end when the time of sample is after endTime
     * Must be called after <code>setDataSource</code> and before <code>prepare</code>
     * @param timeUs The time.
     */
    public void setEndTimeUs(long timeUs) {
        verifyCanSetTime();
        this.playEndTimeOffsetUs = timeUs;
    }

    @Override
    AudioDataSource createOutputDataSource() throws IOException {

        if (filePath == null) {
            throw new IllegalStateException("Did not call setDataSource");
        }

        // The cache is keyed by path. Only the first request for a path opens an extractor to read
        // the format. Later ones reuse the stored rate, channels and duration. Entries are only
        // ever added here.
        CachedMediaData cachedMediaData = mediaFormatCache.get(filePath);
        if (cachedMediaData == null) {
            createExtractor();
            MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);
            cachedMediaData = new CachedMediaData(mediaFormat);
            mediaFormatCache.put(filePath, cachedMediaData);
        }

        int sampleRate = cachedMediaData.sampleRate;
        int channels = cachedMediaData.channelCount;

        long durationUs = cachedMediaData.durationUs;

        if (VERBOSE) {
            log("Media format: sample rate:" + sampleRate + "channel count:" + channels
                    + " durationUs" + durationUs);
        }

        // Offsets are clamped to the file duration. An end before the start is reset to 0, meaning
        // the end of the file.
        playStartTimeOffsetUs = Math.min(playStartTimeOffsetUs, durationUs);
        playEndTimeOffsetUs = Math.min(playEndTimeOffsetUs, durationUs);
        if (playEndTimeOffsetUs > 0 && playEndTimeOffsetUs < playStartTimeOffsetUs) {
            playEndTimeOffsetUs = 0;
        }

        // For example, a 10,000,000 µs file with start 4,000,000 and end 0 yields 6,000,000 µs.
        // The result is never negative.
        durationUs = Math.max(0, (playEndTimeOffsetUs > 0 ? playEndTimeOffsetUs : durationUs) - playStartTimeOffsetUs);

        // Once this is non-null, verifyCanSetTime rejects further time changes.
        decodedDataSource = new ByteBufferAudioSource(sampleRate, channels, durationUs);
        return decodedDataSource;
    }

    /**
     * Safe to call repeatedly: an extractor created while reading the format is reused by
     * createAudioReader.
     */
    private void createExtractor() throws IOException {
        if (extractor != null) {
            return;
        }
        if (filePath == null) {
            throw new IllegalStateException("Did not call setDataSource");
        }
        extractor = new MediaExtractor();
        extractor.setDataSource(filePath);

        trackIndex = selectTrack(extractor);
        if (trackIndex < 0) {
            throw new RuntimeException("No audio track found in " + filePath);
        }

        extractor.selectTrack(trackIndex);
    }

    /**
     * Returns the first audio track found in a given Extractor
     *
     * @param extractor the extractor to search for the track
     * @return index of the audio track or -1 if no track found
     */
    private int selectTrack(MediaExtractor extractor) {
        // Select the first audio track we find, ignore the rest.
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                if (VERBOSE) {
                    log("Extractor selected track " + i + " (" + mime + "): " + format);
                }
                return i;
            }
        }

        return -1;
    }

    @Override
    void createAudioReader() throws IOException {
        // Resets the read flags so readAudio starts from STATE_CREATED for this decoder.
        createExtractor();
        MediaFormat mediaFormat = extractor.getTrackFormat(trackIndex);

        String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
        if (VERBOSE) {
            log("Allocating decoder for mime " + mime + ". File path: " + filePath);
        }
        decoder = MediaCodec.createDecoderByType(mime);
        decoder.configure(mediaFormat, null, null, 0);
        decoder.start();

        decoderInputBuffers = decoder.getInputBuffers();
        decoderOutputBuffers = decoder.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();

        inputDone = false;
        outputDone = false;
        inputDoneTimeMs = 0;

        state = STATE_CREATED;
    }

    @Override
    void releaseAudioReader() throws IOException {
        if (decoder != null) {
            releaseDecoder(decoder);
            decoder = null;
        }

        if (extractor != null) {
            extractor.release();
            extractor = null;
        }

        decoderInputBuffers = null;
        decoderOutputBuffers = null;
        bufferInfo = null;
        state = STATE_STOPPED;
    }

    @Override
    boolean readAudio() {
        if (VERBOSE) {
            log("readUntilEndOfInput " + inputDone + " outputDone=" + outputDone);
        }

        if (state == STATE_STOPPED) {
            //this is a fatal exception due to a bug in the calling logic
            throw new IllegalStateException("read after stopped");
        }

        // On the first read, seek to the sync frame at or before the start, since decoding has to
        // begin from a sync frame.
        if (state == STATE_CREATED) {
            if (playStartTimeOffsetUs == 0) {
                state = STATE_PLAYING;
            } else {
                extractor.seekTo(playStartTimeOffsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                state = STATE_SEEKING;
            }
        }

        // Feed more data to the decoder.
        if (!inputDone) {
            int inputBufIndex = decoder.dequeueInputBuffer(10000L);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];

                int chunkSize = extractor.readSampleData(inputBuf, 0);

                if (VERBOSE) {
                    log("Read Chunk size " + chunkSize);
                }

                long presentationTimeUs = extractor.getSampleTime();

                // Input ends when the extractor runs out of data or reaches the end offset. The
                // offset is ignored when it is 0.
                if (chunkSize < 0 || (playEndTimeOffsetUs > 0 && presentationTimeUs >= playEndTimeOffsetUs)) {
                    // End of stream -- send empty frame with EOS flag set.
                    decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                    inputDoneTimeMs = getClock().getCurrentTimeMillis();
                    if (VERBOSE) {
                        log("sent input EOS");
                    }
                } else {
                    if (extractor.getSampleTrackIndex() != trackIndex) {
                        Log.w(TAG, "WEIRD: got sample from track " + extractor.getSampleTrackIndex()
                                + ", expected " + trackIndex);
                    }
                    // While seeking, samples before the start offset are read past without being
                    // queued to the decoder.
                    if (state == STATE_SEEKING && presentationTimeUs >= playStartTimeOffsetUs) {
                        state = STATE_PLAYING;
                    }
                    if (state == STATE_PLAYING) {
                        decoder.queueInputBuffer(inputBufIndex, 0 /*offset*/, chunkSize, presentationTimeUs, 0 /*flags*/);
                        if (VERBOSE) {
                            log("Queued buffer, size=" + chunkSize
                                    + " presentationTimeUs=" + presentationTimeUs
                                    + " delta: " + ((presentationTimeUs / 1000) - (playStartTimeOffsetUs / 1000)));
                        }
                    } else {
                        // Hand the unused buffer back to the decoder empty.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, presentationTimeUs, 0 /*flags*/);
                    }
                    extractor.advance();
                }
            } else {
                if (VERBOSE) {
                    log("Input buffer not available");
                }
            }
        }

        if (inputDone && !outputDone) {
            //The output end of stream flag may never arrive,
            //use a timeout to handle that case
            long timeFromEndOfInput = getClock().getCurrentTimeMillis() - inputDoneTimeMs;
            // After input end of stream, at most 1000 ms of the clock's time is spent waiting for
            // output end of stream.
            if (timeFromEndOfInput >= 1000L) {
                outputDone = true;
            }
        }

        if (!outputDone) {
            int decoderStatus = decoder.dequeueOutputBuffer(bufferInfo, 10000L);
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (VERBOSE) {
                    log("No output from decoder available");
                }
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                decoderOutputBuffers = decoder.getOutputBuffers();
                if (VERBOSE) {
                    log("Decoder output buffers changed");
                }
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat newFormat = decoder.getOutputFormat();
                if (VERBOSE) {
                    log("Decoder output format changed: " + newFormat);
                }
            } else if (decoderStatus < 0) {
                throw new IllegalStateException("Unexpected result from decoder.dequeueOutputBuffer: " +
                        decoderStatus);
            } else { // decoderStatus >= 0
                if (VERBOSE) {
                    log("Decoder output buffer " + decoderStatus + " size " + bufferInfo.size);
                }
                ByteBuffer outputBuf;
                // Time is derived from decoded bytes, at two bytes per sample across all channels.
                // For example, 176,400 bytes at 2 channels and 44,100 Hz give 1,000,000 µs.
                long presentationTimeUs = getCountDecodedBytes() * 1000000L / decodedDataSource.getChannelCount() / decodedDataSource.getSampleRate() / 2;

                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (VERBOSE) {
                        log("Output EOS");
                    }
                    outputDone = true;
                    // A null array tells the downstream source that the stream has ended.
                    decodedDataSource.addSamples(presentationTimeUs, (short[])null, 0);
                } else {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        outputBuf = decoderOutputBuffers[decoderStatus];
                    } else {
                        outputBuf = decoder.getOutputBuffer(decoderStatus);
                    }
                    decodedDataSource.addSamples(presentationTimeUs, outputBuf, bufferInfo.size);
                    // The count is increased after addSamples, so each buffer's time is that of
                    // its first sample.
                    incrementCountDecodedBytes(bufferInfo.size);
                }


                boolean doRender = (bufferInfo.size != 0);
                decoder.releaseOutputBuffer(decoderStatus, doRender);
            }
        }

        // Returns true while more output is expected.
        return !outputDone;
    }

    /**
     * Unloads a decoder
     */
    private void releaseDecoder(MediaCodec decoder) {
        if (decoder == null) {
            return;
        }

        if (VERBOSE) {
            android.util.Log.d(TAG, "Releasing decoder");
        }
        try {
            decoder.stop();
        } catch (Exception e) {
            Log.d(TAG, "Exception while stopping. File path: " + filePath, e);
        }
        try {
            decoder.release();
            if (VERBOSE) {
                android.util.Log.d(TAG, "Released decoder for file path: " + filePath);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception while releasing. File path: " + filePath, e);
        }
    }

    /**
     * Format values kept per file path, so later decoders of the same file skip opening an
     * extractor.
     */
    static class CachedMediaData {
        private int sampleRate;
        private int channelCount;
        private long durationUs;

        public CachedMediaData(MediaFormat mediaFormat) {
            this.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            this.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            this.durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
    }
}
