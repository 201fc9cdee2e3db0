/*
 * Adapts the Google Play services vision FaceDetector to FaceRectsDetector. Each Mode gets its own
 * detector, built lazily by prepare and cached in a map, so isReady, getAllFaces and
 * detectFacesRects all create on first use and reuse afterwards. detectFacesRects turns the
 * detected faces into ImageAreaOfInterest2 boxes, adding a JSON description of eye and smile
 * probabilities only in FACE_RECTS_WITH_EXTRA_INFO mode. The static isFaceDetectionAvailable check
 * builds and releases a throwaway detector, independent of the cache.
 */
package com.ixneren.facedetection;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.gson.Gson;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleFaceRectsDetector implements FaceRectsDetector {
	private static final int RECOMMENDED_SIZE_FOR_FACE_DETECTION = 512;
	private static final String TAG = "GoogleFaceRectsDetector";
    /**
     * One cached detector per Mode, filled only by prepare; entries are never removed.
     */
    private Map<Mode, Detector<Face>> faceDetector = new HashMap<>();
    private final Context context;
    private Gson gson = new Gson();

    public GoogleFaceRectsDetector(Context context) {
        // Keeps the application context because this object can live on in the factory's static
        // field after the caller's context is gone.
        this.context = context.getApplicationContext();
    }

    /**
     * Idempotent: only the first call per mode builds a detector, so every public path can call it
     * first without rebuilding.
     */
    private void prepare(Mode mode) {
        if (!faceDetector.containsKey(mode)) {
            faceDetector.put(mode, getDetector(context, mode));
            Log.d(TAG, "preparing mode: " + mode.name());
        }
    }

    @Override
    public void release() {
        Log.logMethodStart();
    }

    @Override
    public boolean isReady(Mode mode) {
        prepare(mode);
        // isOperational can be false while the library's native detection code is not yet
        // available on the device.
        return faceDetector != null && faceDetector.get(mode) != null && faceDetector.get(mode).isOperational();
    }

	/**
	 * Wraps the bitmap in a vision Frame and runs the mode's cached detector. The result is keyed
	 * by face id.
	 */
	private SparseArray<Face> getAllFaces(Bitmap photo, Mode mode) {
        prepare(mode);

		Frame frame = new Frame.Builder().setBitmap(photo).build();

        SparseArray<Face> faces = faceDetector.get(mode).detect(frame);
		
		return faces;
	}

    /**
     * Finds the possible faces in the photo. Returns them as {@link ImageAreaOfInterest2}
     */
	@Override
	@NonNull
	public List<ImageAreaOfInterest2> detectFacesRects(Bitmap photo, int numberToDetect, Mode mode) throws IOException {
        prepare(mode);

		SparseArray<Face> fullList = getAllFaces(photo, mode);

		List<ImageAreaOfInterest2> rects = new ArrayList<>(fullList.size());

		// Zero or negative numberToDetect gives an empty list.
		for (int i=0; i<fullList.size() && i<numberToDetect; i++) {
			Face face = fullList.valueAt(i);
			if (face != null) {
                String description = null;
                if (mode == Mode.FACE_RECTS_WITH_EXTRA_INFO) {
                    // Serialized with Gson into something like {"lep":0.9,"rep":0.8,"sp":0.1};
                    // other modes leave the description null.
                    Map<String,Object> extraInfo = new HashMap<>(3);
                    extraInfo.put("lep", face.getIsLeftEyeOpenProbability());
                    extraInfo.put("rep", face.getIsRightEyeOpenProbability());
                    extraInfo.put("sp",  face.getIsSmilingProbability());

                    description = gson.toJson(extraInfo);
                }

                // The corners come from the top-left position plus size: x 10, y 20, width 100,
                // height 120 gives (10, 20, 110, 140).
                ImageAreaOfInterest2 rect = new ImageAreaOfInterest2(face.getPosition().x, face.getPosition().y,
                        face.getPosition().x + face.getWidth(), face.getPosition().y + face.getHeight(),
                        description);

                rects.add(rect);
            }
		}

		return rects;
	}

    /**
     * Returns false without building a detector when Play services is unavailable. Otherwise it
     * builds a temporary FACE_RECTS_ONLY detector just to read isOperational and releases it in
     * the finally block, even if that read throws.
     */
    public static boolean isFaceDetectionAvailable(Context context) {
        if (!AndroidUtil.isGooglePlayServicesAvailable(context)) {
            Log.w(TAG, "No GPS available, continuing without face detection");
            return false;
        }

        boolean isOperational = false;
        Detector<Face> faceDetector = null;
        try {
            faceDetector = getDetector(context, Mode.FACE_RECTS_ONLY);
            isOperational = faceDetector.isOperational();
            if (!isOperational) {
                Log.w(TAG, "Face Detector not operational.");
            }
        } finally {
            if (faceDetector != null) {
                faceDetector.release();
            }
        }

        return isOperational;
    }

    /**
     * The two builders differ only in classification type, so eye and smile probabilities are
     * computed only for FACE_RECTS_WITH_EXTRA_INFO. Tracking is off because each call sees an
     * unrelated still image.
     */
    private static Detector<Face> getDetector(Context context, Mode mode) {
        if (mode == Mode.FACE_RECTS_WITH_EXTRA_INFO) {
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setProminentFaceOnly(true)
                    .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                    .setLandmarkType(FaceDetector.NO_LANDMARKS)
                    .setTrackingEnabled(false)
                    .setMode(FaceDetector.FAST_MODE)
                    .build();

            Detector<Face> safeDetector = new SafeFaceDetector(detector);

            return safeDetector;
        } else {
            FaceDetector detector = new FaceDetector.Builder(context)
                    .setProminentFaceOnly(true)
                    .setClassificationType(FaceDetector.NO_CLASSIFICATIONS)
                    .setLandmarkType(FaceDetector.NO_LANDMARKS)
                    .setTrackingEnabled(false)
                    .setMode(FaceDetector.FAST_MODE)
                    .build();

            Detector<Face> safeDetector = new SafeFaceDetector(detector);

            return safeDetector;
        }
    }

    @Override
    public int getMaxImageSizeForFaceRectsDetection() {
        return 1280;
    }

    @Override
    public int getRecommendedImageWidthForFaceRectsDetection() {
        return RECOMMENDED_SIZE_FOR_FACE_DETECTION;
    }
}
