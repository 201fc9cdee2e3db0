/*
 * Checks FaceRectsDetectorFactory and the detector it builds under Robolectric: the factory caches
 * one GoogleFaceRectsDetector, which reports fixed sizes, is ready in no mode and finds no faces,
 * and a detector set by the app replaces it for later calls.
 */
package com.ixneren.facedetection;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceRectsDetectorTest {

	@Test
	public void visionStandInIsNotReadyAndFindsNoFaces() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		FaceRectsDetector detector = FaceRectsDetectorFactory.getFaceRectsDetector(c);
		assertTrue(detector instanceof GoogleFaceRectsDetector);
		// The same object comes back on a second call, so the factory keeps it.
		assertSame(detector, FaceRectsDetectorFactory.getFaceRectsDetector(c));
		assertEquals(512, detector.getRecommendedImageWidthForFaceRectsDetection());
		assertEquals(1280, detector.getMaxImageSizeForFaceRectsDetection());
		for (FaceRectsDetector.Mode mode : FaceRectsDetector.Mode.values()) {
			// Every mode is checked, not just the ones used below.
			assertFalse(detector.isReady(mode));
		}
		Bitmap photo = Bitmap.createBitmap(512, 384, Bitmap.Config.ARGB_8888);
		assertTrue(detector.detectFacesRects(photo, 3, FaceRectsDetector.Mode.FACE_RECTS_WITH_EXTRA_INFO).isEmpty());
		// A frame too small to hold a face is not passed on.
		assertTrue(detector.detectFacesRects(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 3, FaceRectsDetector.Mode.FACE_RECTS_ONLY).isEmpty());
		assertFalse(GoogleFaceRectsDetector.isFaceDetectionAvailable(c));

		// An app may put its own detector in place.
		FaceRectsDetectorFactory.setFaceRectsDetector(new FaceRectsDetector() {
			public int getRecommendedImageWidthForFaceRectsDetection() { return 1; }
			public int getMaxImageSizeForFaceRectsDetection() { return 1; }
			public List<ImageAreaOfInterest2> detectFacesRects(Bitmap b, int n, Mode m) { return Collections.emptyList(); }
			public boolean isReady(Mode m) { return true; }
			public void release() { }
		});
		assertTrue(FaceRectsDetectorFactory.getFaceRectsDetector(c).isReady(FaceRectsDetector.Mode.FACE_RECTS_ONLY));
	}
}
