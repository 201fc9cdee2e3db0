/*
 * Runs a set of utility checks under Robolectric. They cover time-of-day words, unit conversion,
 * frame-rate smoothing and the search controller, plus phone-number completion against a fake
 * contacts provider. They also cover the disk cache, debug assertions and log zipping, media
 * deletion against a fake media store, media scanning and screenshot detection. Fake providers are
 * registered per test on the real authorities. FakeMediaStore records deletions in a static list,
 * which the no-deletion test clears before it checks anything.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixneren.common.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipFile;

/** Time words, units, search box, contact autocomplete, disk cache, logging and log collection. */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Builds a timestamp at half past the given hour on one fixed day in the default calendar and
   * time zone, so only the hour varies between calls.
   */
  private static long at(int hour) {
    Calendar c = Calendar.getInstance();
    c.set(2024, Calendar.MARCH, 1, hour, 30);
    return c.getTimeInMillis();
  }

  @Test
  public void timeOfDayWordsAndUnits() {
    List<String> words = new ArrayList<>();
    // The expected words fix the bucket edges the helper must keep: 4:30 is still night while 5:30
    // is morning, and 21:30 is night again.
    for (int hour : new int[] {4, 5, 12, 15, 19, 21}) words.add(TimeUtil.getDescriptiveTimeOfDay(app, at(hour)));
    assertEquals(Arrays.asList("night", "morning", "noon", "afternoon", "evening", "night"), words);
    // The fixed day falls on a Friday, checked here at 10:30.
    assertEquals("Friday", TimeUtil.getDayOfWeek(at(10)));
    float density = app.getResources().getDisplayMetrics().density;
    // At density d, 10 dp becomes 10·d pixels and converts back to 10 dp; at density 1.5, for
    // example, that is 15 px.
    assertEquals(10 * density, UnitsHelper.convertDpToPixels(app, 10), 0.001);
    assertEquals(10, UnitsHelper.convertPixelsToDP(app, 10 * density), 0.001);
  }

  @Test
  public void fpsStaysFiniteForFramesInOneMillisecond() {
    SmoothFpsCalculator calculator = new SmoothFpsCalculator(0.9f);
    SmoothFpsCalculator.Result result = new SmoothFpsCalculator.Result();
    // A thousand frames take well under a second, so two of them share a millisecond.
    for (int i = 0; i < 1000; i++) calculator.onFrame(result);
    // Two of the thousand frames land in the same millisecond, so one frame interval is zero, and
    // a rate taken from a zero float interval would be infinite. The smoothed result must stay
    // finite anyway.
    assertFalse(Float.isInfinite(result.smoothFps));
  }

  @Test
  public void searchControllerReportsTextSearchAndClear() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EditText edit = new EditText(activity);
    View clearButton = new View(activity);
    View searchButton = new View(activity);
    final List<String> calls = new ArrayList<>();
    SearchController sc = new SearchController(edit, clearButton, searchButton, new SearchController.OnSearchActionListener() {
      @Override public void onClear(SearchController s) { calls.add("clear"); }
      @Override public void onSearch(SearchController s, String q) { calls.add("search " + q); }
      @Override public void onTextChanged(SearchController s, String t) { calls.add("text " + t); }
    }, "cached");
    assertEquals("cached", sc.getQuery());
    assertEquals(View.VISIBLE, clearButton.getVisibility());
    edit.setText("rain");
    edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    searchButton.performClick();
    clearButton.performClick();
    assertEquals(View.INVISIBLE, clearButton.getVisibility());
    // setText fires one text event. The IME search action and the search button click each fire a
    // search with the current text. Clearing fires an empty text event before onClear and hides
    // the clear button.
    assertEquals(Arrays.asList("text rain", "search rain", "search rain", "text ", "clear"), calls);
  }

  /** Contacts provider holding one contact, "Dana Levi", with one phone number. */
  public static class FakeContacts extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    /**
     * A filter URI returns one row of three values only when its last segment is dan. Any other
     * URI is treated as a phone lookup and returns one row only for the first selection argument
     * 7. Values go into the cursor in the caller's projection order, so they line up only with the
     * expected columns.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor c = new MatrixCursor(projection);
      if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_FILTER_URI.toString())) {
        if ("dan".equals(uri.getLastPathSegment())) c.addRow(new Object[] {"7", "Dana Levi", "1"});
      } else if ("7".equals(args[0])) {
        c.addRow(new Object[] {"1", "+972-3-555"});
      }
      return c;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void phoneNumberAdapterCompletesFromContacts() {
    Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
    PhoneNumberAdapter adapter = new PhoneNumberAdapter(app, android.R.layout.simple_list_item_2,
        android.R.id.text1, android.R.id.text2, PhoneNumberAdapter.Format.COMPLETE_ADDRESS);
    // A filter with no matching contact must give null rather than an empty cursor.
    assertNull(adapter.runQueryOnBackgroundThread("zz"));
    Cursor phones = adapter.runQueryOnBackgroundThread("dan");
    assertTrue(phones.moveToFirst());
    // The phone row comes from the second query, keyed by the contact's id, and COMPLETE_ADDRESS
    // renders it as the name followed by the number in angle brackets.
    assertEquals("Dana Levi <+972-3-555>", adapter.convertToString(phones));
    assertEquals("\"A. B\" <1>", PhoneNumberAdapter.addressToString("1", "A. B"));
  }

  @Test
  public void diskCacheShardsStoresAndExpires() throws Exception {
    // The cache sits under the external cache directory in a folder named thumbs, as the path
    // check below requires.
    DiskCache cache = new DiskCache(app, "thumbs");
    assertFalse(cache.contains("http://a/1.png"));
    assertTrue(cache.writeStreamToCache(new ByteArrayInputStream(new byte[] {4, 2}), "http://a/1.png"));
    assertTrue(cache.contains("http://a/1.png"));
    // The local file for a URL sits in the thumbs folder under a name starting with an underscore.
    assertTrue(cache.getLocalFileName("http://a/1.png").startsWith(app.getExternalCacheDir() + "/thumbs/_"));
    assertEquals(4, cache.getInputStream("http://a/1.png").read());
    // The file is back-dated by 60 seconds, and removing files older than 30 seconds must then
    // drop it. Age is therefore taken from the file's last-modified time.
    new File(cache.getLocalFileName("http://a/1.png")).setLastModified(System.currentTimeMillis() - 60000);
    cache.removeOldFiles(30000);
    assertFalse(cache.contains("http://a/1.png"));
    // The resolver joins the base directory and the name with a single slash.
    assertEquals("/base/dir/x.png", new DirectoryFilePathResolver("/base/dir").getPath("x.png"));
    File f = new File(app.getFilesDir(), "img.jpg");
    // A file URI resolves to its own path, whatever directory argument is passed.
    assertEquals(f.getPath(), ImageUriUtil.getImageUriFullPath(app, "/unused", Uri.fromFile(f)));
  }

  @Test
  public void debugAssertGoesToTheHandledExceptionLoggerAndLogsAreZippedAndSent() throws Exception {
    final List<Throwable> logged = new ArrayList<>();
    // The logger is replaced with one that only records exceptions, so debugAssert can be checked
    // in isolation.
    HandledExceptionLoggerFactory.setHandledExceptionLogger(new HandledExceptionLogger() {
      @Override public void logException(Throwable t) { logged.add(t); }
      @Override public void log(String message) { }
      @Override public void addToTrace(String key, String value) { }
    });
    Log.debugAssert(true, "fine");
    // Only the false condition is reported, as one exception whose message carries the given text.
    Log.debugAssert(false, "broken");
    assertEquals(1, logged.size());
    assertTrue(logged.get(0).getMessage().contains("broken"));

    // A log file is placed in the logs directory first, so the zip has a known entry to look for.
    FileUtil.createDirectory(LogCatCollector.getLogsDir(app), true);
    FileUtil.writeToFile(FileUtil.appendPath(LogCatCollector.getLogsDir(app), "app.log"), "line");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LogCatCollector.sendLogs(activity);
    // The chooser is started asynchronously, so the test polls up to 200 times at 10 ms, idling
    // the main looper each round, until the activity records a started intent.
    Intent chooser = null;
    for (int i = 0; i < 200 && chooser == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
      chooser = shadowOf(activity).getNextStartedActivity();
    }
    // The chooser wraps the send intent, whose stream extra points at the zip on disk; that zip
    // must hold an entry ending in app.log.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    String zip = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    try (ZipFile z = new ZipFile(zip)) {
      assertNotNull(z.stream().filter(e -> e.getName().endsWith("app.log")).findFirst().orElse(null));
    }
  }

  /** Media store holding one image row, id 5, named IMG_5.jpg; records deletions. */
  public static class FakeMediaStore extends FakeContacts {
    /**
     * Static so the test can read deletions made through the provider instance Robolectric
     * creates.
     */
    static final List<String> deleted = new ArrayList<>();
    /**
     * Every query returns the same single row, whatever the URI or selection. The no-deletion test
     * then shows that the code under test must match the file's name against this row before
     * deleting through the store.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      MatrixCursor c = new MatrixCursor(projection);
      c.addRow(new Object[] {"5", "IMG_5.jpg"});
      return c;
    }
    /**
     * Records the first selection argument, which the tests expect to be the media id, and reports
     * one row deleted.
     */
    @Override public int delete(Uri uri, String s, String[] a) { deleted.add(a[0]); return 1; }
  }

  @Test
  public void mediaFilesAreDeletedThroughTheMediaStoreAndTyped() throws Exception {
    Robolectric.setupContentProvider(FakeMediaStore.class, android.provider.MediaStore.AUTHORITY);
    File listed = new File(app.getFilesDir(), "IMG_5.jpg");
    File other = new File(app.getFilesDir(), "other.jpg");
    assertTrue(listed.createNewFile() && other.createNewFile());
    MediaUtil.deleteMediaFile(app, listed);
    MediaUtil.deleteMediaFile(app, other);
    // Only the listed file goes through the store, by id 5, while the file the store does not know
    // is removed from disk directly.
    assertEquals(Arrays.asList("5"), FakeMediaStore.deleted);
    assertFalse(other.exists());
    // The extension check ignores case, so MP4 counts as video.
    assertTrue(MediaUtil.isVideoFile("/a/clip.MP4"));
    assertFalse(MediaUtil.isVideoFile("/a/photo.jpg"));
    assertNull(MediaScanner.scanFile(app, listed.getPath(), 50)); // the host's scanner never answers
  }

  /** A media scanner that reports the scan done before scanFile returns. */
  @Implements(MediaScannerConnection.class)
  public static class PromptScanner {
    @Implementation
    protected static void scanFile(Context c, String[] paths, String[] types,
        MediaScannerConnection.OnScanCompletedListener l) {
      l.onScanCompleted(paths[0], Uri.parse("content://media/external/images/media/5"));
    }
  }

  @Test
  @Config(shadows = PromptScanner.class)
  public void aScanThatCompletesAtOnceGivesItsUri() {
    // A callback that arrives at once makes scanFile return that URI rather than waiting out the
    // 2000 ms limit.
    assertEquals(Uri.parse("content://media/external/images/media/5"), MediaScanner.scanFile(app, "/a/IMG_5.jpg", 2000));
  }

  @Test
  public void deletingAMediaFileLeavesImagesOfOtherNamesAlone() throws Exception {
    Robolectric.setupContentProvider(FakeMediaStore.class, android.provider.MediaStore.AUTHORITY);
    FakeMediaStore.deleted.clear();
    File file = new File(app.getFilesDir(), "5.jpg"); // the store's only image is IMG_5.jpg
    assertTrue(file.createNewFile());
    MediaUtil.deleteMediaFile(app, file);
    // The name 5.jpg shares the id's digit but not the stored name, so no store deletion may
    // happen, yet the file must still be gone from disk.
    assertEquals(new ArrayList<String>(), FakeMediaStore.deleted);
    assertFalse(file.exists());
  }

  @Test
  public void screenCaptureKnowsDevicesAndReportsEachNewScreenshotOnce() {
    org.robolectric.shadows.ShadowBuild.setManufacturer("Samsung");
    org.robolectric.shadows.ShadowBuild.setDevice("D2ATT");
    // Samsung with device D2ATT must be recognised and use home plus power; an unknown device
    // falls back to volume down plus power.
    assertTrue(ScreenCapture.isKnownDevice());
    assertEquals(ScreenCapture.CaptureType.HOME_POWER, new ScreenCapture().getCaptureType());
    org.robolectric.shadows.ShadowBuild.setDevice("unknown");
    assertEquals(ScreenCapture.CaptureType.VOLUME_DOWN_POWER, new ScreenCapture().getCaptureType());

    final List<String> shots = new ArrayList<>();
    ScreenCapture.Observer observer = new ScreenCapture.Observer(shots::add);
    observer.startWatching();
    // The test feeds the first receiver events directly instead of writing real files into the
    // watched folder.
    ScreenCapture.Observer.EventReceiver receiver = observer.receivers[0];
    receiver.onEvent(android.os.FileObserver.CLOSE_WRITE, "a.png");
    receiver.onEvent(android.os.FileObserver.CLOSE_WRITE, "a.png");
    receiver.onEvent(android.os.FileObserver.CLOSE_WRITE, "b.png");
    assertTrue(observer.wasScreenShotDetected());
    // The repeated CLOSE_WRITE for a.png must not be reported again, so three events give two
    // shots, and the second ends in /b.png.
    assertEquals(2, shots.size());
    assertTrue(shots.get(1).endsWith("/b.png"));
  }
}
