package com.ixneren.common.memory;

import java.util.ArrayList;

/**
 * Reuses objects: allocate() takes a released object, or creates one when none is free.
 */
public abstract class ObjectPool {

	private final ArrayList<Object> free;

	public ObjectPool() {
		this(0);
	}

	public ObjectPool(int initialSize) {
		free = new ArrayList<Object>(initialSize);
		for (int i = 0; i < initialSize; i++) {
			free.add(create());
		}
	}

	/** Creates a new object for the pool. */
	protected abstract Object create();

	public Object allocate() {
		return free.isEmpty() ? create() : free.remove(free.size() - 1);
	}

	/** Returns an object to the pool for reuse. */
	public void release(Object o) {
		free.add(o);
	}
}
