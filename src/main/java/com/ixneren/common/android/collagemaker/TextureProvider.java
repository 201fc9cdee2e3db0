/*
 * Static registry of textures shared by all provider instances. Every new id goes into the lookup
 * map, but hidden textures are left out of the ordered list. They can be fetched by id, yet size
 * and isEmpty don't count them, and they are never listed or picked at random.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.collagemaker.model.Texture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TextureProvider {
	private static final String TAG = TextureProvider.class.getSimpleName();

	private static Map<String, Texture> textureById = new HashMap<String, Texture>();
	private static List<Texture> allOptions = new ArrayList<Texture>();

	public static void add(Texture texture) {
		String textureId = texture.getId();
		if (textureById.containsKey(textureId)) {
			Log.d(TAG, "Texture already defined:"+textureId);
			return;
		}
		textureById.put(textureId, texture);
		
		// Duplicates never reach this point, so the list holds each visible id once.
		if (!texture.isHidden()) {
			allOptions.add(texture);
		}
	}

	public static void clear() {
		allOptions.clear();
		textureById.clear();
	}

	public static boolean isEmpty() {
		return allOptions.size() == 0;
	}

	public int size() {
		return allOptions.size();
	}

	public List<Texture> getAllTextures(Context context) {
		return allOptions;
	}
	
	public Texture getTexture(Context context, String id) {
		return textureById.get(id);
	}
	
	public Texture getRandomTexture() {
		// Needs at least one visible texture; an empty list gives index 0 and get throws.
		return allOptions.get((int)(Math.random()*allOptions.size()));
	}
	
	/**
	 * Returns null unless a subclass overrides it.
	 */
	public String getImagePath(Context context, String id) {
		return null;
	}
}
