package com.ixneren.common.android.undo;

/**
 * A state kept by an {@link UndoStack}
 */
public interface UndoState {
}
