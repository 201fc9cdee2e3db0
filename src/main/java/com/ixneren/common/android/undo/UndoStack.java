/*
 * Keeps a linear history of undo states with a cursor, visibleState, marking the current one;
 * entries after it form the redo branch. saveState drops that branch and appends, undo and redo
 * move the cursor, and the type searches scan outward from it. Every call that changes the stack
 * sets wasModified, which only setWasModified resets.
 */
package com.ixneren.common.android.undo;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Tracks UndoState items. Does not support multithreading
 */
public class UndoStack implements Proguard.Keep {

    private List<UndoState> stateList = new ArrayList<UndoState>();
    /**
     * -1 means empty; otherwise the index of the current state, so entries 0..visibleState are
     * past and current ones.
     */
    private int visibleState = -1;
    /**
     * Transient, so Java serialization skips it and a restored stack reads false.
     */
    private transient boolean wasModified = false;

    public boolean isEmpty() {
        return stateList.isEmpty();
    }

    public boolean wasModified() {
        return wasModified;
    }

    public void setWasModified(final boolean b) {
        wasModified = b;
    }

    /**
     * Gets all previous states and the current state (if any)
     */
    public List<UndoState> getStates() {
        List<UndoState> result = new ArrayList<UndoState>();
        for (int i = 0; i <= visibleState; ++i) {
            result.add(stateList.get(i));
        }
        return result;
    }

    public boolean hasRedo() {
        return (visibleState < stateList.size() - 1);
    }

    public boolean hasUndo() {
        // Index 0 is a base that cannot be undone: with one state visibleState is 0 and this
        // returns false.
        return (visibleState > 0);
    }

    public int getVisibleState() {
        return visibleState;
    }

    public List<UndoState> clear() {
        wasModified = true;
        List<UndoState> result = new LinkedList<UndoState>(stateList);

        stateList.clear();
        visibleState = -1;

        return result;
    }

    /**
     * Returns possibly found deleted states
     */
    public List<UndoState> saveState(final UndoState frame) {
        wasModified = true;

        List<UndoState> result = new LinkedList<UndoState>();

        // Truncates the redo branch. Example: [A,B,C] with visibleState 0; saving D removes C then
        // B, leaving [A,D] with visibleState 1.
        while (stateList.size() > visibleState + 1) {
            result.add(stateList.remove(stateList.size() - 1));
        }

        stateList.add(frame);
        visibleState = stateList.size() - 1;
        return result;
    }

    public void replaceLastState(final UndoState frame) {
        // Overwrites the current state only when it is not the first: [A,B] at 1 undoes to A and
        // saving C gives [A,C]; with only [A], C is appended. States removed this way are not
        // returned to the caller.
        if (hasUndo()) {
            undo();
        }
        saveState(frame);
    }

    public UndoState undo() {
        if (hasUndo()) {
            wasModified = true;
            // Pre-decrement returns the state that becomes current, not the one undone: [A,B,C] at
            // 2 returns B.
            return stateList.get(--visibleState);
        } else {
            return null;
        }
    }

    public UndoState redo() {
        if (hasRedo()) {
            wasModified = true;
            return stateList.get(++visibleState);
        } else {
            return null;
        }
    }

    public UndoState getPreviousStateOfType(final Class<?> c) {
        for (int i = visibleState; i >= 0; --i) {
            UndoState stateAtI = stateList.get(i);
            if (c.isInstance(stateAtI)) {
                return stateAtI;
            }
        }
        return null;
    }

    public List<UndoState> getPreviousStatesOfType(final Class<?> c) {
        List<UndoState> result = new LinkedList<UndoState>();
        for (int i = visibleState; i >= 0; --i) {
            UndoState stateAtI = stateList.get(i);
            if (c.isInstance(stateAtI)) {
                result.add(stateAtI);
            }
        }
        return result;
    }


    public UndoState getNextStateOfType(final Class<?> c) {
        // Starts at the current index itself, so the current state is returned when it matches.
        for (int i = visibleState; i < stateList.size(); ++i) {
            UndoState stateAtI = stateList.get(i);
            if (c.isInstance(stateAtI)) {
                return stateAtI;
            }
        }
        return null;
    }

    public UndoState getFirstStateOfType(final Class<?> c) {
        for (int i = 0; i < stateList.size(); ++i) {
            UndoState stateAtI = stateList.get(i);
            if (c.isInstance(stateAtI)) {
                return stateAtI;
            }
        }
        return null;
    }

    /**
     * Reaches any index, redo entries included; an index outside 0..size-1 throws.
     */
    public UndoState getState(final int index) {
        return stateList.get(index);
    }

}
