package com.ixneren.common;

import java.io.Serializable;

/**
 * A general-purpose class used to store a pair of typed values.
 *
 * @param <U>
 *            type of the first value
 * @param <V>
 *            type of the second value
 */
public class Pair<U, V> implements Serializable {

	private U u;
	private V v;

	private Pair(@Nullable U u, @Nullable V v) {
		this.u = u;
		this.v = v;
	}

	public static <U, V> Pair<U, V> of(@Nullable U u, @Nullable V v) {
		return new Pair<U, V>(u, v);
	}

	public U getFirst() {
		return u;
	}

	public V getSecond() {
		return v;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((u == null) ? 0 : u.hashCode());
		result = prime * result + ((v == null) ? 0 : v.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Pair))
			return false;
		Pair other = (Pair) obj;
		if (u == null) {
			if (other.u != null)
				return false;
		} else if (!u.equals(other.u))
			return false;
		if (v == null) {
			if (other.v != null)
				return false;
		} else if (!v.equals(other.v))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String.format("Pair [u=%s, v=%s]", u, v);
	}
}
