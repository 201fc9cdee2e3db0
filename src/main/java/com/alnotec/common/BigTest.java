/*
 * Declares an empty marker annotation with no members or retention.
 */
package com.alnotec.common;

public @interface BigTest {
}
