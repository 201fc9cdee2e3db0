package com.ixneren.common.android;

import com.ixneren.common.FileUtil;

/**
 * A FilePathResolver that stores files inside a directory.
 *
 */
public class DirectoryFilePathResolver implements FilePathResolver{
	String path;
	
	public DirectoryFilePathResolver(String path) {
		this.path = path;
	}
	
	@Override
	public String getPath(String url) {
		// The url is joined under the directory as given, without hashing.
		return FileUtil.appendPath(path, url);
	}
}
