/*
 * Splits comma-separated payloads into fields and checks that ids contain no comma, CR or LF.
 */
package com.ixneren.common.net;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageParser {
	
	public static List<String> split(String str) {
		return split(str, Integer.MAX_VALUE);
	}
	
	/**
	 * Returns at most maxParts items, the last holding the unsplit rest, and keeps empty fields:
	 * "a,,b" gives ["a","","b"], "" gives [""], and with maxParts 2 "a,b,c" gives ["a","b,c"].
	 */
	public static List<String> split(String str, int maxParts) {
		List<String> result = new ArrayList<String>();
		int strLength = str.length();

		int startPos = 0;

		while (result.size() < maxParts -1) {
			int separatorPos = str.indexOf(',', startPos);
			if (separatorPos < 0) {
				break;
			}
			String part = str.substring(startPos, separatorPos);
			result.add(part);
			startPos = separatorPos + 1;
		}
		
		String part = str.substring(startPos, strLength);
		result.add(part);	
		return result;
	}
	
	
	public static boolean isValid(String str) {
		int pos = str.indexOf(',');
		if (pos >= 0) {
			return false;
		}
		
		pos = str.indexOf('\n');
		if (pos >= 0) {
			return false;
		}
		pos = str.indexOf('\r');
		if (pos >= 0) {
			return false;
		}
		
		return true;
	}
	
	
}
