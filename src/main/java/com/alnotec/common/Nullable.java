/*
 * An empty marker annotation; Pair puts it on parameters that may be null.
 */
package com.alnotec.common;

public @interface Nullable {
}
