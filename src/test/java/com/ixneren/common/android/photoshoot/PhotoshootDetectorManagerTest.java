/*
 * Runs PhotoshootDetectorManager against a fake media store. Photo files are written into the
 * public DCIM folder and listed in the shared PHOTOS table, which FakeMediaProvider answers from.
 * Each test installs a listener that returns a fixed NotificationRequest, so a non-null detection
 * result means the listener was called. The first test follows the manager across consecutive
 * calls: a first run, a run with new photos, an empty rerun, a historic scan, and a run without
 * permission. The second test shows a historic scan stepping back one window per call.
 */
package com.ixneren.common.android.photoshoot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixneren.common.android.AnalyticsBase;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.notifications.NotificationRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoshootDetectorManagerTest {
	/**
	 * Rows of {file path, date taken in ms}. The table is static so the provider instance
	 * Robolectric creates can read it, and it is shared between tests, which is why the second
	 * test clears it.
	 */
	static final List<Object[]> PHOTOS = new ArrayList<>();

	/** The device's media store: photos by date taken, newest first, in the asked folders. */
	public static class FakeMediaProvider extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				return cursor;
			}
			for (Object[] photo : PHOTOS) {
				long taken = (Long) photo[1];
				boolean inFolder = args.length == 2;
				for (int i = 2; i < args.length; i++) {
					inFolder |= ((String) photo[0]).startsWith(args[i].replace("%", ""));
				}
				if (taken > Long.parseLong(args[0]) && taken < Long.parseLong(args[1]) && inFolder) {
					MatrixCursor.RowBuilder row = cursor.newRow();
					for (String column : projection) {
						// Each requested column is filled from the row: the path, the date taken,
						// a fixed Camera bucket, and 0 for any other column.
						row.add(column.equals(MediaStore.Images.Media.DATA) ? photo[0]
								: column.equals(MediaStore.Images.Media.DATE_TAKEN) ? taken
								: column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera" : 0);
					}
				}
			}
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private static void photo(String name, long taken) throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		dir.mkdirs();
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PHOTOS.add(new Object[] {f.getPath(), taken});
	}

	/** Grants the media permission, serves FakeMediaProvider and returns the photo app running the detection. */
	private static Context photoAppContext() {
		Context app = RuntimeEnvironment.getApplication();
		AnalyticsFactory.setAnalytics(new AnalyticsBase(app, "key"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
		// Code that asks this context, or its application context, for the package name gets the
		// wrapper's answer rather than the test application's.
		return new ContextWrapper(app) {
			@Override
			public String getPackageName() { return "com.ixneren.collagemaker"; }
			@Override
			public Context getApplicationContext() { return this; }
		};
	}

	@Test
	public void photoshootsFoundInTheMediaStore() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Context context = photoAppContext();

		final List<List<Photoshoot>> heard = new ArrayList<>();
		final NotificationRequest request = new NotificationRequest("New", "photoshoot", 1, new Intent(), null);
		PhotoshootDetectorManager manager = PhotoshootDetectorManager.getInstance();
		manager.setPhotoshootListener(new PhotoshootListener() {
			public NotificationRequest handleDetectedPhotoshoot(List<Photoshoot> photoshoots, boolean firstTimeScan, boolean historic) {
				heard.add(photoshoots);
				return request;
			}
		});
		assertTrue(manager.isPhotoshootSupportedInApp());
		PhotoshootDetectionConfiguration config = new PhotoshootDetectionConfiguration();

		// The first run only notes where to start from.
		assertNull(manager.detectNewPhotoshoots(context, config));

		long now = System.currentTimeMillis();
		long minute = TimeUnit.MINUTES.toMillis(1);
		long hour = TimeUnit.HOURS.toMillis(1);
		// Group a is five photos one minute apart, ten hours ago. Group b is four photos twenty
		// hours ago. c0 and c1 are only two photos.
		for (int i = 0; i < 5; i++) {
			photo("a" + i + ".png", now - 10 * hour - i * minute);
		}
		for (int i = 0; i < 4; i++) {
			photo("b" + i + ".png", now - 20 * hour - i * minute);
		}
		photo("c0.png", now - 30 * hour);
		photo("c1.png", now - 30 * hour - minute);
		// Dated 1 ms after b2, inside group b's span, yet group b is expected to hold exactly four
		// photos, so this file is left out.
		photo("Screenshot_1.png", now - 20 * hour - 2 * minute + 1);
		// A photo outside the camera folders is not considered.
		File elsewhere = new File(app.getFilesDir(), "d.png");
		// Listed in PHOTOS but never written, and outside DCIM, so only the provider's folder
		// filter excludes it.
		PHOTOS.add(new Object[] {elsewhere.getPath(), now - 40 * hour});

		// Groups of at least four photos within an hour; a photo breaking a gap starts the next one.
		assertSame(request, manager.detectNewPhotoshoots(context, config));
		List<Photoshoot> found = heard.get(0);
		assertEquals(2, found.size());
		// Newest group first: a with five photos, then b with four. Its last entry is b0, the
		// newest of b, so items run oldest first within a photoshoot.
		assertEquals(5, found.get(0).size());
		assertEquals(4, found.get(1).size());
		assertTrue(found.get(1).getImageInfoList().get(3).getFullMediaUri().endsWith("b0.png"));
		// The title is one capitalised word followed by a part of day, whatever hour the test runs
		// at.
		assertTrue(found.get(0).getTitle(), found.get(0).getTitle().matches("[A-Z][a-z]+ (Morning|Noon|Afternoon|Evening|Night)"));

		// Nothing new since the last run.
		assertNull(manager.detectNewPhotoshoots(context, config));
		assertEquals(1, heard.size());

		// History is searched back from the feature's introduction (the app's install time is unknown).
		java.util.Calendar old = java.util.Calendar.getInstance();
		old.set(2016, java.util.Calendar.AUGUST, 10, 10, 0);
		for (int i = 0; i < 4; i++) {
			// Four photos a minute apart, starting at hour 10 on a day before the introduction,
			// which is why the one photoshoot found is titled as a morning.
			photo("h" + i + ".png", old.getTimeInMillis() - i * minute);
		}
		assertSame(request, manager.detectHistoricPhotoshoots(context, config));
		assertEquals(1, heard.get(1).size());
		assertTrue(heard.get(1).get(0).getTitle().endsWith("Morning"));

		// Without the permission nothing runs.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// A fresh photo is added, so the null result can only come from the denied permission.
		photo("e0.png", System.currentTimeMillis() - 2 * hour);
		assertNull(manager.detectHistoricPhotoshoots(context, config));
	}

	@Test
	public void historyMovesPastAnEmptyWindow() throws Exception {
		Context context = photoAppContext();
		final NotificationRequest request = new NotificationRequest("New", "photoshoot", 1, new Intent(), null);
		PhotoshootDetectorManager manager = PhotoshootDetectorManager.getInstance();
		manager.setPhotoshootListener(new PhotoshootListener() {
			public NotificationRequest handleDetectedPhotoshoot(List<Photoshoot> photoshoots, boolean firstTimeScan, boolean historic) {
				return request;
			}
		});
		PhotoshootDetectionConfiguration config = new PhotoshootDetectionConfiguration();

		// A photoshoot 100 days before the feature's introduction: the first 90-day window back holds
		// nothing, the next one holds it.
		PHOTOS.clear();
		try {
			java.util.Calendar old = java.util.Calendar.getInstance();
			old.set(2016, java.util.Calendar.AUGUST, 17, 10, 0);
			old.add(java.util.Calendar.DAY_OF_MONTH, -100);
			for (int i = 0; i < 4; i++) {
				photo("old" + i + ".png", old.getTimeInMillis() - i * TimeUnit.MINUTES.toMillis(1));
			}
			// Two calls are needed: the first searches an empty window and returns null, and the
			// second starts further back.
			assertNull(manager.detectHistoricPhotoshoots(context, config));
			assertSame(request, manager.detectHistoricPhotoshoots(context, config));
		} finally {
			PHOTOS.clear();
		}
	}
}
