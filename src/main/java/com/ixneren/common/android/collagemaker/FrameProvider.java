/*
 * Holds a static registry of frames shared by all provider instances. add stores each new id in
 * both an ordered list and an id map, skipping duplicates, and clear empties both together.
 * Subclasses supply how a frame id maps to icon and image resources or paths.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Frame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FrameProvider {
	private static final String TAG = FrameProvider.class.getSimpleName();
	private static List<Frame> allOptions = new ArrayList<Frame>();
	private static Map<String, Frame> frameById = new HashMap<String, Frame>();
	
	/**
	 * The duplicate check keeps list and map in step: a frame enters the list only if its id was
	 * absent from the map.
	 */
	public final static void add(Frame frame) {
		String id = frame.getId();
		if (frameById.containsKey(id)) {
			Log.d(TAG, "Frame already exists ["+id+"]. skipping.");
			return;
		}
		
		allOptions.add(frame);
		frameById.put(frame.getId(), frame);
	}
	
	public final static void clear() {
		allOptions.clear();
		frameById.clear();
	}
	
	public boolean isEmpty() {
		return allOptions.size() == 0;
	}
	
	public Frame getFrame(int index) {
		return allOptions.get(index);
	}
	
	public Frame getFrame(String id) {
		return frameById.get(id);
	}

	public List<Frame> getFrames() {
		// The shared list itself is returned, so changes made by the caller alter the registry.
		return allOptions;
	}
	
	public abstract int getIconResourceId(Context context, String id);
	
	public abstract int getImageResourceId(Context context, String id);
	
	public abstract String getIconPath(Context context, String id);
	
	public abstract String getImagePath(Context context, String id);
}
