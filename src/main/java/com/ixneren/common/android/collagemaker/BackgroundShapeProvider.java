/*
 * Keeps a process-wide registry of background shapes in static collections, so every provider
 * instance reads the same data. add puts each new id in a lookup map. Unless its icon id equals
 * HIDDEN_SHAPE_ICON_ID, add also puts it in an ordered list, which backs index access, random
 * choice, size and the cached icon array. createRoundedRect builds a unit-square outline that
 * callers can attach to shapes.
 */
package com.ixneren.common.android.collagemaker;

import android.graphics.Path;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.BackgroundShape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BackgroundShapeProvider {
	private static final String TAG = BackgroundShapeProvider.class.getSimpleName();
	/**
	 * Holds only shapes with a visible icon, in registration order, which is also the index order.
	 */
	private static List<BackgroundShape> allOptions = new ArrayList<BackgroundShape>();
	private static Map<String, BackgroundShape> shapeById = new HashMap<String, BackgroundShape>();
	/**
	 * Built lazily from allOptions; add resets it to null so the next call rebuilds it.
	 */
	private static int[] allIconIds = null;
	protected static final int HIDDEN_SHAPE_ICON_ID = 0;

	public static int[] getIconIds() {
		if (allIconIds == null) {
			allIconIds =  new int[allOptions.size()];
			int i=0;
			for (BackgroundShape backgroundShape : allOptions) {
				allIconIds[i] = backgroundShape.getIconResourceId();
				i++;
			}
		}
		return allIconIds;

	}

	public static BackgroundShape add(String id, int iconResourceId, float innerWidth) {
		BackgroundShape bgs = new BackgroundShape(id, iconResourceId, innerWidth);
		
		// On a duplicate id the returned object is new and unregistered, while lookups by id keep
		// returning the first one.
		if (shapeById.containsKey(id)) {
			Log.d(TAG, "Background shape already exists ["+id+"]");
			return bgs;
		}

		shapeById.put(bgs.getId(), bgs);

		//invisible background shapes ara valid too
		if (iconResourceId != HIDDEN_SHAPE_ICON_ID) {
			allOptions.add(bgs);
			allIconIds = null;
		}
		return bgs;
	}

	public BackgroundShape getBackgroundShape(String id) {
		return shapeById.get(id);
	}
	
	public BackgroundShape getBackgroundShape(int index) {
		return allOptions.get(index);
	}

	public BackgroundShape getRandomShape() {
		// Needs at least one visible shape: with an empty list the index is 0 and get throws.
		return allOptions.get((int)(Math.random()*allOptions.size()));
	}

	/**
	 * The path spans 0 to 1 on both axes, and each corner is a quadratic curve with the corner as
	 * its control point. For example, roundFactor 0.1 starts at (0,0.1) and curves to (0.1,0).
	 * Values above 0.5 make the points on opposite edges cross.
	 */
	public static Path createRoundedRect(float roundFactor) {
		Path path = new Path();
		path.moveTo(0, roundFactor);
		path.quadTo(0, 0, roundFactor, 0);
		path.lineTo(1-roundFactor, 0);
		path.quadTo(1, 0, 1, roundFactor);
		path.lineTo(1, 1-roundFactor);
		path.quadTo(1, 1, 1-roundFactor, 1);
		path.lineTo(roundFactor, 1);
		path.quadTo(0, 1, 0, 1-roundFactor);
		path.close();
		return path;
	}

	public int size() {
		return allOptions.size();
	}

}
