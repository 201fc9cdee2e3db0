/*
 * Static helpers that build a mobile Wikipedia article URL for a locale, and join a calendar's
 * omer count with its Rosh Hodesh text.
 */
package com.alnotec.common;

import com.alnotec.hebrew.calendar.HebrewCalendar;

import java.util.Locale;

public class Util {
	public static final String HE_IL = "he_il";
	private static final String HE_URL_BASE = "http://he.m.wikipedia.org/wiki/";
	private static final String EN_URL_BASE = "http://en.m.wikipedia.org/wiki/";

	public static String getWikipediaUrl(String en, Locale locale) {
		StringBuilder builder = new StringBuilder();
		// Locale normalizes the Hebrew language code ("he"/"iw"), so compare against a Hebrew locale's code
		if (locale.getLanguage().equals(HE_IL) || locale.getLanguage().equals(new Locale("he").getLanguage())) {
			builder.append(HE_URL_BASE);
		} else {
			builder.append(EN_URL_BASE);
		}
		// Spaces become underscores and nothing else is escaped, so "Rosh Hashanah" becomes the
		// path segment Rosh_Hashanah.
		en = en.replace(' ', '_');
		builder.append(en);
		return builder.toString();
	}

	public static String getExtraString(HebrewCalendar hebrewCalendar) {
		StringBuilder extra = new StringBuilder(hebrewCalendar.getOmerCountString());
		String roshHodesh = hebrewCalendar.getRoshHodeshString();
		// The Rosh Hodesh text and its separating space are added only when that text is
		// non-empty, so the result never ends with a stray space.
		if (!roshHodesh.equals("")) {
			extra.append(" ").append(roshHodesh);
		}
		return extra.toString();
	}
}
