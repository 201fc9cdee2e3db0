/*
 * Downloads one URL to a local file, resuming from the length of any file already there with an
 * HTTP Range request, optionally checks its MD5 sum, and reports progress, messages, completion or
 * failure through a callback. run drives the chain persistentDownload, downloadFile, openOutput
 * and downloadPart, and downloadPart calls get and then downloadStream. These methods share the
 * instance fields urlConnection, downloadedSize, reportedProgress and buffer. The static
 * downloadAndUnzip runs a Downloader on the calling thread into the external cache directory,
 * unpacks the result into a target directory and then deletes the archive.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixneren.common.Callbacks;
import com.ixneren.common.FileUtil;
import com.ixneren.common.IoUtil;
import com.ixneren.common.Nullable;
import com.ixneren.common.checksummedfile.ChecksummedFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.atomic.AtomicBoolean;

public class Downloader implements Runnable {
  private static final String TAG = "Downloader";
  /**
   * Each read pulls at most 32 KiB into buffer.
   */
  private static final int CHUNK_SIZE = 32*1024;

  /**
   * Percentages outside 1..100 are never passed to onProgress.
   */
  private static final long MAX_PROGRESS = 100;
  private static final long MIN_PROGRESS = 1;

  /**
   * Sent through onMessage just before the MD5 check starts.
   */
  public static final int MSG_REPORT_VERIFYING = 3;

  private String sourceUrl;
  private DownloadCallback<String> callback;
  private boolean throwErrors;
  /**
   * Bytes on disk, including any resumed prefix; this is the numerator for the progress
   * percentage.
   */
  private long downloadedSize;
  /**
   * Bare file name, passed to onDone and used in error messages.
   */
  private String destFile;
  private String destFullPath;

  private String checksum;

  /**
   * Shared by get, getSize and downloadStream; downloadPart disconnects it after each attempt, and
   * persistentDownload replaces it before a retry.
   */
  private HttpURLConnection urlConnection;

  /**
   * Last percentage sent, so the same value is not reported twice.
   */
  private int reportedProgress;

  /**
   * Reused for every chunk read by downloadStream on this instance.
   */
  byte buffer[] = new byte[CHUNK_SIZE];

  public enum ZipType {
    ZIP, CHECKSUMMED_ZIP
  }

  /**
   * A null checksum skips verification, and throwErrors true makes socket errors fail the download
   * instead of retrying.
   */
  public Downloader(String sourceUrl, String destFullPath, @Nullable String checksum, boolean throwErrors, DownloadCallback<String> callback) {

    this.sourceUrl=sourceUrl;
    this.destFullPath=destFullPath;
    this.destFile=FileUtil.getLastPathElement(destFullPath);

    this.checksum=checksum;
    this.throwErrors=throwErrors;
    this.callback=callback;
  }

  @Override
  public void run() {
    // Any Throwable, including runtime exceptions, ends in onError; onDone fires only after the
    // download and any verification complete.
    try {
      URL url = new URL(sourceUrl);

      // openConnection does not send the request yet, so get can still add a Range header before
      // getResponseCode connects.
      urlConnection = (HttpURLConnection) url.openConnection();

      persistentDownload();

      if (checksum!=null){
        verify();
      }

      cleanup();

      reportSuccess();
    }catch (Throwable t){
      reportFailure(t);
    }
  }

  /**
   * Loops until a download attempt finishes without a socket error, or until a 416 reply shows
   * there is nothing past the bytes already on disk.
   */
  private void persistentDownload() throws DownloaderException,  IOException {
    while (true) {
      try {
        downloadFile();
      } catch (SocketException|SocketTimeoutException ex) {
        if (throwErrors) throw ex;
        Log.w(TAG, "Network connectivity issue, retrying.");
        // A used HttpURLConnection cannot send a second request, so a new one is opened; the next
        // downloadFile call resumes from whatever length the file reached.
        urlConnection.disconnect();
        urlConnection = (HttpURLConnection) new URL(sourceUrl).openConnection();
        continue;
      } catch (NotSatisfiableException ex) {
        Log.d(TAG, "Got: NotSatisfiable");
      }
      break;
    }
  }

  private void cleanup() throws IOException {

  }

  private void reportSuccess() {
    if (callback!=null){
      callback.onDone(destFile);
    }
  }

  private void reportFailure(Throwable e) {
    if (callback!=null) {
      callback.onError(e);
    }
  }

  private void reportProgress(int progress) {
    if (callback!=null) {
      callback.onProgress(progress);
    }
  }

  private void reportVerifying() {
    if (callback!=null) {
      callback.onMessage(MSG_REPORT_VERIFYING);
    }
  }

  private void downloadFile() throws DownloaderException, IOException {
    long offset;
    boolean fileExists = false;
    /*
     * check if file is partially downloaded already
     */
    File f = new File(destFullPath);
    // A missing path, or one that is not a regular file, starts from offset 0 and opens the output
    // without appending.
    if (!f.exists() || !f.isFile()) {
      offset = 0;
    } else {
      fileExists = true;
      offset = f.length();
      // downloadedSize is reset to the file length on every attempt, so progress after a retry
      // counts the prefix once.
      downloadedSize = offset;
    }

    FileOutputStream fos = null;

    try {
      // openOutput writes to destFullPath, and appends when part of the file already exists.
      fos = openOutput(destFile, fileExists);
      downloadPart(sourceUrl, fos, offset);
    } finally {
      IoUtil.quietClose(fos);
    }
  }



  /**
   * On a mismatch the file is deleted so a later run starts from zero instead of resuming onto bad
   * data; if MD5 is not available the error is only logged and the download still counts as
   * successful.
   */
  private void verify() throws DownloaderException {

    String filePath = destFullPath;

    Log.d(TAG, "Verifying: " + filePath + "...");

    reportVerifying();

    try {
      if (!verifyMd5Checksum(filePath, checksum)) {

        File f = new File(filePath);
        long length = f.length();

        FileUtil.deleteFile(destFullPath);

        throw new DownloaderException(
            "Possible bad SD-Card. MD5 sum incorrect for file: " + destFile + " its length: " + length);
      }
    } catch (NoSuchAlgorithmException e) {
      Log.e(TAG, "can't find MD5 algorithm.", e);
    } catch (IOException e) {
      throw new DownloaderException("Error reading downloaded file: " + destFile);
    }
  }

  /**
   * Comparison ignores case, so an upper-case hex sum matches the same lower-case digest.
   */
  private boolean verifyMd5Checksum(String destFullPath, String expectedChecksum) throws NoSuchAlgorithmException, IOException {
    String checksum = FileUtil.getFileMd5Checksum(destFullPath);

    boolean ok = checksum.equalsIgnoreCase(expectedChecksum);
    if(!ok){
      String errorMessage = "Inconsisten checksum for [" +destFullPath+"] checksum [" + checksum + "] expected checksum [" + expectedChecksum + "]";
      Log.e(TAG, errorMessage);
      HandledExceptionLoggerFactory.getInstance().log(errorMessage);
    }
    return ok;
  }

  /**
   * Extends IOException so it passes through the throws clauses of get and downloadFile, and only
   * persistentDownload catches it by type.
   */
  private class NotSatisfiableException extends IOException {
  }

  /**
   * Returns -1 when the header is absent, which turns off progress reporting in downloadStream.
   */
  private long getSize() throws IOException {
    final String sizeString =
        urlConnection.getHeaderField("Content-Length");

    if (sizeString != null) {
      return Long.parseLong(sizeString);
    } else {
      return -1;
    }
  }

  private InputStream get(final String urlStr, final long startOffset) throws IOException {
    Log.d(TAG, "Get " + urlStr + " start offset: " + startOffset);

    final int expectedStatusCode;
    // Example: 1000 bytes on disk sends Range "bytes=1000-" and expects 206 Partial Content.
    if (startOffset>0) {
      String byteRangeRequest = "bytes=" + startOffset+"-";
      Log.d(TAG, "requesting byte range "+byteRangeRequest);
      urlConnection.setRequestProperty("Range", byteRangeRequest);
      expectedStatusCode = HttpURLConnection.HTTP_PARTIAL;
    } else {
      expectedStatusCode = HttpURLConnection.HTTP_OK;
    }

    final int responseStatusCode = urlConnection.getResponseCode();

    long skip=0;
    if (responseStatusCode != expectedStatusCode) {
      // The server ignored the range and sent the whole file; skipping startOffset bytes keeps the
      // appended data aligned, so with 1000 bytes on disk the first 1000 bytes of the body are
      // discarded.
      if ((responseStatusCode == HttpURLConnection.HTTP_OK) && (expectedStatusCode == HttpURLConnection.HTTP_PARTIAL)) {
        // server sent the whole file, skip the part already on disk
        Log.w(TAG, "Byte range request ignored");
        skip=startOffset;
      } else if (expectedStatusCode==HttpURLConnection.HTTP_PARTIAL && responseStatusCode==416) {
        throw new NotSatisfiableException();
      } else {
        throw new IOException(
            "Failed to download [ " + urlStr + "] "+
                "Unexpected Http status code ["
                + responseStatusCode
                + "] expected [" + expectedStatusCode + "]");
      }
    }

    final InputStream in = urlConnection.getInputStream();
    // skip may move fewer bytes than asked or none; reading a single byte then either makes
    // progress or detects end of stream.
    while (skip>0) {
      long skipped = in.skip(skip);
      if (skipped <= 0) {
        if (in.read() < 0) {
          throw new IOException("Unexpected end of stream while skipping");
        }
        skipped = 1;
      }
      skip -= skipped;
    }

    return in;
  }

  /**
   * Always closes the stream and disconnects, so each attempt needs the fresh connection set up by
   * run or persistentDownload.
   */
  private void downloadPart(final String urlStr, final FileOutputStream fos,
      final long startOffset) throws IOException, DownloaderException {

    if (startOffset < 0) {
      throw new IllegalArgumentException("Negative startOffset:" + startOffset);
    }

    final InputStream in = get(urlStr, startOffset);

    try {
      downloadStream(in, fos);
    } finally {
      in.close();
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
  }

  /**
   * Creates missing parent directories first and fails with DownloaderException if they still do
   * not exist.
   */
  private FileOutputStream openOutput(final String cacheFilePath,
      final boolean append) throws FileNotFoundException, DownloaderException {

    final File f=new File(destFullPath);
    final File dir=f.getParentFile();
    if (!dir.exists()){
      dir.mkdirs();
    }

    if (!dir.exists()) {
      throw new DownloaderException("Could not create directory "+dir.toString());
    }

    final FileOutputStream fos = new FileOutputStream(f, append);
    return fos;
  }

  private long downloadStream(InputStream in, FileOutputStream fos) throws DownloaderException, IOException {
    long size = getSize();
    // A 206 body holds only the remaining bytes, so the part already on disk is added.
    if (size > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
      // Example: Content-Length 4000 with 1000 bytes already on disk gives a total size of 5000.
      size += downloadedSize;
    }
    long bytesWritten=0;

    while (true) {
      // Checked once per chunk; Thread.interrupted clears the flag, and the partial file is left
      // on disk for a later resume.
      if (Thread.interrupted()) {
        Log.w(TAG, "downloader thread interrupted.");
        if (urlConnection!=null){
          urlConnection.disconnect();
        }

        throw new DownloaderException("Thread interrupted");
      }

      final int bytesRead = in.read(buffer);

      if (bytesRead < 0) {
        break;
      }


      bytesWritten+=bytesRead;

      fos.write(buffer, 0, bytesRead);

      downloadedSize += bytesRead;

      if (size > 0) {
        // Example: 2500 of 5000 bytes gives 0.5 * 100, so progress is 50; fractions are truncated
        // by the int cast.
        final int progress = (int) (((float) downloadedSize / size) * 100f);
        if (progress != reportedProgress && progress >= MIN_PROGRESS && progress <= MAX_PROGRESS) {
          reportedProgress = progress;
          reportProgress(progress);
        }
      }
    }

    return bytesWritten;
  }

  /**
   * Same as the overload below with filterIfExists set to true.
   */
  public static boolean downloadAndUnzip(final Context context, final String url, final ZipType type, @NonNull final String targetDir, @Nullable final Callbacks.Callback<Integer> progressCallBack) {
    return downloadAndUnzip(context, url, type, targetDir, true, progressCallBack);
  }

  /**
   * Blocks the calling thread for both download and unzip, and returns true only if both succeed.
   */
  public static boolean downloadAndUnzip(final Context context, final String url, final ZipType type, @NonNull final String targetDir, final boolean filterIfExists, @Nullable final Callbacks.Callback<Integer> progressCallBack) {
    final String TAG = "Downloader";

    if (! NetworkUtil.isOnline(context)) {
      Log.w(TAG, "Can't download, no network!");

      HandledExceptionLoggerFactory.getInstance().log("Tried to download when not in network Url: "+url);

      return false;
    }

    // Holder that the callback writes and this method reads after d.run returns; since run is
    // called directly, the callbacks fire on this same thread.
    final AtomicBoolean ok = new AtomicBoolean(false);

    // The cache file is named after the last URL element, so a leftover file with that name is
    // resumed rather than replaced.
    final String filename = FileUtil.getLastPathElement(url);

    final File cacheDir = context.getExternalCacheDir();
    if (cacheDir==null) {
      HandledExceptionLoggerFactory.getInstance().log("Can't access cache dir to download to. Url: "+url);
      return false;
    }

    String downloadDir = cacheDir.getAbsolutePath();

    final String downloadPath = FileUtil.appendPath(downloadDir, filename);

    Log.d(TAG, "Running download of: "+url + " to: "+downloadPath);

    // No checksum and throwErrors true: there is no MD5 check, and a socket error fails at once
    // without retrying.
    final Downloader d = new Downloader(url, downloadPath, null, true,
        new DownloadCallback<String>() {
          @Override
          public void onMessage(int message) {

          }

          @Override
          public void onDone(String file) {
            Log.d(TAG,"download got onDone");
            ok.set(true);
          }

          @Override
          public void onError(Throwable error) {
            Log.e(TAG, "download Error: ", error);

            HandledExceptionLoggerFactory.getInstance().log("Downloader download error: "+error.getMessage());

            ok.set(false);
          }

            @Override
            public void onProgress(int progress) {
            if (progressCallBack != null) {
              progressCallBack.callback(progress);
            }
          }
        });

    d.run();

    if (ok.get()) {
      try {
        File downloadFile=new File(downloadPath);

        if (!downloadFile.exists()) {
          Log.d(TAG,"Creating path "+downloadPath);
          downloadFile.mkdir();
        }

        Log.d(TAG, "unzipping download from: " + downloadPath + " to: " + targetDir);
        // For CHECKSUMMED_ZIP the integrity check runs before unpacking; an IOException from these
        // steps reaches the catch below and makes the result false.
        if (type==ZipType.CHECKSUMMED_ZIP) {
          ChecksummedFile checksummedZip=new ChecksummedFile(downloadPath);
          try {
            checksummedZip.verifyIntegrity();
          } catch (NoSuchAlgorithmException nsa) {
            //should never happen
            HandledExceptionLoggerFactory.getInstance().logException(nsa);
          }
          FileUtil.unzip(checksummedZip.getInputStream(), targetDir, filterIfExists);
        } else {
          FileUtil.unzip(downloadPath, targetDir, filterIfExists);
        }
        Log.d(TAG, "unzipping completed");
      } catch (IOException e) {
        Log.d(TAG, "Error: ", e);
        ok.set(false);
      } finally {
        Log.d(TAG,"Deleting zip file");
        // The archive is deleted whether unpacking worked or not, so the next call downloads from
        // scratch.
        new File(downloadPath).delete();
      }
    }

    return ok.get();
  }
}
