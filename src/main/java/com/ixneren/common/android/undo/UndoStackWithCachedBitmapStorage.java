/*
 * Wraps an UndoStack so that states dropped by saveState or clear have their bitmaps deleted from
 * a CachedBitmapStorage on the supplied executor. The stack changes at once on the calling thread,
 * while deletion runs later as a submitted task. Undo and redo go through getUndoStack directly
 * and delete nothing.
 */
package com.ixneren.common.android.undo;

import android.os.Process;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.bitmaps.CachedBitmapStorage;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An {@link UndoStack} that deletes images from a {@link com.ixneren.common.android.bitmaps.CachedBitmapStorage} as states are removed by saving and clearing
 */
public class UndoStackWithCachedBitmapStorage {

    private static final String TAG = "UndoStackWithCachedBitmapStorage";

    private ExecutorService undoStackThread = Executors.newSingleThreadExecutor();

    private UndoStack undoStack;

    private CachedBitmapStorage cachedBitmapStorage;

    public UndoStackWithCachedBitmapStorage(final UndoStack undoStack,
                                            final CachedBitmapStorage bitmapLoader,
                                            final ExecutorService undoStackThread) {
        super();
        this.undoStack = undoStack;
        this.cachedBitmapStorage = bitmapLoader;
        this.undoStackThread = undoStackThread;
    }

    public UndoStack getUndoStack() {
        return undoStack;
    }

    /**
     * Save this state and schedule removal of the images of the states it replaced from the CachedBitmapStorage
     */
    public void saveState(final UndoState state) {
        // A null state returns before touching the stack, so nothing is saved or scheduled.
        if (state == null) {
            return;
        }
        List<UndoState> removedStates = undoStack.saveState(state);
        scheduleRemoveUnusedBitmapsFromMemoryAndDisk(removedStates);
    }

    public void clear() {
        List<UndoState> removedStates = undoStack.clear();
        scheduleRemoveUnusedBitmapsFromMemoryAndDisk(removedStates);
    }

    private void scheduleRemoveUnusedBitmapsFromMemoryAndDisk(final List<UndoState> removedStates) {
        // UndoStack builds a new list on each saveState and clear call, so this task does not
        // share the stack's internal list.
        undoStackThread.submit(new Runnable() {
            public void run() {
                // Priority and name are set on the executor's own thread, so they stay on it for
                // any later tasks.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Thread.currentThread().setName("removedUnusedBitmaps");
                Log.logMethodStart();

                for (UndoState state : removedStates) {
                    // Only ImageState entries carry a bitmap id; other UndoState types are
                    // skipped.
                    if (state instanceof ImageState) {
                        ImageState imageState = (ImageState) state;
                        String url = imageState.getBitmapId();
                        Log.d(TAG, "Deleting: " + url);

                        cachedBitmapStorage.delete(url);
                    }
                }
            }
        });
    }
}
