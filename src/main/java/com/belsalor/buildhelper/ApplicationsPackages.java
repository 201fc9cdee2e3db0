/*
 * Constants for other apps' package ids and demo video addresses, read statically; being abstract
 * with a private constructor, the class is never instantiated.
 */
package com.belsalor.buildhelper;

/**
 * Packages that we link to
 *
 */
public abstract class ApplicationsPackages {

	public static final String PICK_NUMBER_MARKET_PKG = "com.belsalor.picknumber.app";
	public static final String MIND_READER_MARKET_PKG = "com.belsalor.predicted.app";
	public static final String COIN_IN_PHONE_MARKET_PKG = "com.belsalor.coininphone.app";
	/**
	 * Unlike the other package ids here, this one has no ".app" ending.
	 */
	public static final String HOUDINI_MARKET_PKG = "com.belsalor.houdini";
	public static final String BALLOON_POP_MARKET_PKG = "com.belsalor.balloonpop.app";
	
	/**
	 * Only four of the five apps have a demo video; the pick-number app has none.
	 */
	public static final String MIND_READER_DEMO_VIDEO_URL = "http://www.youtube.com/watch?v=G1swc2huHjY";
	public static final String COIN_IN_PHONE_DEMO_VIDEO_URL = "http://www.youtube.com/watch?v=mhz4jAPTPwQ";
	public static final String HOUDINI_DEMO_VIDEO_URL = "http://www.youtube.com/watch?v=27UwctiUeDE";
	public static final String BALLOON_POP_DEMO_VIDEO_URL = "http://www.youtube.com/watch?v=XbD-E49WRGo";
	
	private ApplicationsPackages(){}
	
}
