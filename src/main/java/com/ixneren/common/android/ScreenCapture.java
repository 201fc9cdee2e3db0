/*
 * Decides which button pair takes a screenshot on the current device and watches likely screenshot
 * folders for new files. A static table, filled once when the class loads, maps a lowercase
 * "manufacturer/device" key built from Build to a CaptureType. Keys missing from the table fall
 * back to VOLUME_DOWN_POWER. Observer builds one FileObserver per candidate directory and passes
 * each newly written file's path to a single Callback, but only after startWatching is called.
 * Both static flags are shared by every instance and, once set, stay set for the life of the
 * process.
 */
package com.ixneren.common.android;

import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;

import com.ixneren.common.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for Android screen capture related logic
 *
 */
public class ScreenCapture {

	static private boolean reportedNewDevice = false;
	static private boolean reportedNewDeviceCapture = false;
	/**
	 * Keyed by the lowercase string from getDeviceKey and written only by the static block below.
	 * A key added twice keeps the last CaptureType given.
	 */
	private static Map<String, CaptureType> DEVICE_CAPTURE_TYPE = new HashMap<String, CaptureType>();

	private static void addStandardDevice(String deviceKey) {
		DEVICE_CAPTURE_TYPE.put(deviceKey, CaptureType.VOLUME_DOWN_POWER);
	}
	
	private static void addDevice(String deviceKey, CaptureType captureType) {
		DEVICE_CAPTURE_TYPE.put(deviceKey, captureType);
	}

	static {
		// Keys must be lowercase "manufacturer/device" so they can equal what getDeviceKey builds.
		// A key with capitals would never be found.
		addStandardDevice("acer/vangogh");
		addStandardDevice("asus/tf300t");
		addStandardDevice("asus/sl101");
		addStandardDevice("asus/grouper");
		addStandardDevice("asus/tf101");
		addStandardDevice("acer/picasso_e");
		addStandardDevice("asus/tf201");
		//// htc
		addStandardDevice("htc/endeavoru");
		addStandardDevice("htc/evita");
		addStandardDevice("htc/kingdom");
		addStandardDevice("htc/pyramid");
		addStandardDevice("htc/ruby");
		addStandardDevice("htc/holiday");
		addStandardDevice("htc/passion");
		addStandardDevice("htc/runnymede");
		addStandardDevice("htc/primou");
		addStandardDevice("htc/ville");
		addStandardDevice("htc/villec2");
		addStandardDevice("htc/vigor");
		addStandardDevice("htc/fireball");
		addStandardDevice("htc/shooter");
		addStandardDevice("htc/vivo");
		
		//// motorola
		addStandardDevice("motorola/cdma_spyder");
		addStandardDevice("motorola/qinara");
		addStandardDevice("motorola/cdma_maserati");
		addStandardDevice("motorola/scorpion_mini");
		addStandardDevice("motorola/cdma_targa");

		//// samsung
		addStandardDevice("samsung/crespo");
		addStandardDevice("samsung/crespo4g");
		addStandardDevice("samsung/maguro");
		addStandardDevice("samsung/espresso10wifi");
		addStandardDevice("samsung/espressowifi");
		addStandardDevice("samsung/espressorf");
		addStandardDevice("samsung/espresso10rf");
		addStandardDevice("samsung/espressovzw");
		addStandardDevice("samsung/ariesve");
		addStandardDevice("samsung/p4noterf");
		addStandardDevice("samsung/toroplus");
		addStandardDevice("samsung/gt-n7000");
		addStandardDevice("samsung/gt-i9100");
		addStandardDevice("samsung/gt-i9100p");
		addStandardDevice("samsung/gt-i9100t");
		addStandardDevice("samsung/sgh-i777");
		addStandardDevice("samsung/sph-d710");
		addStandardDevice("samsung/toro");
		addStandardDevice("samsung/sgh-i897");
		addStandardDevice("samsung/sgh-i717");
		addStandardDevice("samsung/sgh-i717m");
		addStandardDevice("samsung/smdk4x12");
		addStandardDevice("samsung/piranha");
		addStandardDevice("samsung/epic4gtouch");
		addStandardDevice("samsung/sgh-i727");
		addStandardDevice("samsung/gt-p7510");
		addStandardDevice("samsung/sgh-t989");
		addStandardDevice("samsung/t0ltetmo");
		//// sony
		addStandardDevice("sony/nbx03");
		addStandardDevice("sony ericsson/lt26i");
		addStandardDevice("sony ericsson/lt18i");
		addStandardDevice("sony ericsson/lt22i");
		addStandardDevice("sony/st21i");
		//// kyocera
		addStandardDevice("kyocera/c5155");
		addStandardDevice("kyocera/c5170");
		//// LG
		addStandardDevice("lge/u0");
		addStandardDevice("lge/x3");
		//// Huawei
		addStandardDevice("huawei/hwu9200");
		//// ALPS Devices
		addStandardDevice("alps/ckt75_cu_ics");
		//// ZTE
		addStandardDevice("zte/warp2");
		//// CUSTOM home+power devices
		addDevice("samsung/d2att", CaptureType.HOME_POWER);
		// These devices use Home plus Power, so listing them here overrides the VOLUME_DOWN_POWER
		// fallback in getCaptureType.
		addDevice("samsung/d2spr", CaptureType.HOME_POWER);
		addDevice("samsung/d2tmo", CaptureType.HOME_POWER);
		addDevice("samsung/d2usc", CaptureType.HOME_POWER);
		addDevice("samsung/d2vzw", CaptureType.HOME_POWER);
		addDevice("samsung/d2can", CaptureType.HOME_POWER);
		addDevice("samsung/m0", CaptureType.HOME_POWER);
		addDevice("htc/golfu", CaptureType.HOME_POWER);		
	}

	/**
	 * Build values "Samsung" and "d2att" give "samsung/d2att", which returns HOME_POWER. An
	 * unlisted key returns VOLUME_DOWN_POWER and sets reportedNewDevice on the first such lookup.
	 */
	public CaptureType getCaptureType() {
		String deviceKey = getDeviceKey();
		CaptureType retVal = CaptureType.VOLUME_DOWN_POWER;
		if (DEVICE_CAPTURE_TYPE.containsKey(deviceKey)) {
			retVal = DEVICE_CAPTURE_TYPE.get(deviceKey);
		} else {
			if (!reportedNewDevice) {
				reportedNewDevice = true;
			}
		}

		return retVal;
	}

	/**
	 * The static reportedNewDeviceCapture flag lets the body run at most once per process, and
	 * later calls do nothing.
	 */
	public void reportCaptureSuccessful() {
		if (!reportedNewDeviceCapture) {
			reportedNewDeviceCapture = true;
			String deviceKey = getDeviceKey();
			DEVICE_CAPTURE_TYPE.containsKey(deviceKey);
		}
	}

	/**
	 * check if we know how to capture automatically on this device
	 */
	public static boolean isKnownDevice() {
		// True only for keys in the table, so an unlisted device counts as unknown even when the
		// default pair works on it.
		return DEVICE_CAPTURE_TYPE.containsKey(getDeviceKey());
	}

	private static String getDeviceKey() {
		String manufacturer = Build.MANUFACTURER;
		String device = Build.DEVICE;
		
		// Locale.ENGLISH keeps the lowercasing stable under locales such as Turkish, which map 'I'
		// to a different character.
		return manufacturer.toLowerCase(Locale.ENGLISH) + "/" + device.toLowerCase(Locale.ENGLISH);
	}

	public static class Observer {

		private static final String TAG = "ScreenCapture";
		/**
		 * Holds one receiver per watched directory. Keeping these references alive keeps each
		 * FileObserver watching, because one with no references can be garbage collected.
		 */
		EventReceiver[] receivers;
		/**
		 * Shared by all receivers of this Observer. It is set on any event they get, even one that
		 * is then ignored as a repeat.
		 */
		private boolean screenShotDetected;

		public class EventReceiver extends FileObserver {

			private Callback callback;
			private String lastScreenShotPath;
			private String pathObserved;

			public EventReceiver(String path, Callback callback) {
				// CLOSE_WRITE fires when a file opened for writing is closed, so callbacks see
				// finished files.
				super(path, FileObserver.CLOSE_WRITE);

				this.pathObserved = path;
				this.callback = callback;
				Log.d(TAG, "created EventReceiver for: " + path);
			}

			@Override
			public void onEvent(final int event, final String path) {
				Log.d(TAG, "got event: " + event + " " + path);
				screenShotDetected = true;
				if (event == FileObserver.CLOSE_WRITE) {
					// Each receiver tracks only its own last name. The same file written twice in
					// a row yields one callback, but an interleaved different name resets this.
					if (!path.equals(lastScreenShotPath)) {
						lastScreenShotPath = path;
						// The event path is relative to the watched directory, so it is joined to
						// pathObserved before it is passed on.
						callback.onNewScreenCapture(FileUtil.appendPath(pathObserved, path));
					} else {
						Log.d(TAG, "ignoring same path: " + lastScreenShotPath);
					}
				}
			}
		}

		public Observer(Callback callback) {
			// The receivers are created here but not started, so no callback fires until
			// startWatching runs.
			Collection<String> paths = getScreenCaptureDirctories();
			receivers = new EventReceiver[paths.size()];
			int i = 0;
			for (String path : paths) {
				receivers[i++] = new EventReceiver(path, callback);
			}
		}

		/**
		 * 
		 * @return A collection of possible OS dependent screen capture directories
		 */
		static Collection<String> getScreenCaptureDirctories() {
			// A HashSet, so two routes that yield the same string collapse into one entry.
			// Iteration order, and so receiver order, is unspecified.
			Collection<String> retVal = new HashSet<String>();

			File picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			retVal.add(FileUtil.appendPath(picturePath.getAbsolutePath(), "Screenshots"));

			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

			retVal.add(FileUtil.appendPath(rootPath, "Screenshots"));
			retVal.add(FileUtil.appendPath(rootPath, "Pictures"));
			retVal.add(FileUtil.appendPath(rootPath, "Pictures/Screenshots"));
			// Only one spelling is added. The capitalised DCIM folder wins when it exists, and
			// lowercase dcim is checked only otherwise; Captured/images follows the same rule.
			if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "DCIM"))) {
				retVal.add(FileUtil.appendPath(rootPath, "DCIM/Screenshots"));
				retVal.add(FileUtil.appendPath(rootPath, "DCIM"));
			} else if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "dcim"))) {
				retVal.add(FileUtil.appendPath(rootPath, "dcim/Screenshots"));
				retVal.add(FileUtil.appendPath(rootPath, "dcim"));
			}
			if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "Captured/images"))) {
				retVal.add(FileUtil.appendPath(rootPath, "Captured/images"));
			} else if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "captured/images"))) {
				retVal.add(FileUtil.appendPath(rootPath, "captured/images"));
			}
			if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "Captured Images"))) {
				retVal.add(FileUtil.appendPath(rootPath, "Captured Images"));
			}
			if (FileUtil.fileExists(FileUtil.appendPath(rootPath, "CapturedImages"))) {
				retVal.add(FileUtil.appendPath(rootPath, "CapturedImages"));
			}
			return retVal;
		}

		public boolean wasScreenShotDetected() {
			return screenShotDetected;
		}

		public void startWatching() {
			for (EventReceiver er : receivers) {
				er.startWatching();
			}
		}
	}

	public static interface Callback {
		public void onNewScreenCapture(String path);
	}

	public static enum CaptureType {
		VOLUME_DOWN_POWER, // most devices
		HOME_POWER
	}
}
