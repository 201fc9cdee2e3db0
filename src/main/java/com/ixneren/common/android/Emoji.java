/*
 * Holds Unicode code points for several emoji, and getString turns a code point into a String.
 */
package com.ixneren.common.android;

public class Emoji {
	
	/**
	 * Character.toChars returns a surrogate pair for code points above 0xFFFF, which covers every
	 * constant here.
	 */
	public static String getString(int codePoint){
		return new String(Character.toChars(codePoint));
	}
	
	public static final int PARTY = 0x1F389;
	
	public static final int PRESENT = 0x1F381;
	
	public static final int CLAPPER_BOARD = 0x1F3AC;
	
	public static final int THUMBS_UP = 0x1F44D;
	
	public static final int CONFETTI_BALL = 0x1F38A;

}
