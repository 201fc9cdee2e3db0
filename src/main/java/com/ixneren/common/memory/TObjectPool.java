package com.ixneren.common.memory;

/**
 * An object pool that handles only a single type, to avoid the need to cast
 * results to a particular type.
 */
public abstract class TObjectPool<T extends Object> extends ObjectPool {
	
	public TObjectPool() {
		super();
	}

	public TObjectPool(int initialSize) {
		super(initialSize);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public T allocate() {
		// The cast is unchecked. A wrong element type fails only where the caller uses the result.
		return (T) super.allocate();
	}
}
