/*
 * Holds two values, either of which may be null, and compares pairs by value in both slots.
 * Callers must build pairs through the static factory, and no setters are exposed.
 */
package com.alnotec.common;

public class Pair<U, V> {
    private U u;
    private V v;

    /**
     * Private, so every instance comes from the static factory below.
     */
    private Pair(@Nullable U u, @Nullable V v) {
        this.u = u;
        this.v = v;
    }

    public static <U, V> Pair<U, V> of(@Nullable U u, @Nullable V v) {
        return new Pair<>(u, v);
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
        // A null slot counts as 0, so Pair.of(null, null) hashes to 31 * (31 * 1 + 0) + 0 = 961.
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
        // The check ignores type arguments, so two pairs with equal contents are equal whatever
        // generic types they were declared with.
        if (!(obj instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) obj;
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
}
