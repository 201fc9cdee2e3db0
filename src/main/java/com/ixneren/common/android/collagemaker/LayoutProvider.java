/*
 * Keeps a static registry of collage layouts, indexed by id and by registration order, and tracks
 * the largest hole count seen. Instances answer lookups, including a collage's own attached
 * layout. They also list, or pick at random, the visible layouts with a given number of holes,
 * optionally filtered by theme. Lists per hole count are cached in a static array, so layouts are
 * expected to be registered before the first such query.
 */
package com.ixneren.common.android.collagemaker;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LayoutProvider {
	public static final String LAYOUT_ID_NO_HOLES = "0";
	private static final String TAG = LayoutProvider.class.getSimpleName();
	private static Map<String, Layout> layoutById = new HashMap<String, Layout>();
	private static List<Layout> allOptions = new ArrayList<Layout>();
	private static int maxHoles = 0;
	
	public static void add(Layout layout) {
		String id = layout.getId();
		if (layoutById.containsKey(id)) {
			Log.d(TAG, "Skipping already added layout: " + id);
			return;
		}
		
		layoutById.put(id, layout);
		allOptions.add(layout);
		// Counts hidden layouts too, since it runs for every added layout.
		maxHoles = Math.max(layout.getHoles().size(), maxHoles);
	}
	
	public Layout getLayout(String id) {
		return layoutById.get(id);
	}
	
	public Layout getLayout(Collage collage) {
		if (collage.getLayout() != null){
			return collage.getLayout();
		}
		return layoutById.get(collage.getLayoutId());
	}
	
	public int getMaximalNumberOfHoles() {
		return maxHoles;
	}
	
	public Layout getRandomLayout(int numOfSpots) {
		List<Layout> options = getLayouts(numOfSpots);
		// Throws when no visible layout has that many holes, as index 0 of an empty list is
		// requested.
		return options.get((int)(Math.random()*options.size()));
	}
	
	/**
	 * Has ten slots, so numOfSpots must be 0 to 9 or the array access throws.
	 */
	private static List<Layout>[] layoutsByNumberOfHoles = new List[10];//indexed by number of holes
	public List<Layout> getLayouts(int numOfSpots) {
		//cached per number of holes
		List<Layout> layoutsForSpots = layoutsByNumberOfHoles[numOfSpots];
		// The list is built once, on the first request for that count, from the layouts registered
		// at that moment; later calls return the same list.
		if (layoutsForSpots == null) {
			layoutsForSpots = new ArrayList<Layout>();
			layoutsByNumberOfHoles[numOfSpots] = layoutsForSpots;
			for (Layout layout : allOptions) {
				if (layout.getHoles().size()==numOfSpots) {
					if (!layout.isHidden()) {//hidden layouts are not available for selection
						layoutsForSpots.add(layout);
					}
				}
			}
		}
		
		return layoutsForSpots;
	}
	
	/**
	 * Returns a new list on each call, and each layout's theme must be non-null since equals is
	 * called on it.
	 */
	public List<Layout> getLayouts(int numOfHoles, String theme) {
		List<Layout> allLayouts = getLayouts(numOfHoles);
		List<Layout> filteredLayouts = new ArrayList<Layout>();
		for (Layout layout : allLayouts) {
			if (layout.getTheme().equals(theme)) {
				filteredLayouts.add(layout);
			}
		}
		return filteredLayouts;
	}
}
