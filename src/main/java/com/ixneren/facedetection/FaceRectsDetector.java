/*
 * Contract for finding face rectangles in a bitmap, where the Mode picks how much each detection
 * computes and isReady reports whether that mode can run.
 */
package com.ixneren.facedetection;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.io.IOException;
import java.util.List;

public interface FaceRectsDetector {

	int getRecommendedImageWidthForFaceRectsDetection();

	int getMaxImageSizeForFaceRectsDetection();

	@NonNull
	List<ImageAreaOfInterest2> detectFacesRects(Bitmap photo, int numberToDetect, Mode mode) throws IOException;

	/**
	 * Answers per mode, since an implementation may prepare a separate detector for each mode.
	 */
	boolean isReady(Mode mode);

	void release();

	enum Mode {
		/** Regions to detect FaceLandmarks later. */
		SUPPORT_FOLLOWUP_IN_REGION_FACE_LANDMARKS_DETECTION,
		FACE_RECTS_ONLY,
		/** Include classification of eyes & smile*/
		FACE_RECTS_WITH_EXTRA_INFO
	}
}
