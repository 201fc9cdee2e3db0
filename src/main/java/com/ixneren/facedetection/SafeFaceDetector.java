package com.ixneren.facedetection;

import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.ixneren.common.android.Log;

/**
 * Wraps a face detector so that a frame it can't handle (no bitmap, too small, or a failure
 * inside the detector) gives no faces instead of a crash.
 */
public class SafeFaceDetector extends Detector<Face> {
	private static final String TAG = "SafeFaceDetector";
	private static final int MIN_DIMENSION = 16;

	private final Detector<Face> delegate;

	public SafeFaceDetector(Detector<Face> delegate) {
		this.delegate = delegate;
	}

	@Override
	public SparseArray<Face> detect(Frame frame) {
		Bitmap bitmap = frame.getBitmap();
		if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < MIN_DIMENSION || bitmap.getHeight() < MIN_DIMENSION) {
			Log.w(TAG, "Frame not suitable for face detection");
			return new SparseArray<>();
		}
		try {
			return delegate.detect(frame);
		} catch (RuntimeException e) {
			Log.e(TAG, "Face detection failed", e);
			return new SparseArray<>();
		}
	}

	@Override
	public boolean isOperational() {
		return delegate.isOperational();
	}

	@Override
	public void release() {
		delegate.release();
	}
}
