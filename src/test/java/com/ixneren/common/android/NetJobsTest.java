/*
 * Runs the library's network jobs against a LoopbackServer that is started before each test and
 * stopped after it. Covered are resumable downloads with MD5 checks, URL helpers, multi-URL
 * downloads, a cached remote text file, remote preferences and the version-upgrade dialog. Jobs
 * that report on other threads are awaited with latches or by polling shared preferences with
 * bounded sleeps. All files land under the app's external files dir.
 */
package com.ixneren.common.android;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.ixneren.common.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/** Downloads, remote text and remote prefs against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
  private LoopbackServer server;
  private Context ctx;
  private File dir;

  @Before
  public void setUp() throws Exception {
    server = new LoopbackServer();
    ctx = RuntimeEnvironment.getApplication();
    // Downloads and local copies are written under the app's external files dir.
    dir = ctx.getExternalFilesDir(null);
  }

  @After
  public void tearDown() {
    server.close();
  }

  /**
   * Collects a Downloader's callbacks. Either onDone or onError counts the latch down, so a test
   * can wait for whichever outcome comes.
   */
  static class Result implements DownloadCallback<String> {
    final CountDownLatch done = new CountDownLatch(1);
    String file;
    Throwable error;
    final List<Integer> progress = new ArrayList<>();

    @Override public void onError(Throwable e) { error = e; done.countDown(); }
    @Override public void onDone(String result) { file = result; done.countDown(); }
    @Override public void onProgress(int p) { progress.add(p); }
    @Override public void onMessage(int msg) { }
  }

  /**
   * Formats the digest as hex padded to 32 digits, so leading zero bytes keep their digits.
   */
  private static String md5(byte[] b) throws Exception {
    return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(b)));
  }

  @Test
  public void downloaderResumesPartialFileAndChecksMd5() throws Exception {
    byte[] body = new byte[100000];
    // A fixed seed gives the same 100000 bytes on every run.
    new Random(1).nextBytes(body);
    server.files.put("/f.bin", body);
    File dest = new File(dir, "dl/f.bin");
    dest.getParentFile().mkdirs();
    // A 30000-byte prefix on disk stands for an interrupted download for the Downloader to resume.
    try (FileOutputStream fos = new FileOutputStream(dest)) {
      fos.write(body, 0, 30000);
    }
    Result r = new Result();
    // Calling run() directly runs the download on the test thread, so the callbacks have all
    // arrived when it returns.
    new Downloader(server.url("/f.bin"), dest.getPath(), md5(body), true, r).run();
    assertNull(r.error);
    // onDone receives the file name, not the full path.
    assertEquals("f.bin", r.file);
    // Shows the resume asked only for the tail, starting at the 30000 bytes already on disk.
    assertTrue(server.requests.contains("GET /f.bin bytes=30000-"));
    assertArrayEquals(body, Files.readAllBytes(dest.toPath()));
    for (int p : r.progress) {
      assertTrue(p >= 1 && p <= 100);
    }

    // A complete file gets 416 and is verified; a wrong checksum is a DownloaderException and the
    // file is deleted.
    Result bad = new Result();
    // The file is now complete, so the server answers 416. The checksum of a single zero byte
    // cannot match, so the file is reported as an error and deleted.
    new Downloader(server.url("/f.bin"), dest.getPath(), md5(new byte[1]), true, bad).run();
    assertTrue(bad.error instanceof DownloaderException);
    assertFalse(dest.exists());

    Result missing = new Result();
    new Downloader(server.url("/none"), dest.getPath(), null, true, missing).run();
    // A 404 from the server reaches onError as an IOException.
    assertTrue(missing.error instanceof java.io.IOException);
  }

  @Test
  public void networkUtilReadsPostsAndFormats() throws Exception {
    server.files.put("/t", "hello".getBytes());
    // The 2-byte buffer is smaller than the 5-byte body, so the read has to run over several
    // chunks.
    assertEquals("hello", NetworkUtil.readUrlAsString(server.url("/t"), new byte[2]));
    // postString returns the HTTP status. The server answers every POST with 201 and keeps the
    // body.
    assertEquals(201, NetworkUtil.postString(server.url("/p"), "name", "a b"));
    // The body arrives as "&name=value", and the space in the value is sent as is.
    assertEquals("&name=a b", new String(server.files.get("/p")));
    String local = new File(dir, "t.txt").getPath();
    NetworkUtil.download(server.url("/t"), local);
    assertEquals("hello", FileUtil.readFileAsString(local));
    // The base and path are joined with "/", and the query values are encoded, with a space
    // becoming "+".
    assertEquals("http://h/p?k=a+b&x=1", NetworkUtil.formatUrlString("http://h", "p", "k", "a b", "x", "1"));
    assertTrue(NetworkUtil.isOnline(ctx));
    server.files.put("/p.png", new byte[] {7});
    // A remote uri is fetched into the given dir, and the returned local path keeps the .png
    // extension.
    String image = ImageUriUtil.getImageUriFullPath(ctx, dir.getPath(), android.net.Uri.parse(server.url("/p.png")));
    assertTrue(image.endsWith(".png"));
    assertArrayEquals(new byte[] {7}, Files.readAllBytes(new File(image).toPath()));
  }

  @Test
  public void multipleUrlsDownloaderDownloadsCachesAndReportsFailures() throws Exception {
    server.files.put("/a.png", new byte[] {1, 2, 3});
    String base = new File(dir, "multi").getPath();
    new File(base).mkdirs();
    // Three entries: one served file, one that returns 404, and one local path. The callback must
    // list only the 404 url as failed and count the other two as completed.
    List<String> urls = Arrays.asList(server.url("/a.png"), server.url("/missing.png"), "/sdcard/local.png");
    final Object[] out = new Object[3];
    final CountDownLatch latch = new CountDownLatch(1);
    new MultipleUrlsDownloader(ctx.getCacheDir()).asyncDownloadUrls(ctx, urls, base, 2, 10000,
        (allOk, completed, failed) -> { out[0] = allOk; out[1] = completed; out[2] = failed; latch.countDown(); });
    // The callback runs on another thread, and the latch bounds the wait to 20 seconds.
    assertTrue(latch.await(20, TimeUnit.SECONDS));
    assertEquals(false, out[0]);
    assertEquals(Arrays.asList(server.url("/missing.png")), out[2]);
    assertEquals(2, ((List<?>) out[1]).size());
    // getLocalFilePath gives the same url-to-file mapping the download used under base.
    String local = MultipleUrlsDownloader.getLocalFilePath(base, server.url("/a.png"));
    assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(local).toPath()));
  }

  @Test
  public void overlappingDownloadsOnOneDownloaderReportTheirOwnResults() throws Exception {
    // A server socket on loopback that accepts connections but never answers. A download from it
    // can only end by timing out.
    try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
      String slow = "http://127.0.0.1:" + silent.getLocalPort() + "/slow.png";
      String base = new File(dir, "overlap").getPath();
      new File(base).mkdirs();
      MultipleUrlsDownloader downloader = new MultipleUrlsDownloader(ctx.getCacheDir());
      final Object[] first = new Object[2];
      final CountDownLatch firstDone = new CountDownLatch(1);
      downloader.asyncDownloadUrls(ctx, Arrays.asList(slow), base, 1, 1500,
          (allOk, completed, failed) -> { first[0] = allOk; first[1] = failed; firstDone.countDown(); });
      // accept returns once the first call has connected, so the second call starts while the
      // first is still waiting.
      try (java.net.Socket pending = silent.accept()) { // the first call is downloading; it never gets an answer
        final CountDownLatch secondDone = new CountDownLatch(1);
        downloader.asyncDownloadUrls(ctx, Arrays.asList("/sdcard/local.png"), base, 1, 1500,
            (allOk, completed, failed) -> secondDone.countDown());
        // The second call, with only a local path, finishes first. The first one ends later, after
        // its 1500 timeout.
        assertTrue(secondDone.await(20, TimeUnit.SECONDS));
        assertTrue(firstDone.await(20, TimeUnit.SECONDS));
      }
      // The first call's callback still reports its own failed url, not the results of the second
      // call.
      assertEquals(false, first[0]);
      assertEquals(Arrays.asList(slow), first[1]);
    }
  }

  @Test
  public void remoteTextFileDownloadsOnceThenServesLocalCopy() throws Exception {
    server.files.put("/r.txt", "v1".getBytes());
    // Arguments: key "r", a maximum age of 3600000 ms (one hour), a local dir, the url, and a
    // pattern the contents must match.
    RemoteTextFile f = new RemoteTextFile(ctx, "r", 3600000, new File(dir, "rtf").getPath(), server.url("/r.txt"), Pattern.compile("v\\d"));
    assertEquals("v1", f.getContents());
    server.files.put("/r.txt", "v2".getBytes());
    // Within the hour the local copy is served. The single recorded request shows the changed
    // server content was never fetched.
    assertEquals("v1", f.getContents());
    assertEquals(1, server.requests.size());
    f.clearLocalCopy();
    // "bad" does not match v\d, so the next fetch fails with an IOException and no local copy is
    // kept.
    server.files.put("/r.txt", "bad".getBytes());
    try {
      f.getContents();
      fail();
    } catch (java.io.IOException expected) {
      assertFalse(f.hasLocalCopy());
    }
  }

  @Test
  public void remotePrefsRefreshAndForcedUpdate() throws Exception {
    // Format used: lines starting with '#' are comments, each other line is key=value, ';'
    // separates the members of a set, and blank lines are skipped.
    server.files.put("/prefs", "# comment\nlimit=7\nflag=1\nset=a;b\nSYSTEM_FORCE_UPDATE=5\n\n".getBytes());
    final CountDownLatch refreshed = new CountDownLatch(1);
    RemotePrefsBase prefs = new RemotePrefsBase() {
      @Override public String getRemotePrefsUrl() { return server.url("/prefs"); }
    };
    prefs.setOnRefreshListener(refreshed::countDown);
    // init loads the values in the background, and the refresh listener fires once they are
    // loaded.
    prefs.init(ctx);
    assertTrue(refreshed.await(20, TimeUnit.SECONDS));
    assertTrue(prefs.isReady());
    assertEquals(7, prefs.getInt("limit", 0));
    // A missing key returns the given default.
    assertEquals(3L, prefs.getLong("other", 3L));
    assertTrue(prefs.getBoolean("flag", false));
    assertEquals(new java.util.HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("set", null));
    // The test app's versionCode is below 5, so an update is forced.
    assertTrue(prefs.isForceUpdateNeeded(ctx));
  }

  @Test
  public void versionUpgradeDialogOnlyWhenANewerVersionIsPublished() throws Exception {
    // The dialog's flow uses the analytics instance installed through the factory, so one is set
    // before it runs.
    AnalyticsFactory.setAnalytics(new AnalyticsBase(ctx, "k"));
    android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
    VersionUpgradeDialogBase.Config config = new VersionUpgradeDialogBase.Config();
    config.resIdTextUpdateAvailable = com.ixneren.android.common.lib.R.string.sure;
    config.resIdTextUpdateMessage = com.ixneren.android.common.lib.R.string.later;
    VersionUpgradeDialogBase upgrade = new VersionUpgradeDialogBase(config) { };
    // Before any check has run there is no dialog.
    assertNull(upgrade.get(activity));
    server.files.put("/version", "999\n".getBytes());
    upgrade.checkUpgradeAvailability(server.url("/version"), ctx);
    android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(ctx);
    // The check runs in the background and stores "last_version_update" when it is done. The loop
    // polls for up to 250 × 20 ms = 5 s.
    for (int i = 0; i < 250 && !prefs.contains("last_version_update"); i++) Thread.sleep(20);
    android.app.AlertDialog dialog = upgrade.get(activity);
    dialog.show();
    dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    // Runs the work the positive click posted, which starts the store intent the next line reads.
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals("market://details?id=com.alnotec.android.hebcal",
        org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    assertNull(upgrade.get(activity)); // answered just now
  }

  @Test
  public void downloaderResumeReportsProgressOfTheWholeFile() throws Exception {
    final byte[] body = new byte[100000];
    new Random(2).nextBytes(body);
    server.files.put("/f.bin", body);
    final File dest = new File(dir, "resume/f.bin");
    dest.getParentFile().mkdirs();
    try (FileOutputStream fos = new FileOutputStream(dest)) {
      fos.write(body, 0, 30000);
    }
    final List<Long> onDisk = new ArrayList<>();
    // Records the file's length on disk at each progress callback, so progress can be compared
    // with the bytes actually written.
    Result r = new Result() {
      @Override public void onProgress(int p) {
        super.onProgress(p);
        onDisk.add(dest.length());
      }
    };
    new Downloader(server.url("/f.bin"), dest.getPath(), null, true, r).run();
    assertNull(r.error);
    for (int i = 0; i < r.progress.size(); i++) {
      // Each value is a percent of the whole file, not of the downloaded tail. For example, 65000
      // bytes on disk should report 65, within one point.
      assertEquals(onDisk.get(i) * 100.0 / body.length, r.progress.get(i), 1);
    }
    // The last report is exactly 100.
    assertEquals(100, (int) r.progress.get(r.progress.size() - 1));
  }
}
