package com.ixneren.common.android;

import android.content.Context;

import com.ixneren.common.FileUtil;
import com.ixneren.common.IoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AssetsFilePathResolver implements FilePathResolver {
	private static final String TAG="AssetsFilePathResolver";
	Context context;
	String temporaryFilesPath;
	String apkAssetsPath;
	
	/**
	 * @param apkAssetsPath the apk local assets path (relative to 'assets/') 
	 * @param temporaryFilesPath a full path to a temporary folder where the resolver can drop files 
	 */
	public AssetsFilePathResolver(Context context, String apkAssetsPath, String temporaryFilesPath) {
		this.context = context;
		this.apkAssetsPath = apkAssetsPath;
		this.temporaryFilesPath = temporaryFilesPath;
	}
	
	@Override
	public String getPath(String filename) {
		// Stays null if the asset cannot be opened or copied, so callers get null rather than a
		// path to a missing or partial file.
		String localFilePath = null;
		
		String filepath=FileUtil.appendPath(temporaryFilesPath, filename);
		
	    InputStream in=null;
	    
		try {
			in = this.context.getResources().getAssets().open(FileUtil.appendPath(apkAssetsPath, filename));
		    FileUtil.copyFile(in, new File(filepath));
		    localFilePath = filepath;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Copy IO error:" + e);
		} finally {
			// Runs on success and failure; in is still null when open() itself threw.
			IoUtil.quietClose(in);
		}

	    return localFilePath;
	}

}
