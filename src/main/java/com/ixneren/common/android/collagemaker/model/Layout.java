/*
 * Bundles a collage layout's id, theme, optional pack id, icon and ordered holes, plus hidden and
 * fullscreen flags. The three-argument constructor yields a hidden, non-fullscreen layout with
 * icon -1. clone deep-copies the holes, and supportsHoleOverrides decides whether holes may be
 * replaced one by one.
 */
package com.ixneren.common.android.collagemaker.model;

import com.ixneren.common.Proguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Layout implements Proguard.Keep{
    private String id;
    private String theme;
    private String packId;
    private int iconResourceId;
    private boolean hidden = false;
    private boolean fullscreen = false;
    private List<Hole> holes = new ArrayList<Hole>();

    /**
     * For Serialization
     */
    public Layout(){

    }

    public Layout(String id, String theme, int iconResourceId, boolean fullscreen, Hole... holes) {
        this.id = id;
        this.theme = theme;
        this.iconResourceId = iconResourceId;
        this.fullscreen = fullscreen;
        // Holes keep argument order; getHoles returns this same list, so a caller's edits change
        // the layout.
        Collections.addAll(this.holes, holes);
    }

    public Layout(String id, String packId, String theme, int iconResourceId, boolean fullscreen, Hole... holes) {
        this(id, theme, iconResourceId, fullscreen, holes);
        this.packId = packId;
    }

    public Layout(String id, String theme, Hole... holes) {
        this(id, theme, -1, false, holes);
        this.hidden = true;
    }

    public String getId() {
        return id;
    }

    public String getPackId() {
        return packId;
    }

    public String getTheme() {
        return theme;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public List<Hole> getHoles() {
        return holes;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public Layout clone() {
        Layout l = new Layout();
        l.id = id;
        l.theme = theme;
        l.packId = packId;
        l.iconResourceId = iconResourceId;
        l.hidden = hidden;
        l.fullscreen = fullscreen;
        for (Hole hole : holes) {
            l.holes.add(hole.clone());
        }

        return l;
    }

    public boolean supportsHoleOverrides() {
        // Hidden layouts, layouts with fewer than two holes and the layout with id rect_4_sqs are
        // excluded; id must be non-null here.
        if (hidden || holes.size() < 2 || id.equals("rect_4_sqs")) {
            return false;
        }
        // not supported for non-rect holes
        for (Hole hole: holes) {
            // The rectangle factories store two half extents, so any other points length counts as
            // a non-rectangular hole.
            if (hole.getPoints().length != 2) {
                return false;
            }
        }
        return true;
    }
}
