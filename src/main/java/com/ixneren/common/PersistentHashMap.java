/*
 * Keeps a map in memory and persists it to the given file as one Java-serialized HashMap. load
 * replaces the in-memory map with the file's contents and save writes the whole map back, while
 * the other accessors touch only memory. Puts made before a successful load are discarded by it.
 */
package com.ixneren.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class PersistentHashMap<K, V> {

	private Map<K, V> database;
	private String databaseFile;
	private AtomicBoolean isLoaded;

	private static final String TAG = "PersistentHashMap";

	public PersistentHashMap(String databaseFile) {
		this.database = new HashMap<K, V>();
		this.databaseFile = databaseFile;
		this.isLoaded = new AtomicBoolean(false);
	}

	public boolean isLoaded() {
		return isLoaded.get();
	}

	public synchronized boolean exists() {
		return databaseFile != null && new File(databaseFile).exists();
	}

	/**
	 * Any failure, including a missing file, deletes the file through FileUtil and returns false,
	 * leaving the previous map and isLoaded unchanged.
	 */
	public synchronized boolean load() {
		try {
			FileInputStream fis = new FileInputStream(databaseFile);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				this.database = (HashMap<K, V>) ois.readObject();
				ois.close();
			} finally {
				fis.close();
			}
			isLoaded.set(true);
		} catch (Throwable e) {
			FileUtil.deleteFile(databaseFile);
			return false;
		}

		return true;
	}

	/**
	 * Every key and value must be Serializable or writeObject throws.
	 */
	public synchronized void save() throws IOException {
		FileOutputStream fos = new FileOutputStream(databaseFile);
		try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.database);
			oos.close();
		} finally {
			fos.close();
		}
	}

	/**
	 * Returns the map's live key view, so using it after this call returns is outside the lock.
	 */
	public synchronized Set<K> keySet() {
		return this.database.keySet();
	}

	public synchronized void put(K key, V value) {
		this.database.put(key, value);
	}

	public synchronized boolean containsKey(K key) {
		return this.database.containsKey(key);
	}

	public synchronized V getValue(K key) {
		return this.database.get(key);

	}

	public synchronized V remove(K key) {
		return this.database.remove(key);
	}
}
