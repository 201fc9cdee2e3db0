/*
 * Feeds Robolectric's metadata retriever shadow with values for one video path. The attributes
 * cache must read them, swap width and height for the 90 degree rotation, and write its cache
 * file. Unknown paths throw, except through the DontThrow form. The same video drives a player
 * script with a square crop and a black-and-white matrix. Separately, the codec support verifier
 * stores its result in shared preferences and takes the stored value on a later init.
 */
package com.ixneren.common.android.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixneren.common.android.IxnerenRemoteConfigProvider;
import com.ixneren.common.android.RemoteConfigProviderFactory;
import com.ixneren.common.android.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class VideoAttributesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void readsAndCachesVideoAttributes() throws Exception {
        String path = "/sdcard/clip.mp4";
        // The shadow answers only for this data source, so every lookup below must use the same
        // path.
        DataSource source = DataSource.toDataSource(context, Uri.parse(path));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        File cacheFile = File.createTempFile("videoattributes", ".cache");
        VideoAttributesCache.init(context, cacheFile.getPath());
        VideoAttributesCache cache = VideoAttributesCache.getInstance();

        // a portrait video: width and height as displayed
        assertEquals(0.5625f, cache.getWidthToHeightRatio(path), 1e-4f);
        Size size = cache.getWidthAndHeight(path);
        assertEquals(1080, size.getWidth());
        assertEquals(1920, size.getHeight());
        assertEquals(90, cache.getRotation(path));
        assertEquals(5000L, cache.getDurationMS(path));
        assertTrue(cache.hasAudio(path));
        // The video provider reports the same rotated ratio for the path.
        assertEquals(0.5625f, new GlVideoProvider(path, 0, null, 1, 1).getAspectRatio(), 1e-4f);
        // A non-empty cache file shows the attributes were written out.
        assertTrue(cacheFile.length() > 0);

        // a player script for the video, its crop window a square, in black and white
        GlAnimatedMovieScript script = GlAnimatedMovieScriptUtil.generatePlayerScript(1, path, 0, 3000, 0.5f, 0.5f, 0, 1, 1, 1, "B_W");
        GlScriptVideoObject video = (GlScriptVideoObject) script.getObjects().get(0);
        assertEquals(3000, script.getDuration());
        // The crop window given to the script makes the object square, a ratio of 1.
        assertEquals(1f, video.getAspectRatio(context), 1e-4f);
        float[] matrix = new float[20];
        assertTrue(video.getColorMatrixAt(0.5f, matrix));
        // every colour takes the same share of red
        assertEquals(matrix[0], matrix[5], 1e-4f);
        assertEquals(matrix[0], matrix[10], 1e-4f);

        try {
            // A path with no metadata makes getRotation throw IOException, and reaching fail means
            // it didn't.
            cache.getRotation("/sdcard/unknown.mp4");
            fail();
        } catch (IOException expected) {
        }
        // The DontThrow form returns 0 for the same unknown path.
        assertEquals(0, cache.getRotationDontThrow("/sdcard/unknown.mp4"));
    }

    @Test
    public void checksCodecSupportOnceAndKeepsTheResult() throws Exception {
        IxnerenRemoteConfigProvider remoteConfig = new IxnerenRemoteConfigProvider();
        remoteConfig.initApp(context, VideoSupportVerifier.getRemoteConfigDefaultValues());
        // Default remote config values and the registered provider are set before the verifier
        // starts.
        RemoteConfigProviderFactory.set(remoteConfig);

        VideoSupportVerifier.init(context);
        // Waits until the verifier has stored its result, so the checks below don't read it too
        // early.
        awaitPref("SupportsMpeg64VideoFormat");
        VideoSupportVerifier verifier = VideoSupportVerifier.getInstance();
        // the default block list names a decoder this device doesn't pick, and every encoder exists
        assertTrue(verifier.isVideoSupported());
        assertTrue(verifier.isFormatSupportedH265());
        assertEquals("video/avc", verifier.getBestEncoderMimeType());

        // a later start takes the stored result
        context.getSharedPreferences("VideoSupportVerifier", 0).edit().putBoolean("SupportsAvc5VideoFormat", false).commit();
        VideoSupportVerifier.init(context);
        // Polls up to 500 times at 10 ms, about 5 s, until the stored false for the AVC check
        // takes effect.
        for (int i = 0; i < 500 && VideoSupportVerifier.getInstance().getBestEncoderMimeType().equals("video/avc"); i++) {
            Thread.sleep(10);
        }
        assertEquals("video/mp4v-es", VideoSupportVerifier.getInstance().getBestEncoderMimeType());
    }

    /**
     * Checks the verifier's preferences every 10 ms, up to 500 times, and fails if the key still
     * hasn't appeared.
     */
    private void awaitPref(String key) throws InterruptedException {
        for (int i = 0; i < 500 && !context.getSharedPreferences("VideoSupportVerifier", 0).contains(key); i++) {
            Thread.sleep(10);
        }
        assertTrue(context.getSharedPreferences("VideoSupportVerifier", 0).contains(key));
    }
}
