package com.ixneren.common.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.ixneren.common.FileUtil;
import com.ixneren.common.Nullable;
import com.ixneren.common.URLUtil;
import com.ixneren.common.VisibleForTesting;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

/**
 * Manages a local copy of a remote text file.<br>
 * <br>
 * This class downloads remote text files and responds with their content. The content is cached locally.
 *
 */
public class RemoteTextFile {
  private static final String TAG = RemoteTextFile.class.getSimpleName();

  private Context context;
  private final String fileId;
  private final long localCopyExpirationDuration;
  private final String remoteFileUrl;
  private final String localCopyFilePath;
  private static final String PREFS_NAME = "RemoteTextFiles";
  private static final String PREFS_LAST_DOWNLOADED = "lastDownloaded_";
  private static final int TIMEOUT = 15000;
  private static final int BUFFER_SIZE = 8 * 1024;
  private static final short MAX_CONCURRENT_DOWNLOADS = 3;
  private final Pattern regExpVerifier;
  /**
   * Shared by all instances, so at most 3 background refreshes run at once across every file;
   * extra ones queue.
   */
  private static ExecutorService executorService = Executors.newFixedThreadPool(MAX_CONCURRENT_DOWNLOADS);
  private String referrer = null;

  /**
   * @param ctx
   * @param fileId a name to uniquely identify this file by. Will be used as the local (auto-generated) filename.
   * @param localCopyExpirationDuration After how much millies do we recheck for new content from the remote server.
   * @param localCopyDir The directory where local copies of files will be stored. MUST NOT be cleaned by the OS.
   * @param remoteFileUrl The full URL of the file we'd like to download
   * @param regExpVerifier if non null, valid content must match this regEx pattern. May be null (if no verification is desired)
   */
  public RemoteTextFile(Context ctx, String fileId, long localCopyExpirationDuration, String localCopyDir, String remoteFileUrl,
      @Nullable Pattern regExpVerifier) {
    this.context = ctx;
    this.fileId = fileId;
    this.localCopyExpirationDuration = localCopyExpirationDuration;
    this.remoteFileUrl = remoteFileUrl;
    this.localCopyFilePath = FileUtil.appendPath(localCopyDir, fileId);
    this.regExpVerifier = regExpVerifier;

    Log.d(TAG, "Making sure local copy storage base dir exist: " + localCopyDir);
    // The mkdirs result is not checked; if the directory can't be made, the later write throws
    // IOException.
    new File(localCopyDir).mkdirs();
  }

  /**
   * @return the local copy's contents.
   */
  public String getContents() throws IOException {
    Log.logMethodStart(fileId);

    Log.debugAssert(!AndroidUtil.isMainThread());

    // With no local copy, the download runs on the calling thread and its IOException reaches the
    // caller. Otherwise the refresh runs in the background and this call returns the current,
    // possibly old, contents.
    if (!hasLocalCopy()) {
      downloadAndStoreLocalCopy(0);
    } else {
      maybeRefreshLocalCopy();
    }

    // Locked on this so the read never sees a half-written file from writeLocalCopy or a delete
    // from clearLocalCopy.
    synchronized (this) {
      return FileUtil.readFileAsString(localCopyFilePath);
    }
  }

  public void setReferrer(String referrer) {
    this.referrer = referrer;
  }

  public synchronized void clearLocalCopy() {
    new File(localCopyFilePath).delete();
    // Resets the stored time so a later copy is not judged fresh by a stamp from the deleted one.
    setLastTimeDownloadedPref(0);
  }

  public synchronized boolean hasLocalCopy() {
    return new File(localCopyFilePath).exists();
  }

  private void maybeRefreshLocalCopy() {
    Log.logMethodStart(fileId);

    // A missing stamp reads as 0, so the copy counts as expired. Example: duration 3600000 and
    // last download two hours ago gives 7200000 > 3600000, so it refreshes.
    final long lastDownloaded = getSharedPreferences().getLong(getPrefKeyName(), 0);
    long now = System.currentTimeMillis();
    if (now - lastDownloaded > localCopyExpirationDuration) {
      executorService.submit(new Runnable() {
        @Override
        public void run() {
          try {
            downloadAndStoreLocalCopy(lastDownloaded);
          } catch (IOException e) {
            // Background failures are only logged; the old local copy stays and is served as
            // before.
            Log.e(TAG, fileId + " failed: ", e);
          }
        }
      });
    } else {
      Log.d(TAG, "No need to refresh.");
    }
  }

  private void downloadAndStoreLocalCopy(long lastDownloadedServerTime) throws IOException {
    Log.logMethodStart(fileId);

    // Without a local copy the Last-Modified check is skipped and the file is always fetched.
    if (hasLocalCopy()) {
      Log.d(TAG, "fetching last-modified from: " + remoteFileUrl);
      String referrerHeader = AndroidUtil.getApplicationReferrer(context, "rtf.getlastmodified");
      long lastModified = URLUtil.getLastModified(remoteFileUrl, referrerHeader);
      // The remote Last-Modified is compared with the stored local clock time of the last
      // download. Only a strictly older remote time skips the download; an equal one downloads
      // again.
      if (lastModified < lastDownloadedServerTime) {
        SimpleDateFormat df = new SimpleDateFormat();
        Log.d(TAG, String.format("Not downloading unchanged file %s, our version from: %s, server version from: %s", FileUtil.getLastPathElement(remoteFileUrl),
            df.format(new Date(lastDownloadedServerTime)), df.format(new Date(lastModified))));
        return;
      }
    }

    final byte[] buffer = new byte[BUFFER_SIZE];
    Log.d(TAG, "reading: " + remoteFileUrl);
    // This request sends the referrer given to setReferrer, which may be null, not the application
    // referrer used for the Last-Modified request.
    String value = URLUtil.readUrlAsString(remoteFileUrl, referrer, TIMEOUT, TIMEOUT, buffer);

    // The pattern must match the whole content. Rejected content is not written and the stamp is
    // not updated, so the next expired check tries again.
    if (regExpVerifier != null && !regExpVerifier.matcher(value).matches()) {
      throw new IOException("File from url [" + remoteFileUrl + "] has invalid file magic, " + "expected: " + regExpVerifier.toString());
    }

    writeLocalCopy(value);
  }
  
  @VisibleForTesting
  public synchronized void writeLocalCopy(String contents) throws IOException {
    FileUtil.writeToFile(localCopyFilePath, contents);
    // The stamp is written only after the file, so a failed write never marks the copy as fresh.
    // apply() saves to disk asynchronously.
    setLastTimeDownloadedPref(System.currentTimeMillis());
  }

  private void setLastTimeDownloadedPref(long time) {
    SharedPreferences.Editor editor = getSharedPreferences().edit();
    editor.putLong(getPrefKeyName(), time);
    editor.apply();
  }

  @NonNull
  private String getPrefKeyName() {
    // One key per fileId in a shared preferences file, so two instances with the same fileId share
    // a stamp and a local file.
    return PREFS_LAST_DOWNLOADED + fileId;
  }

  private SharedPreferences getSharedPreferences() {
    return context.getSharedPreferences(PREFS_NAME, 0);
  }

}
