package com.ixneren.common;

import java.util.ArrayList;
import java.util.List;

/**
 * CSV parser with support for escaping double quotes (\") and surrounding a field with quotes
 *
 */
public class CsvParser {

	private CsvParser(){}
	
	/**
	 * Parse a CSV line. Double quotes in fields must be escaped by preceding
	 * with a backslash. field can be surrounded by double quotes and then
	 * commas can also be added. no need to escape non-quotes chars except quotes.
	 */
	public static List<String> parseLine(String input) {
		
		List<String> result = new ArrayList<String>();
		
		StringBuilder currentValue = new StringBuilder();
		
		boolean inQuotes = false;
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			
			if (c == ',') {
				if (!inQuotes) {
					result.add(currentValue.toString());
					currentValue.setLength(0);
				} else {
					currentValue.append(c);
				}
			} else if (c == '\\') {
				// A backslash escapes only a following quote. Any other backslash, including one
				// at the very end, is kept literally.
				if (i < input.length() -1 && input.charAt(i+1) == '"') {
					currentValue.append('"');
					i++;
				} else {
					currentValue.append(c);
				}
			} else if (c == '"'){
				// A quote opens quoting only at the start of a field. The next unescaped quote
				// closes it, and text after that still joins the same field.
				if (inQuotes) {
					inQuotes = false;
				} else if (currentValue.length() == 0) {
					inQuotes = true;
				} else {
					currentValue.append(c);
				}
			} else {
				currentValue.append(c);
			}
		}

		// The last field is added after the loop, so "" yields one empty field and "a," yields "a"
		// and "".
		result.add(currentValue.toString());
		
		return result;
	}
	
	/**
	 * Build a CSV line. Escapes all double-quotes by adding \ before them
	 */
	public static String buildCsvLine(List<String> fields) {
		StringBuilder sb = new StringBuilder();
		
		for (String val : fields) {
			
			// null is written as an empty field, which parseLine reads back as "".
			if (val != null) {

				StringBuilder newValue;
				if (val.indexOf("\"") == -1) {
					newValue = new StringBuilder(val);
				} else {
					newValue  = new StringBuilder();
					for (int i = 0; i < val.length(); i++) {
						char c = val.charAt(i);
						if (c == '"') {
							newValue.append("\\\"");
						} else {
							newValue.append(c);
						}
					}
				}
					
				// Only commas cause surrounding quotes. Newlines are written as they are.
				if (newValue.indexOf(",") != -1) {
					newValue.insert(0, '"');
					newValue.append('"');
				}
					
				sb.append(newValue);
			}
			sb.append(',');
		}

		// Removes the trailing comma. fields must not be empty, since there would be no character
		// to delete.
		sb.deleteCharAt(sb.length() - 1);

		return sb.toString();
	}

}
