/*
 * Caches streams as files in a directory under the app's external cache, spread over ten shard
 * subdirectories chosen from the key's hash. Each key maps to one fixed path, so writing, reading,
 * checking and removing all recompute the same shard and file name, and writing a key again
 * overwrites its file. removeOldFiles sweeps every shard and deletes files whose modification time
 * is older than the given age.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/*
 * A simple disk cache, based on file paths obtained from keys.
 * Removal of old files is supported, based on file modification time.
 * 
 */
public class DiskCache {
	private static final String TAG = "DiskCache";
	private static final int NUM_SHARDS = 10;
	
	private String baseDir;
		
	public DiskCache(Context c, String dirName) throws IOException {
		File externalDir = c.getExternalCacheDir();
		
		// Without external storage no instance is created, and callers must handle the
		// IOException.
		if (externalDir == null) {
			throw new IOException("No external storage available.");
		}
		
		baseDir = externalDir.getAbsolutePath() + '/' + dirName + '/';
	}
		
	public boolean writeStreamToCache(InputStream inStream, String key) {
		String localFile = null;
		// The shard directory must exist before writing; mkdirs does nothing if it already exists.
		createSubDirectory(key);
		localFile = getLocalPath(key);
		
		try{
			FileUtil.writeToFile(localFile, inStream);					
		}
		catch(IOException e){			
			// A failed write deletes the partial file so that contains does not report the key as
			// cached.
			File f = new File(localFile);
			f.delete();
			return false;
		}
		
		return true;
	}


	public String getLocalFileName(String key){
		return getLocalPath(key);
	}
	
	/**
	 * Note: be sure to close the input stream when done, as this is a standard file-based input stream underneath. 
	 * @throws FileNotFoundException if file does not exist in disk-cache
	 */
	public InputStream getInputStream(String key) throws FileNotFoundException{
		String localFileName = getLocalFileName(key);
		FileInputStream localFileStream;
		localFileStream = new FileInputStream(localFileName);
		
		return localFileStream;
	}
	
	public boolean contains(String key) {
		String localFile = getLocalPath(key);
		
		return new File(localFile).exists();
	}
	
	public void remove(String key) {
		String localFile = getLocalPath(key);
		new File(localFile).delete();
	}
	
	private String getLocalPath(String key) {
		// The file name is an underscore followed by the hex form of a 64-bit hash of the key.
		return getLocalDir(key) + "/_" + Long.toHexString(StringUtil.longHashCode(key));
	}
	
	private String getLocalDir(String key) {
		// The remainder lies in -9..9, so Math.abs gives a shard of 0..9; a hashCode of -23 gives
		// -3 and shard _3.
		return getShardDirectoryPath(Math.abs(key.hashCode() % NUM_SHARDS));
	}
		
	private void createSubDirectory(String key){
		new File(getLocalDir(key)).mkdirs();
	}
	
	private String getShardDirectoryPath(int idx) {
		return baseDir + "_" + idx;
	}
	
	public void removeOldFiles(long timeThresholdMs) {
		for (int i = 0; i < NUM_SHARDS; i++) {
			removeOldFiles(new File(getShardDirectoryPath(i)), timeThresholdMs);
		}
	}
	
	private static void removeOldFiles(File dir, long thresholdMs) {
		// not thread safe!
		if (!dir.exists() || !dir.isDirectory() || dir.list() == null) {
			return;
		} 
		
		// Example: with a thresholdMs of 3600000, files last modified more than an hour ago are
		// deleted; directories are descended into but kept.
		long thresholdTime = System.currentTimeMillis() - thresholdMs;
		
		for (String s: dir.list()) {
			File f = new File(dir, s);
			
			if (f.isDirectory()) {
				removeOldFiles(f, thresholdMs);
			} else if (f.lastModified() < thresholdTime) {
				f.delete();
			}
		}
	}
}
