package com.ixneren.common.android.media.model;

import android.content.Context;

import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.Log;

/**
 * A URI for an asset: drawable, raw resource or external path
 */
public class AssetUri {
	private static final String PREFIX_EXTERNAL = "external://";	
	private static final String PREFIX_RESOUCE_DRAWABLE = "drawable://";
	private static final String PREFIX_DEPRECATED = "res://";
	private static final String PREFIX_RESOUCE_RAW  = "raw://";

	private String uri;
	
	// cached result of getResourceId(), not serialized
	private transient int cachedResourceId;

	private AssetUri() {
	}

	private AssetUri(String uri) {
		this.uri = uri;
	}
	
	public static AssetUri fromDrawable(String name) {
		return new AssetUri(PREFIX_RESOUCE_DRAWABLE + name);
	}
	
	public static AssetUri fromRaw(String name) {
		return new AssetUri(PREFIX_RESOUCE_RAW + name);
	}
	
	public static AssetUri fromExternal(String name) {
		return new AssetUri(PREFIX_EXTERNAL + name);
	}	
	
	public static AssetUri fromString(String uri) {
		return new AssetUri(uri);
	}
	
	public boolean isFromResources() {
		return uri.startsWith(PREFIX_RESOUCE_DRAWABLE) || uri.startsWith(PREFIX_RESOUCE_RAW) || uri.startsWith(PREFIX_DEPRECATED);
	}
	
	public boolean isExternal() {
		return uri.startsWith(PREFIX_EXTERNAL);
	}	
	
	public int getResourceId(Context context) {
		// Zero doubles as "not yet resolved", so a lookup that finds no resource (getIdentifier
		// returns 0) is retried on every call.
		if (cachedResourceId!=0) return cachedResourceId;
		if (!isFromResources()) return 0;
		

		String resourcePath;
		if (uri.startsWith(PREFIX_RESOUCE_DRAWABLE) || uri.startsWith(PREFIX_DEPRECATED)) {
			resourcePath = "drawable";
		} else {
			resourcePath="raw";
		}
		
		cachedResourceId = context.getResources().getIdentifier(getName(), resourcePath, AndroidUtil.getApplicationPackageName(context));
		
		return cachedResourceId;
	}
	
	public String getName() {
		return uri.substring(uri.indexOf("://")+3);
	}
	
	public static AssetUri fromAssetUriString(String uri) {
		// Unlike fromString, this path first checks for a "://" separator and builds the instance
		// through the no-argument constructor.
		Log.debugAssert(uri.contains("://"), "Not a legal uri representation: " + uri);
		
		AssetUri assetUri = new AssetUri();
		assetUri.uri = uri; 
		return assetUri;
	}
	
	@Override
	public String toString() {
		return uri;
	}
}
