package com.alnotec.hebrew.common;

/**
 * Writes numbers in Hebrew letters (gematria), as used for days, years and pages.
 */
public class HebrewNumeral {

	private static final int[] VALUES = { 400, 300, 200, 100, 90, 80, 70, 60, 50, 40, 30, 20, 10, 9, 8, 7, 6, 5, 4, 3,
			2, 1 };
	private static final String LETTERS = "\u05ea\u05e9\u05e8\u05e7\u05e6\u05e4\u05e2\u05e1\u05e0\u05de\u05dc\u05db\u05d9\u05d8\u05d7\u05d6\u05d5\u05d4\u05d3\u05d2\u05d1\u05d0";

	/**
	 * @param n a positive number; the thousands are dropped (5785 gives tav-shin-peh-heh)
	 */
	public static String stringValue(int n) {
		n %= 1000;
		StringBuilder res = new StringBuilder();
		for (int i = 0; i < VALUES.length && n > 0; i++) {
			// 15 and 16 are written 9+6 and 9+7, not as parts of God's name
			if (n == 15 || n == 16) {
				res.append(LETTERS.charAt(13)).append(LETTERS.charAt(n == 15 ? 16 : 15));
				break;
			}
			while (n >= VALUES[i]) {
				res.append(LETTERS.charAt(i));
				n -= VALUES[i];
			}
		}
		if (res.length() == 1) {
			return res.append('\'').toString();
		}
		return res.length() == 0 ? "" : res.insert(res.length() - 1, '"').toString();
	}
}
