/*
 * Runs thumbnail generation for documents on a two-thread pool and lets callers wait for it to
 * finish. Each running job registers a OneTimeSignal under its document id and fires it when done.
 * waitForThumbnail blocks on that signal, and waitForThumbnailPathAsync does the wait on a
 * background thread before passing the path to a callback on the UI thread. Generation and paths
 * come from one static ThumbnailGenerator that all instances share, which must be set before any
 * call.
 */
package com.ixneren.common.android.documents;

import android.content.Context;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;
import com.ixneren.common.concurrent.OneTimeSignal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailService<ThumbnailSize> {
    private static final String TAG = "ThumbnailService";

    private static ThumbnailGenerator thumbnailGenerator;
    private Map<String, OneTimeSignal> thumbnailsInPreparation = new ConcurrentHashMap<>();
    private ExecutorService queue = Executors.newFixedThreadPool(2);

    public static void setThumbnailGenerator(ThumbnailGenerator thumbnailGenerator) {
        ThumbnailService.thumbnailGenerator = thumbnailGenerator;
    }

    @UiThread
    public void createThumbnailInBackground(final Context context,
                                            final String documentId,
                                            final ThumbnailSize size) {

        queue.execute(new Runnable() {
            @Override
            public void run() {
                OneTimeSignal signal = new OneTimeSignal();
                try {
                    Log.d(TAG, "creating thumbnail: " + documentId);
                    // The signal is registered only when the job starts on a pool thread, so a job
                    // still waiting in the queue cannot be waited on yet.
                    thumbnailsInPreparation.put(documentId, signal);

                    thumbnailGenerator.createThumbnail(context, documentId, size);
                } finally {
                    // Runs in finally, so waiters are released and the entry removed even when
                    // generation throws.
                    signal.signal();
                    Log.d(TAG, "finished creating: " + documentId);
                    thumbnailsInPreparation.remove(documentId);
                }
            }
        });
    }

    /**
     * Waits asynchronously for a thumbnail to end creation.
     * The callback is called from the UI thread.
     */
    @UiThread
    public void waitForThumbnailPathAsync(final Context context,
                                          final String documentId,
                                          final ThumbnailSize size,
                                              final Callbacks.Callback2<String, Boolean> onThumbnailReady) {
        AndroidUtil.runInThread(new Runnable() {
            @Override
            public void run() {
                final boolean waited = waitForThumbnail(context, documentId, size);
                AndroidUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "calling back: " + documentId + ",waited? " + waited);
                        // The path is fetched on the UI thread after the wait; waited tells the
                        // callback whether generation was still running.
                        onThumbnailReady.callback(getThumbnailPath(context, documentId, size), waited);
                    }
                });
            }
        });
    }

    /**
     * Wait until the thumbnail of document was done processing
     * @return true if waiting was required
     */
    @WorkerThread
    public boolean waitForThumbnail(final Context context,
                                          final String documentId,
                                          final ThumbnailSize size) {
        OneTimeSignal signal = thumbnailsInPreparation.get(documentId);
        boolean waited = false;
        if (signal != null) {
            try {
                // Read before awaiting, so it is true only when the signal had not fired yet.
                waited = !signal.wasSignaled();
                Log.d(TAG, "waiting for thumbnail processing to be over: " + documentId);
                signal.await();
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted? ", e);
            }
        }

        return waited;
    }

    public String getThumbnailPath(Context context, String documentId, ThumbnailSize size){
        return thumbnailGenerator.getThumbnailPath(context, documentId, size);
    }
}
