/*
 * Decides whether video playback and which video encoders are usable, caches each answer in
 * private preferences, and serves them from volatile flags. init builds the single instance, whose
 * constructor starts a background task: if all four preference keys are cached it loads them,
 * otherwise checkVideoSupport compares the device's default decoders against a remotely configured
 * blocked list and tries to create HEVC, AVC and MPEG-4 encoders, storing each result. Until that
 * task finishes, the getters return the field defaults. init must run before getInstance.
 */
package com.ixneren.common.android.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.ixneren.common.SerializationUtil;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.RemoteConfigProviderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Checks which video codecs the device can use, based on a remote list of blocked decoders
 * and on which encoders can be created. Results are cached in local preferences.
 */
@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class VideoSupportVerifier {

    private static final String LOCAL_PREFS_NAME = "VideoSupportVerifier";
    private static final String LOCAL_PREF_KEY_VIDEO_SUPPORT = "PassedVideoVerification";
    private static final String LOCAL_PREF_KEY_H265_VIDEO_SUPPORT = "SupportsH265VideoFormat";
    private static final String LOCAL_PREF_KEY_AVC_VIDEO_SUPPORT = "SupportsAvc5VideoFormat";
    private static final String LOCAL_PREF_KEY_MPEG64_VIDEO_SUPPORT = "SupportsMpeg64VideoFormat";
    private static final String REMOTE_PREF_KEY_BLOCKED_CODECS = "blockedCodecsByMime";
    private static final String TAG = VideoSupportVerifier.class.getSimpleName();


    private static VideoSupportVerifier instance;
    /**
     * These defaults apply until the background task finishes; the fields are volatile because
     * that task writes them while callers read them from other threads.
     */
    private volatile boolean videoSupported = true;
    private volatile boolean formatSupportedH265 = false;
    private volatile boolean formatSupportedAvc = true;
    private volatile boolean formatSupportedMpeg64 = true;

    private VideoSupportVerifier(final Context context) {
        AndroidUtil.runInBackgroundPriorityThread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = context.getSharedPreferences(LOCAL_PREFS_NAME, 0);
                // All four keys must be present; if any one is missing, every check reruns rather
                // than mixing cached values with defaults.
                if (prefs.contains(LOCAL_PREF_KEY_VIDEO_SUPPORT) &&
                        prefs.contains(LOCAL_PREF_KEY_H265_VIDEO_SUPPORT) &&
                        prefs.contains(LOCAL_PREF_KEY_AVC_VIDEO_SUPPORT) &&
                        prefs.contains(LOCAL_PREF_KEY_MPEG64_VIDEO_SUPPORT)) {
                    videoSupported = prefs.getBoolean(LOCAL_PREF_KEY_VIDEO_SUPPORT, true);
                    formatSupportedH265 = prefs.getBoolean(LOCAL_PREF_KEY_H265_VIDEO_SUPPORT, false);
                    formatSupportedAvc = prefs.getBoolean(LOCAL_PREF_KEY_AVC_VIDEO_SUPPORT, true);
                    formatSupportedMpeg64 = prefs.getBoolean(LOCAL_PREF_KEY_MPEG64_VIDEO_SUPPORT, true);
                } else {
                    try {
                        checkVideoSupport(context);
                    } catch (Exception e) {
                        HandledExceptionLoggerFactory.getInstance().logException(e);
                    }
                }
            }
        });
    }

    /**
     * Initializes the VideoSupportVerifier. Can't be called twice.
     */
    public static void init(@NonNull Context context) {
        // A second call replaces the instance and starts another background check unless the
        // assertion halts it.
        Log.debugAssert(instance == null, "Can't call init twice");
        instance = new VideoSupportVerifier(context);
    }

    /**
     * Access the single video verifier instance.
     */
    public static VideoSupportVerifier getInstance() {
        Log.debugAssert(instance != null, "Must call init before getInstance");
        return instance;
    }

    public static String[] getRemoteConfigDefaultValues() {
        // A flat array of a remote key followed by its default value; here the default lists one
        // decoder name blocked for video/avc.
        return new String[]{
                REMOTE_PREF_KEY_BLOCKED_CODECS, "video/avc:OMX.SEC.avc.dec",
        };
    }

    /**
     * This convenience method checks if the device is working with video, i.e. its decoder is not in the
     * remote list of blocked codecs.
     * <p>
     * If the decoder is blocked, this method returns <code>false</code>.
     */
    public boolean isVideoSupported() {
        return videoSupported;
    }

    public boolean isFormatSupportedH265() {
        return formatSupportedH265;
    }

    @Nullable
    public String getBestEncoderMimeType() {
        // Prefers AVC, then MPEG-4: for example, if AVC encoder creation failed but MPEG-4
        // succeeded, this returns video/mp4v-es, and it returns null when neither could be
        // created.
        if (formatSupportedAvc) {
            return "video/avc";
        }

        if (formatSupportedMpeg64) {
            return "video/mp4v-es";
        }

        return null;
    }

    @WorkerThread
    private void checkVideoSupport(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(LOCAL_PREFS_NAME, 0);
        Map<String, List<String>> blockedCodecs;
        String remoteBlockedCodecsStr = RemoteConfigProviderFactory.get().getString(REMOTE_PREF_KEY_BLOCKED_CODECS);
        // A parse failure falls back to an empty map, so no decoder is blocked and videoSupported
        // keeps its value.
        try {
            blockedCodecs = SerializationUtil.parseStringListMap(remoteBlockedCodecsStr);
        } catch (Exception e) {
            HandledExceptionLoggerFactory.getInstance().logException(e);
            blockedCodecs = new HashMap<>();
        }

        for (Map.Entry<String, List<String>> blockedCodecForType : blockedCodecs.entrySet()) {
            try {
                // Asks the platform for its default decoder for this MIME type and releases it at
                // once, since only its name is needed for the comparison.
                MediaCodec mediaCodec = MediaCodec.createDecoderByType(blockedCodecForType.getKey());
                String codecName = mediaCodec.getName();
                mediaCodec.release();
                List<String> blockedCodecNames = blockedCodecForType.getValue();
                if (blockedCodecNames.contains(codecName)) {
                    HandledExceptionLoggerFactory.getInstance().logException(new IllegalStateException("Blocked device from video support. Decoder " + codecName + " for type " + blockedCodecForType.getKey()));
                    // This flag is only ever cleared here, so a single blocked match among all
                    // types is enough to disable video.
                    videoSupported = false;
                }
            } catch (Throwable t) {
                // A type the device cannot decode, or any other error, is logged and skipped
                // without changing videoSupported.
                HandledExceptionLoggerFactory.getInstance().logException(t);
            }
        }
        // Saved before the encoder checks; each encoder key is then saved by verifyEncoderType in
        // turn.
        prefs.edit().putBoolean(LOCAL_PREF_KEY_VIDEO_SUPPORT, videoSupported).apply();

        formatSupportedH265 = verifyEncoderType(prefs, "video/hevc", LOCAL_PREF_KEY_H265_VIDEO_SUPPORT);
        formatSupportedAvc = verifyEncoderType(prefs, "video/avc", LOCAL_PREF_KEY_AVC_VIDEO_SUPPORT);
        formatSupportedMpeg64 = verifyEncoderType(prefs, "video/mp4v-es", LOCAL_PREF_KEY_MPEG64_VIDEO_SUPPORT);
    }

    /**
     * Reports whether an encoder for mimeType can be created at all, stores that result under
     * prefKey and returns it; the trial codec is released right away.
     */
    private boolean verifyEncoderType(SharedPreferences prefs, String mimeType, String prefKey) {
        boolean ok = false;
        try {
            MediaCodec mediaCodec = MediaCodec.createEncoderByType(mimeType);
            ok = true;
            mediaCodec.release();
        } catch (Throwable e) {
            Log.d(TAG, "H265 not supported - will not show it in settings!");
        }
        prefs.edit().putBoolean(prefKey, ok).apply();
        return ok;
    }
}
