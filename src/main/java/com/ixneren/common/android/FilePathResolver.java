/*
 * Implementations turn a relative path into a path string.
 */
package com.ixneren.common.android;

public interface FilePathResolver {
	public String getPath(String relativePath);
}
