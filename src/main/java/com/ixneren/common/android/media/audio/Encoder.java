/*
 * Encodes 16-bit PCM samples into AAC-LC with an Android MediaCodec and hands each encoded buffer
 * to an EncoderOutputListener. The constructor registers the encoder as the AudioDataSource's
 * samples processor, so addSamples fills the pendingSamples queue and runEncoding empties it into
 * codec input buffers. A null samples array becomes an end-of-stream marker that eventually ends
 * the loop. encode() must be used: it creates and starts the codec before runEncoding, which
 * blocks until the codec reports end of stream or the listener throws.
 */
package com.ixneren.common.android.media.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.ixneren.common.math.MathF;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Uses MediaCodec to process raw samples and generate encoded bytes
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class Encoder implements SamplesProcessor {

    /**
     * Callbacks arrive in order: onEncodeStart once after the codec starts, onEncodedData per
     * encoded buffer, then onEncodeEnd after the codec is stopped and released, even after a write
     * error.
     */
    public interface EncoderOutputListener {
        void onEncodeStart(Encoder encoder);

        /**
         * encodedData belongs to the codec and is released as soon as this returns, so it must be
         * consumed here; completed is a fraction capped at 1.
         */
        void onEncodedData(Encoder encoder, ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, float completed);

        void onEncodeEnd(Encoder encoder);
    }

    private static final String TAG = Encoder.class.getSimpleName();

    private static final boolean VERBOSE = true;

    private AudioDataSource audioDataSource;
    private EncoderOutputListener outputListener;
    private MediaCodec encoder;
    /**
     * Once set, addSamples discards incoming samples instead of queueing them.
     */
    private boolean isEncoderCreationFailed = false;
    /**
     * addSamples appends here; runEncoding reads from the front and puts a partly copied buffer
     * back at the front with addFirst.
     */
    private BlockingSamplesQueue pendingSamples = new BlockingSamplesQueue();

    public Encoder(AudioDataSource audioDataSource, EncoderOutputListener outputListener) {
        this.audioDataSource = audioDataSource;
        this.outputListener = outputListener;
        audioDataSource.setTargetSamplesProcessor(this);
    }

    public void encode() {
        createEncoder();
        if (outputListener != null) {
            outputListener.onEncodeStart(this);
        }
        runEncoding();
    }

    /**
     * Sample rate and channel count come from the source, with a fixed 65536 bit/s bit rate. On
     * failure the half-built codec is released, the flag is set and an IllegalStateException
     * wrapping the cause is thrown.
     */
    private void createEncoder() {
        int channelCount = audioDataSource.getChannelCount();

        MediaFormat inputFormat = MediaFormat.createAudioFormat("audio/mp4a-latm",
                audioDataSource.getSampleRate(), channelCount);
        inputFormat.setInteger(MediaFormat.KEY_BIT_RATE, 65536);
        inputFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        inputFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);

        Throwable t = null;
        Log.d(TAG, "Creating encoder format=" + inputFormat);
        try {
            encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
            encoder.configure(inputFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            Log.d(TAG, "Encoder configured");
        } catch (Throwable e) {
            t = e;
            com.ixneren.common.android.Log.e(TAG, "Exception creating encoder " + e);
            isEncoderCreationFailed = true;
            if (encoder != null) {
                encoder.release();
                encoder = null;
            }
        }
        if (encoder == null) {
            throw new IllegalStateException("No encoder", t);
        }
        encoder.start();
        Log.d(TAG, "Encoder created");
    }

    MediaFormat getOutputFormat() {
        return encoder.getOutputFormat();
    }

    @Override
    public void addSamples(long presentationTimeUs, short[] samples, int sampleCount) {
        // After a failed creation nothing will drain the queue, so it is cleared rather than left
        // to grow.
        if (isEncoderCreationFailed) {
            Log.d(TAG, "Ignoreing audio size " + sampleCount);
            pendingSamples.clear();
            return;
        }

        Log.d(TAG, "Received audio size " + sampleCount + ". queue size=" + pendingSamples.getNumberOfBuffers());

        // A null array is the end-of-stream signal from the source.
        if (samples == null) {
            pendingSamples.addLast(SamplesBuffer.END_OF_STREAM_MARKER);
        } else {
            pendingSamples.addLast(new SamplesBuffer(samples, sampleCount));
        }
    }

    /**
     * Each pass feeds at most one input buffer, then drains every output buffer the codec has
     * ready; both waits time out after 10 ms.
     */
    public void runEncoding() {
        Log.d(TAG, "Encoding started");
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        boolean outputDone = false;
        IllegalStateException writeError = null;

        ByteBuffer[] encoderInputBuffers = null;
        ByteBuffer[] encoderOutputBuffers = null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            encoderInputBuffers = encoder.getInputBuffers();
            encoderOutputBuffers = encoder.getOutputBuffers();
        }

        long samplesQueued = 0L;
        int channelCount = audioDataSource.getChannelCount();
        int sampleRate = audioDataSource.getSampleRate();

        while (!outputDone) {
            // An input buffer is requested only when samples are waiting, so no codec buffer is
            // held empty.
            if (!pendingSamples.isEmpty()) {
                int inputBufferIndex = encoder.dequeueInputBuffer(10000L);
                if (inputBufferIndex >= 0) {
                    SamplesBuffer samplesBuffer = pendingSamples.getFirst();
                    if (samplesBuffer.getSamples() == null) {
                        Log.d(TAG, "EOS reached on input");
                        encoder.queueInputBuffer(inputBufferIndex, 0, 0, 0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    } else {
                        short[] samples = samplesBuffer.getSamples();
                        int remaining = samplesBuffer.getNumberOfRemainingSamples();
                        // Each 16-bit sample takes 2 bytes.
                        int bytesInRemaining = remaining * 2;

                        ByteBuffer inputBuffer;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            inputBuffer = encoderInputBuffers[inputBufferIndex];
                        } else {
                            inputBuffer = encoder.getInputBuffer(inputBufferIndex);
                        }

                        // The time comes from the interleaved shorts queued so far, multiplied
                        // before dividing to keep precision: 88200 shorts, stereo, 44100 Hz gives
                        // 88200*1000000/2/44100 = 1000000 µs.
                        long presentationTimeUs = samplesQueued * 1000000L / channelCount / sampleRate;
                        ((Buffer) inputBuffer).rewind();

                        // Example: a 4096-byte buffer with 3000 shorts (6000 bytes) left takes
                        // 2048 shorts; the SamplesBuffer skips past them and returns to the queue
                        // front with 952 left.
                        if (inputBuffer.limit() < bytesInRemaining) {
                            int toCopy = inputBuffer.limit() / 2;
                            // Writing through a little-endian short view leaves inputBuffer's own
                            // position unchanged, so the byte count is passed to queueInputBuffer
                            // explicitly.
                            inputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, samplesBuffer.getStartPosition(), toCopy);
                            samplesBuffer.skip(toCopy);
                            pendingSamples.addFirst(samplesBuffer);
                            Log.d(TAG, "Queue encoder partial samples " + toCopy + " into buffer " + inputBufferIndex + " presentationTimeUs=" + presentationTimeUs);
                            // The size given to the codec must match the bytes actually copied,
                            // not the whole remainder.
                            bytesInRemaining = toCopy * 2;
                            samplesQueued += toCopy;
                        } else {
                            inputBuffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(samples, samplesBuffer.getStartPosition(), remaining);
                            samplesQueued += remaining;
                            Log.d(TAG, "Queue encoder full samples " + remaining + " into buffer " + inputBufferIndex+" presentationTimeUs=" + presentationTimeUs);
                        }

                        encoder.queueInputBuffer(inputBufferIndex, 0, bytesInRemaining, presentationTimeUs, 0);
                    }
                }
            }

            int encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
            // Output statuses are consumed until the codec has nothing more or the stream is done;
            // statuses other than buffer indices and a pre-Lollipop buffer change are ignored.
            while (!outputDone && encoderStatus != MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d(TAG, "Output buffers changed");
                    encoderOutputBuffers = encoder.getOutputBuffers();
                }
                if (encoderStatus >= 0) {
                    Log.d(TAG, "Received encoded output " + bufferInfo.size);
                    ByteBuffer encodedData = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        encodedData = encoderOutputBuffers[encoderStatus];
                    } else {
                        encodedData = encoder.getOutputBuffer(encoderStatus);
                    }

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(TAG, "EOS received for encoded output");
                        outputDone = true;
                    } else {
                        // The long division gives a whole percent first: 1234567 µs of 10000000 µs
                        // yields 12, so completed is 0.12.
                        float completed = MathF.min(bufferInfo.presentationTimeUs * 100 / audioDataSource.getDurationUs() / 100f, 1);
                        try {
                            if (outputListener != null) {
                                outputListener.onEncodedData(this, encodedData, bufferInfo, completed);
                            }
                            Log.d(TAG, "Wrote data to muxer " + bufferInfo.size);
                        } catch (Exception e) {
                            com.ixneren.common.android.Log.e(TAG, "Write exception " + e);
                            writeError = new IllegalStateException("File write error", e);
                            outputDone = true;
                        }
                    }
                    // Every dequeued buffer, including the end-of-stream one and one whose
                    // listener call failed, goes back to the codec.
                    encoder.releaseOutputBuffer(encoderStatus, false);
                }

                encoderStatus = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
            }
        }

        Log.d(TAG, "Stopping encoder. Written " + 0 + " bytes");
        // stop and release are guarded separately, so a failing stop still lets release and
        // onEncodeEnd run.
        try {
            encoder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "Exception in encoder.stop " + e);
        }

        try {
            encoder.release();
        } catch (Throwable e) {
            Log.e(TAG, "Exception in encoder.release " + e);
        }

        if (outputListener != null) {
            try {
                outputListener.onEncodeEnd(this);
            } catch (Throwable e) {
                Log.e(TAG, "Exception in output end :" + e);
            }
        }

        Log.d(TAG, "Encoding ended");
        // The stored write error is rethrown last, after onEncodeEnd.
        if (writeError != null) {
            throw writeError;
        }
    }
}
