/*
 * Keeps one process-wide FaceRectsDetector in a static field. The first getFaceRectsDetector call
 * lazily builds a GoogleFaceRectsDetector, and setFaceRectsDetector can swap in any other
 * implementation, which later calls then return.
 */
package com.ixneren.facedetection;

import android.content.Context;

import com.ixneren.common.android.Log;

public class FaceRectsDetectorFactory {
	private static final String TAG = "FaceRectsDetectorFactory";
	private static FaceRectsDetector faceRectsDetector;

	public static FaceRectsDetector getFaceRectsDetector(Context context) {
		if (faceRectsDetector == null) {
			faceRectsDetector = new GoogleFaceRectsDetector(context);
			Log.d(TAG, "Created faceRectsDetector: "+faceRectsDetector.getClass().getSimpleName());
		}

		return faceRectsDetector;
	}

	public static void setFaceRectsDetector(FaceRectsDetector faceRectsDetector) {
		// A null argument fails at getClass here, before the field is changed.
		Log.d(TAG,"Setting faceRectsDetector to: " + faceRectsDetector.getClass().getSimpleName());
		FaceRectsDetectorFactory.faceRectsDetector = faceRectsDetector;
	}
}
