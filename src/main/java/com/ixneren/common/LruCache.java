package com.ixneren.common;

/**
 * A cache that holds at most a given number of entries, evicting the least recently used.
 */
public class LruCache<K, V> extends android.util.LruCache<K, V> {

	public LruCache(int maxEntries) {
		super(maxEntries);
	}
}
