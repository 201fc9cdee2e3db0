/*
 * Static registry of sounds shared by all provider instances. add puts each new id into both an id
 * map and an ordered list, ignoring repeats, and clear empties both. Subclasses decide how a sound
 * id maps to a file path.
 */
package com.ixneren.common.android.collagemaker;

import android.content.Context;

import com.ixneren.common.android.Log;
import com.ixneren.common.android.media.model.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SoundProvider {
	private static final String TAG = SoundProvider.class.getSimpleName();
	private static Map<String, Sound> soundById = new HashMap<String, Sound>();
	private static List<Sound> allOptions = new ArrayList<Sound>();

	public static void add(Sound sound) {
		String soundId = sound.getId();
		if (soundById.containsKey(soundId)) {
			Log.d(TAG, "Sound already defined:"+soundId);
			return;
		}
		soundById.put(soundId, sound);
		allOptions.add(sound);
	}

	public static void clear() {
		allOptions.clear();
		soundById.clear();
	}

	public static boolean isEmpty() {
		return allOptions.size() == 0;
	}


	public int size() {
		return allOptions.size();
	}
	public abstract String getSoundPath(Context context, String soundId);

	/**
	 * Returns the shared list itself, so edits made by the caller reach the registry.
	 */
	public List<Sound> getAllSounds() {
		return allOptions;
	}

	public Sound getSound(String id) {
		return soundById.get(id);
	}

	/**
	 * The index follows registration order.
	 */
	public Sound getSound(int index) {
		return allOptions.get(index);
	}
}
