/*
 * Downloads a list of URLs to local files in the background and reports which ones ended up
 * available locally. asyncDownloadUrls starts one thread that removes duplicate URLs and passes
 * non-http entries through unchanged. That thread reuses files already at their target path or in
 * the images_cache directory, and queues the rest on a fixed-size pool when the device is online.
 * It then waits for the pool up to the timeout, builds the results from a shared map of completed
 * URLs, and calls the callback itself. Each successful download is also copied into the cache on
 * its own thread, so later calls can copy the file instead of downloading it.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.TimeUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MultipleUrlsDownloader {
    private static final String TAG = "MultipleUrlsDownloader";
    /**
     * Stays null when the cache directory could not be created; getLocalCachePath then returns
     * null and the copy-from-cache step is skipped.
     */
    private File cacheDir =  null;

    public interface Callback {
        void onComplete(boolean allSuccessful, List<CompletedDownload> completedDownloads, List<String> failedDownloads);
    }

    /**
     * One entry per element of the input list that completed, duplicates included. For a non-http
     * entry, localFilePath equals originalUrl.
     */
    public static class CompletedDownload {
        private String originalUrl;
        private String localFilePath;
        private boolean isRemoteUrl;

        public CompletedDownload(String originalUrl, String localFilePath, boolean isRemoteUrl) {
            this.originalUrl = originalUrl;
            this.localFilePath = localFilePath;
            this.isRemoteUrl = isRemoteUrl;
        }

        public String getOriginalUrl() {
            return originalUrl;
        }

        public String getLocalFilePath() {
            return localFilePath;
        }
        
        public boolean isRemoteUrl() {
            return isRemoteUrl;
        }
    }

    /**
     * A cache directory will be created inside cacheDir.
     * If creating it fails no cache will be used.
     * @param cacheDir
     */
    public MultipleUrlsDownloader(File cacheDir) {
        // A null cacheDir throws here as well; it is caught below and the downloader simply runs
        // without a cache.
        try {
            String cacheDirPath = FileUtil.appendPath(cacheDir.getAbsolutePath(), "images_cache/");
            FileUtil.createDirectory(cacheDirPath, true);
            this.cacheDir = new File(cacheDirPath);
        } catch (Throwable e) {
            HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
            logger.logException(e);
        }
    }

    // TODO add a download cancelation mechanism
    public void asyncDownloadUrls(final Context context, final List<String> urls, final String baseLocalPath, final int numberOfConcurrentConnections, final long maxTimeoutMs, final Callback callback) {
        // The method returns at once. The callback runs on this background thread, not on the
        // caller's thread.
        Thread photoDownloadThread = new Thread() {
            @Override
            public void run() {
                final Set<String> uniqueUrls = new HashSet<String>(urls);
                Log.d(TAG, "Starting async download. for: " + uniqueUrls.size() + " unique urls.  Concurrent: " + numberOfConcurrentConnections + " timeout: "
                        + TimeUtil.humanReadableDuration(Locale.getDefault(), maxTimeoutMs) + " basePath: " + baseLocalPath);

                // Synchronized because the pool threads write to it concurrently.
                final Map<String, String> completedDownloads = Collections.synchronizedMap(new HashMap<String, String>(uniqueUrls.size()));
                // A non-positive connection count makes this throw inside the background thread,
                // and the callback is then never invoked.
                ExecutorService executor = Executors.newFixedThreadPool(numberOfConcurrentConnections);

                for (final String url : uniqueUrls) {

                    // The lower-cased prefix check accepts both http and https, in any case.
                    if (!url.toLowerCase(Locale.ENGLISH).startsWith("http")) {
                        Log.d(TAG, "Moving non-http URL to completed list: "+url);
                        completedDownloads.put(url, url);
                        continue;
                    }
                    
                    if (completedDownloads.containsKey(url)) {
                        Log.d(TAG, "Already downloaded " + url);
                        continue;
                    }
                    // The target name is the absolute hash of the URL plus its extension, e.g.
                    // "<hash>.jpg" under baseLocalPath, so the same URL always maps to the same
                    // file.
                    final String localPath = getLocalFilePath(baseLocalPath, url);
                    if (FileUtil.fileExists(localPath)) {
                        Log.d(TAG, "File already in place: " + url);
                        completedDownloads.put(url, localPath);
                        continue;
                    }

                    // first try to copy from the cache
                    try {
                        String cachePath = getLocalCachePath(url);
                        if (cachePath != null) {
                            if (FileUtil.fileExists(cachePath)) {
                                FileUtil.copyFile(cachePath, localPath);
                                Log.d(TAG, "File already in place: " + url);
                                completedDownloads.put(url, localPath);
                            }
                        }
                    } catch (Throwable e) {
                        HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
                        logger.logException(e);
                        Log.e(TAG, "Could not copy from cache: "+url, e);
                    }

                    // When offline no task is queued, so the URL is reported as failed.
                    if (!FileUtil.fileExists(localPath) && NetworkUtil.isOnline(context)) {
                        // Each task downloads, records the path, then starts a separate thread for
                        // the cache copy so the pool slot is freed without waiting for it. If the
                        // download fails, the URL is never recorded.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final HandledExceptionLogger logger = HandledExceptionLoggerFactory.getInstance();
                                try {
                                    NetworkUtil.download(url, localPath);
                                    completedDownloads.put(url, localPath);
                                    Log.d(TAG, "Successfully downloaded: " + url);
                                    Thread copyToCacheThread = new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                String cachePath = getLocalCachePath(url);
                                                FileUtil.copyFile(localPath, cachePath);
                                            } catch (Throwable e) {
                                                String message = "Could not copy to cache: " + url;
                                                Log.e(TAG, message, e);
                                                logger.log(message);
                                                logger.logException(e);
                                            }
                                        }
                                    };
                                    copyToCacheThread.start();
                                } catch (Throwable e) {
                                    String message = "Could not download URL: " + url;
                                    Log.e(TAG, message, e);
                                    logger.log(message);
                                    logger.logException(e);
                                    // Removes any partial file so a later run does not treat it as
                                    // already in place by the existence check above.
                                    FileUtil.deleteFile(localPath);
                                }
                            }
                        });
                    }
                }
                // shutdown lets queued tasks finish but accepts no more; without it
                // awaitTermination would always wait the full timeout.
                executor.shutdown();
                try {
                    // The timeout covers all downloads together and is counted from this point,
                    // not per URL.
                    if (!executor.awaitTermination(maxTimeoutMs, TimeUnit.MILLISECONDS)) {
                        Log.e(TAG, "Failed to download all URLs in: "+maxTimeoutMs+"ms, shutting down.");
                        // Interrupts running downloads; their URLs are reported as failed.
                        executor.shutdownNow();
                    }
                } catch (InterruptedException e) {
                    // After an interrupt, the results are still built from whatever finished, and
                    // the callback still runs.
                    Log.e(TAG, "interrupted: ", e);
                }

                final Map<String, String> completedSnapshot;
                // Copying a synchronized map iterates it, so the map's own lock must be held;
                // tasks interrupted by shutdownNow may still be writing to it.
                synchronized (completedDownloads) {
                    completedSnapshot = new HashMap<String, String>(completedDownloads);
                }
                // URLs never attempted (offline) or unfinished at the timeout are reported as failed.
                List<String> failedSnapshot = new ArrayList<String>(uniqueUrls);
                failedSnapshot.removeAll(completedSnapshot.keySet());

                // Counts unique URLs, e.g. input [a, a, b] with only a completed gives 1 != 2, so
                // false. The completed list then holds two entries for a, and the failed list
                // holds [b].
                boolean allSuccessful = completedSnapshot.size() == uniqueUrls.size();
                Log.d(TAG, "completed: allSuccessful? " + allSuccessful + " completed (unique): " + completedSnapshot.size() + " failed: " + failedSnapshot.size());

                List<CompletedDownload> completedDownloadsList = new ArrayList<CompletedDownload>(urls.size());
                for (String originalUrl : urls) {
                    String localPath = completedSnapshot.get(originalUrl);
                    if (localPath != null) {
                        // False for non-http entries, whose local path is the original string.
                        boolean isRemoteUrl = originalUrl.toLowerCase(Locale.ENGLISH).startsWith("http");
                        completedDownloadsList.add(new CompletedDownload(originalUrl, localPath, isRemoteUrl));
                    }
                }
                callback.onComplete(allSuccessful, completedDownloadsList, failedSnapshot);
            }
        };
        photoDownloadThread.start();
    }

    /**
     * Builds "<abs hash>_<last path element>" inside cacheDir, e.g. a path ending "/img/cat.png"
     * gives "<hash>_cat.png". A string that is not a valid URL throws MalformedURLException.
     */
    private String getLocalCachePath(String urlString)
            throws MalformedURLException {
        if (cacheDir == null) {
            return null;
        }

        URL url = new URL(urlString);
        String path = url.getPath();
        String fileName = Math.abs(url.hashCode()) + "_" + FileUtil.getLastPathElement(path);
        return FileUtil.appendPath(cacheDir.getAbsolutePath(), fileName);
    }

    /**
     * When the URL has no extension, the name is just the absolute hash with no dot.
     */
    public static String getLocalFilePath(String baseLocalPath, String url) {
        String ext = FileUtil.getExtension(url);
        return FileUtil.appendPath(baseLocalPath, Math.abs(url.hashCode()) + (ext.isEmpty() ? "" : ("." + ext)));
    }

    
}
