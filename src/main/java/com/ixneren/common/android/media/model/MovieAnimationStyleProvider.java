package com.ixneren.common.android.media.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides global access to movie animations
 * 
 */
public abstract class MovieAnimationStyleProvider {
	
	/**
	 * Static, so every provider instance reads and changes the same registry.
	 */
	private static Map<String, MovieAnimationStyle> animationById = new HashMap<String, MovieAnimationStyle>();
	private static List<MovieAnimationStyle> allOptions = new ArrayList<MovieAnimationStyle>();
	
	public static void add(MovieAnimationStyle animation) {
		final String id = animation.getId();
		// Duplicate ids are rejected before either collection changes, which keeps the map and the
		// list in step.
		if (animationById.containsKey(id)) {
			throw new IllegalArgumentException("Animartion already defined:" + id);
		}
		
		animationById.put(id, animation);
		allOptions.add(animation);
	}
	
	public static void clear() {
		allOptions.clear();
		animationById.clear();
	}
	
	public static boolean isEmpty() {
		return (allOptions.size() == 0);
	}
	
	/**
	 * @return How many animations provided
	 */
	public int size() {
		return allOptions.size();
	}
	
	/**
	 * @return The list of all animations provided
	 */
	public List<MovieAnimationStyle> getAllAnimations() {
		// Returns the live list. Changes made through it do not reach the id map.
		return allOptions;
	}


	/**
	 * Get a specific animation, by ID
	 * @param animationId
	 * @return The matching animation, or null if not found
	 */
	public MovieAnimationStyle getAnimation(String animationId) {
		return animationById.get(animationId);
	}

	/**
	 * Get an animation by index
	 * @param index
	 * @return The requested index
	 */
	public MovieAnimationStyle getAnimation (int index) {
		// An index outside [0, size) throws IndexOutOfBoundsException.
		return allOptions.get(index);
	}


}
