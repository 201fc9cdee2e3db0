/*
 * Marker annotation with no elements and default CLASS retention.
 */
package com.ixneren.common;

public @interface VisibleForTesting {

}
