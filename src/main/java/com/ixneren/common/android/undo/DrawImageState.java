/*
 * Holds the drawing strokes for one undo step, taking frame and bitmap ids from the state it
 * follows. Strokes can be appended later with addStroke and read through getStrokes.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.DrawingStroke;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageState when drawing
 */
public class DrawImageState extends ImageState implements UndoState, Proguard.Keep {
    private List<DrawingStroke> strokes;

    public DrawImageState() {
        strokes = new ArrayList<>();
        // for serialization
    }

    public DrawImageState(final ImageState previousState, final List<DrawingStroke> newStrokes) {
        strokes = new ArrayList<>();
        frameId = previousState.getFrameId();
        bitmapId = previousState.getBitmapId();
        // A null newStrokes leaves the list empty; otherwise each stroke is stored as its clone()
        // result, in a list separate from the caller's.
        if (newStrokes != null) {
            for (DrawingStroke s : newStrokes) {
                strokes.add(s.clone());
            }
        }
    }

    public DrawImageState(final ImageState previousState) {
        this(previousState, null);
    }

    public void addStroke(final DrawingStroke s) {
        strokes.add(s);
    }

    /**
     * Returns the live list, so changes made by the caller alter this state.
     */
    public List<DrawingStroke> getStrokes() {
        return strokes;
    }
}
