/*
 * Static helpers over arrays: format an enum array, build a growable list from varargs, and run
 * linear membership checks.
 */
package com.ixneren.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArrayUtil {
	
	public static String toString(Enum<?>[] arr) {
		StringBuilder sb = new StringBuilder();
		sb.append("{ ");
		for (Enum<?> v : arr) {
			sb.append(v.name()).append(", ");
		}
		// Swaps the final ", " for " }"; e.g. enums A and B give "{ A, B }".
		sb.replace(sb.length() - 2, sb.length(), " }");
		return sb.toString();
	}
	
	public static <T> List<T> newArrayList(T ... items) {
		List<T> list = new ArrayList<T>(items.length);
		Collections.addAll(list, items);
		return list;
	}
	
	public static boolean containsIgnoreCase(String[] arr, String str) {
		for (String s : arr) {
			// str is the receiver, so null array entries simply don't match, while a null str
			// throws.
			if (str.equalsIgnoreCase(s)) return true;
		}
		return false;
	}
	
	public static <T> boolean contains(T[] arr, T item) {
		for (T i : arr) {
			if (i.equals(item)) return true;
		}
		return false;
	}

}
