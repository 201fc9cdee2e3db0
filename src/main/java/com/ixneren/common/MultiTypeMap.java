/*
 * Stores values of several types in one String-to-String HashMap. Scalars are written with
 * String.valueOf and read back with the matching parse method, and arrays go through a shared Gson
 * instance as JSON. All typed methods share one key space, so a key written as one type is parsed
 * as whatever type the reader asks for.
 */
package com.ixneren.common;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Can be used for storing multiple types in one map. Values are stored as strings, arrays in JSON format.
 * 
 */
public class MultiTypeMap extends HashMap<String, String> {

	/**
	 * Shared by every instance and used only by the array methods.
	 */
	private static Gson gson = new Gson();

	public void putString(String key, String value) {
		super.put(key, value);
	}

	public String getString(String key) {
		return (String) super.get(key);
	}

	public void putInt(String key, int value) {
		super.put(key, String.valueOf(value));
	}

	/**
	 * An absent key gives the default, but a stored value that is not a decimal int, such as one
	 * from putString(key, "x"), makes parseInt throw NumberFormatException.
	 */
	public int getInt(String key, int defaultValue) {
		String val = (String) super.get(key);
		return val == null ? defaultValue : Integer.parseInt((String) val);
	}

	public void putLong(String key, long value) {
		super.put(key, String.valueOf(value));
	}

	public long getLong(String key, long defaultValue) {
		String val = (String) super.get(key);
		return val == null ? defaultValue : Long.parseLong((String) val);
	}

	public void putDouble(String key, double value) {
		super.put(key, String.valueOf(value));
	}

	public double getDouble(String key, double defaultValue) {
		String val = (String) super.get(key);
		return val == null ? defaultValue : Double.parseDouble((String) val);
	}

	public void putFloat(String key, float value) {
		super.put(key, String.valueOf(value));
	}

	public float getFloat(String key, float defaultValue) {
		String val = (String) super.get(key);
		return val == null ? defaultValue : Float.parseFloat((String) val);
	}

	public void putStringArray(String key, String[] value) {
		super.put(key, gson.toJson(value));
	}

	/**
	 * Unlike the scalar getters, the array getters return null for an absent key rather than a
	 * default.
	 */
	public String[] getStringArray(String key) {
		String value = (String) super.get(key);
		return value == null ? null : (String[]) gson.fromJson(value, String[].class);
	}

	public void putIntArray(String key, int[] value) {
		super.put(key, gson.toJson(value));
	}

	public int[] getIntArray(String key) {
		String value = (String) super.get(key);
		return value == null ? null : (int[]) gson.fromJson(value, int[].class);
	}

	public void putFloatArray(String key, float[] value) {
		super.put(key, gson.toJson(value));
	}

	public float[] getFloatArray(String key) {
		String value = (String) super.get(key);
		return value == null ? null : (float[]) gson.fromJson(value, float[].class);
	}

	public void putBoolean(String key, boolean value) {
		super.put(key, String.valueOf(value));
	}

	/**
	 * parseBoolean is true only for "true" in any letter case, so any other stored text reads as
	 * false, not as the default.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		String value = (String) super.get(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
