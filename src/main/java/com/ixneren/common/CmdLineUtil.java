/*
 * Console helpers that print a line, read one line from standard input, and delete a directory
 * only after the user confirms.
 */
package com.ixneren.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CmdLineUtil {

	public static boolean interactiveDeleteDirectory(String dirPath) throws IOException {
		println("About to delete " + dirPath + " are you sure? (yes/No)");
		String response = getUserResponse();
		// Only an exact lowercase "yes" confirms; "Yes", empty input or end of input (null) all
		// decline.
		if ("yes".equals(response)) {
			println("Deleting: " + dirPath);
			FileUtil.deleteDirectory(dirPath);
			return true;
		}
		return false;
	}

	public static void println(String line) {
		System.out.println(line);
	}

	public static String getUserResponse() throws IOException {
		String line = null;
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		line = br.readLine();
		return line;
	}

}
