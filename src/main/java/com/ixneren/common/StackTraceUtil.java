/*
 * Renders a throwable's stack trace, causes included, into a string exactly as printStackTrace
 * prints it.
 */
package com.ixneren.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	public static String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
