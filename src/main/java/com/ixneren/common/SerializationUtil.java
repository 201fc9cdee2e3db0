/*
 * Turns delimited text into a set, a string map or a map of string lists. parseStringListMap
 * builds on parseStringMap, and every parser goes through split, which trims each part and drops
 * blank ones.
 */
package com.ixneren.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads simple collections from text: entries separated by ';', a key from its value by
 * ':', and list items by ','. An empty string gives an empty collection.
 */
public class SerializationUtil {

	private static final String ENTRY_SEPARATOR = ";";
	private static final String KEY_SEPARATOR = ":";
	private static final String ITEM_SEPARATOR = ",";

	public static Set<String> parseSet(String s) {
		Set<String> res = new HashSet<String>();
		for (String entry : split(s, ENTRY_SEPARATOR)) {
			res.add(entry);
		}
		return res;
	}

	public static Map<String, String> parseStringMap(String s) {
		Map<String, String> res = new HashMap<String, String>();
		for (String entry : split(s, ENTRY_SEPARATOR)) {
			// Only the first ':' separates the key from the value, so "a:b:c" gives key "a" and
			// value "b:c". A repeated key keeps its last value, and an entry without ':' throws.
			int pos = entry.indexOf(KEY_SEPARATOR);
			if (pos < 0) {
				throw new IllegalArgumentException("No value for " + entry);
			}
			res.put(entry.substring(0, pos).trim(), entry.substring(pos + 1).trim());
		}
		return res;
	}

	public static Map<String, List<String>> parseStringListMap(String s) {
		Map<String, List<String>> res = new HashMap<String, List<String>>();
		// For "k: x, y; e:" this gives k -> [x, y] and e -> [], since an empty value splits into
		// no items.
		for (Map.Entry<String, String> entry : parseStringMap(s).entrySet()) {
			res.put(entry.getKey(), new ArrayList<String>(split(entry.getValue(), ITEM_SEPARATOR)));
		}
		return res;
	}

	private static List<String> split(String s, String separator) {
		List<String> res = new ArrayList<String>();
		// String.split takes a regular expression, and ';', ':' and ',' have no special meaning
		// there. Blank parts are dropped, so ";;a;" gives just [a].
		for (String part : s.split(separator)) {
			if (!part.trim().isEmpty()) {
				res.add(part.trim());
			}
		}
		return res;
	}
}
