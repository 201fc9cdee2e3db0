/*
 * Static helpers around GlAnimatedMovieScript. generatePlayerScript builds a single-video script
 * whose crop path comes from getPathForAspectRatio, and addVideoOrPhoto inserts either a video or
 * a bitmap object depending on the file extension. The remaining methods convert between a 0..1
 * coordinate space, document coordinates and the player space, where x runs from -1 to 1 and y is
 * scaled by 1/aspectRatio.
 */
package com.ixneren.common.android.video;

import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixneren.common.ArrayUtil;
import com.ixneren.common.FileUtil;
import com.ixneren.common.android.GeneralPath;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.Crop;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;

import java.io.IOException;

public class GlAnimatedMovieScriptUtil {

    /**
     * Matched ignoring case, so "MP4" counts. Any other extension, or none, takes the bitmap path.
     */
    private static String[] SUPPORTED_VIDEO_EXTENSIONS = new String[] {"mp4", "3gp", "webm"};

    private static boolean isVideo(String path) {
        if (path == null) {
            return false;
        }
        String extension = FileUtil.getExtension(path);
        return ArrayUtil.containsIgnoreCase(SUPPORTED_VIDEO_EXTENSIONS, extension);
    }

    public static GlAnimatedMovieScript generatePlayerScript(float movieAspectRatio, String movieUrl, int videoOffsetMs, int duration, float translateXR, float translateYR,
                                                             float scaleYR, float scaleXR, float videoSpeed, @FloatRange(from = 0.0, to = 1.0) float videoVolume, @Nullable String filterName) throws IOException {
        GlAnimatedMovieScript animatedMovieScript = new GlAnimatedMovieScript(movieAspectRatio);

        GeneralPath path = getPathForAspectRatio(movieAspectRatio);
        Crop crop = new Crop(path.serialize(), translateXR, translateYR, scaleXR, scaleYR);

        GlVideoProvider videoProvider = new GlVideoProvider(movieUrl, videoOffsetMs, crop, videoSpeed, videoVolume);
        // The video runs from time 0 for the given duration. A filter is applied only when
        // filterName is non-null.
        GlScriptVideoObject videoObject = animatedMovieScript.addVideo(videoProvider, 0, duration);
        if (filterName != null) {
            VideoFilterFactory.applyFilter(videoObject, filterName);
        }

        return animatedMovieScript;

    }

    @NonNull
    public static GeneralPath getPathForAspectRatio(float movieAspectRatio) {
        GeneralPath path = new GeneralPath();

        // Unit square centred on the origin, which scale then shrinks or stretches in y. For
        // aspect ratio 2, the corners end up at y = ±0.25.
        path.moveTo(-0.5f, -0.5f).lineTo(0.5f, -0.5f).lineTo(0.5f, 0.5f).lineTo(-0.5f, 0.5f);
        path.scale(1, 1/movieAspectRatio);
        return path;
    }


    public static float fromOldX(float noTrfX) {
        // Linear map from 0..1 onto -1..1: 0 becomes -1, 0.5 becomes 0 and 1 becomes 1.
        return Range2F.remap(0, 1, noTrfX, -1, 1);
    }

    public static float fromOldY(float noTrfY, float aspectRatio) {
        // Flips y: 0 maps to the top at 1/aspectRatio, and 1 maps to the bottom. With aspect ratio
        // 1.5, 0 maps to about 0.667.
        return Range2F.remap(0, 1, noTrfY, 1/aspectRatio, -1/aspectRatio);
    }

    public static GlScriptObject addVideoOrPhoto(GlAnimatedMovieScript animatedMovieScript, int index, Image image, float movieAspectRatio, int showTimeMs, int duration) {
        GlScriptObject glScriptObject;

        String url = image.getPath();
        if (isVideo(url)) {
            // These defaults (square, unrotated) are used when the attributes cannot be read, and
            // that failure is only logged.
            float videoSize = 1;
            int rotation = 0;
            try {
                videoSize = VideoAttributesCache.getInstance().getWidthToHeightRatio(url);
                rotation = VideoAttributesCache.getInstance().getRotation(url);
            } catch (IOException e) {
                Log.w("MovieFileFrameExtractor", "Failed to read video attributes of: " + url, e);
            }

            GeneralPath imageBoundsPath = GlAnimatedMovieScriptUtil.getPathForAspectRatio(movieAspectRatio);

            // Caps the scale at 1. A 16:9 video (ratio about 1.78) gives 0.5625, while a portrait
            // ratio of 0.5 gives 2, which is capped to 1.
            float scale = MathF.atMost(1/videoSize, 1);
            float faceOffset = 0.5f;
            Crop crop = new Crop(imageBoundsPath.serialize(), 0.5f, faceOffset, scale, 0);
            GlVideoProvider videoProvider = new GlVideoProvider(url, videoSize, rotation, image.getVideoOffsetMs(), crop, image.getVideoSpeedFactor(), image.getVideoVolume());

            glScriptObject = animatedMovieScript.addVideo(index, videoProvider, showTimeMs, duration);
        } else {
            // Unlike the video branch, this provider is unified by cache id inside addBitmap.
            FileBitmapProvider bitmapProvider = new FileBitmapProvider(url);
            glScriptObject = animatedMovieScript.addBitmap(index, bitmapProvider, showTimeMs, duration);
        }
        return glScriptObject;
    }

    /**
     * The bottom edge of the document is mapped to y=-1.
     */
    public static float getDocToBottomY(float y, float docHeight, float viewHeight, float zoom) {
        // Equals -1/zoom + y*docHeight/viewHeight. With zoom 1, y=0 gives -1, and with zoom 2, y=0
        // gives -0.5.
        return (-1+(y*(docHeight)/viewHeight)*zoom)/zoom;
    }

    /**
     * The top edge of the document is mapped to y=1.
     */
    public static float getDocToTopY(float y, float docHeight, float viewHeight, float zoom) {
        // Mirror of getDocToBottomY: with zoom 1, y=0 gives 1.
        return (1-(y*(docHeight)/viewHeight)*zoom)/zoom;
    }

    public static float getScaleToFillHeight(float targetHeight, float sourceHeight) {
        // Plain float division, so a sourceHeight of 0 gives Infinity or NaN rather than an
        // exception.
        return targetHeight/sourceHeight;
    }
}
