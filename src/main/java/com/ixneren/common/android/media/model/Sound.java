package com.ixneren.common.android.media.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Represents a sound file as used in {@link Slideshow}
 * 
 */
public class Sound {

	/**
	 * Always 2 for new objects, including those built by the no-argument constructor. It is
	 * reported by getClassVersion() and toString().
	 */
	private int classVersion = 2;
	private String id;
	private String title;
	private AssetUri uri;
	private int duration;
	/**
	 * Starts empty, so beats is non-null even when the constructor gets a null array.
	 */
	private List<Integer> beats = new ArrayList<Integer>();
	private boolean isImported = false;
	/**
	 * Stays null when no composing tracks are given.
	 */
	private List<String> composingTrackIds;
	
	public Sound() {
	}
	
	
	/**
	 * Creates a new {@link Sound} object.
	 * 
	 * @param id A technical ID to identify this sound. For a local sound, this could be the name of the local file. 
	 *			For sound from a server, this should be a unique identifier used by the server.
	 * @param title The display title of the sound
	 * @param uri The URI of the sound
	 * @param durationMillis Duration of the sound, in milliseconds.
	 * @param beats An array with times of beats from the beginning of the song (in milliseconds)
	 * @param isImported these are not included when movie is shared
	 * @param composingTrackIds extra sounds that aren't a beat. 
	 */
	public Sound(String id, String title, AssetUri uri, int durationMillis, int[] beats, boolean isImported, String[] composingTrackIds) {
		this.id = id;
		this.title = title;
		this.uri = uri;
		this.duration = durationMillis;
		// The ints are copied into a new list, so later changes to the caller's array are not seen
		// here.
		if (beats != null) {
			this.beats = new ArrayList<Integer>(beats.length);
			int length = beats.length;
			for (int i  = 0; i < length; i++) {
				this.beats.add(beats[i]);
			}

		}
		this.isImported = isImported;
		
		if (composingTrackIds != null) {
			// Wrapped in a new ArrayList because Arrays.asList has a fixed size and writes through
			// to the array.
			this.composingTrackIds = new ArrayList<String>(Arrays.asList(composingTrackIds));
		}
	}
	
	/**
	 * Creates a new {@link Sound} object.
	 * 
	 * @param id A technical ID to identify this sound. For a local sound, this could be the name of the local file. 
	 *			For sound from a server, this should be a unique identifier used by the server.
	 * @param title The display title of the sound
	 * @param uri The URI of the sound
	 * @param durationMillis Duration of the sound, in milliseconds.
	 * @param beats An array with times of beats from the beginning of the song (in milliseconds)
	 * @param isImported these are not included when movie is shared
	 */
	public Sound(String id, String title, AssetUri uri, int durationMillis, int[] beats,  boolean isImported) {
		// Passing null leaves composingTrackIds null.
		this(id, title, uri, durationMillis, beats, isImported, null);
	}
	
	/**
	 * @return The sound ID.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * @return the sound display title
	 */
	public String getTitle() {
		return title;
	}
	
	/**
	 * @return the sound URI
	 */
	public AssetUri getUri() {
		return uri;
	}
	
	/**
	 * @return sound duration, in milliseconds
	 */
	public int getDuration() {
		return duration;
	}
	
	/**
	 * @return an array with times of beats from the beginning of the song (in milliseconds)
	 */
	public List<Integer> getBeats() {
		// Returns the live list, so callers can change this sound's beats.
		return beats;
	}
	
	/**
	 * @return whether this sound was imported by the user. These are not included when movie is shared 
	 */
	public boolean isImported() {
		return isImported;
	}
	
	public int getClassVersion() {
		return classVersion;
	}
	
	/**
	 * @return The extra soundtrack IDs.
	 */
	public List<String> getComposingTrackIds() {
		return composingTrackIds;
	}
	
	@Override
	public String toString() {
		String toString = String.format("Sound [classVersion=%s, id=%s, title=%s, uri=%s, durationMillis=%s, beats=%s, isImported=%s]", classVersion, id, title, uri, duration, beats, isImported);
		// Each extra track id is followed by a space, so the string ends with a trailing space.
		if (composingTrackIds != null) {
			toString += "\n Extra tracks: ";
			for (String t : composingTrackIds) {
				toString += t + " ";
			}
		}
		return toString;
	}

}
