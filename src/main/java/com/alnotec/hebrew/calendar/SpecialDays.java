/*
 * Maps Hebrew calendar dates to numeric special-day ids, then turns those ids into display names,
 * reference URLs, Yom Tov checks and forecasts, with separate Omer and Rosh Chodesh labels.
 * getSpecialDay is the core: it looks up a (day, month) pair in a fixed table and adjusts for
 * weekdays and month length around fasts, Purim and Hanukkah. The other id-based methods call it
 * and then read the two id-to-name maps or the two sorted Yom Tov arrays. All tables are static,
 * filled once in static initializers and only read afterwards. A branch picks the Hebrew strings
 * only when the locale's language string matches HE_LOCALE.
 */
package com.alnotec.hebrew.calendar;

import android.util.Log;

import com.alnotec.common.Pair;
import com.alnotec.common.Util;
import com.alnotec.hebrew.calendar.HebrewCalendar.Field;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Calculates Jewish special days (holidays, eves, fasts etc.) for Hebrew calendar dates.
 */
class SpecialDays {
	private static final String TAG="SpecialDays";
	/**
	 * Compared with Locale.getLanguage() in every locale branch; getSpecialDayForecastString and
	 * stringValue ignore case, while getOmerCountString, getRoshHodeshString and getSpecialDayUrl
	 * compare exactly.
	 */
	static private final String HE_LOCALE="he_il";
	
	/**
	 * Special-day ids, used as keys of hNames and eNames and as members of yomTovs and
	 * golaYomTovs. getSpecialDay also returns 20, 21, 22 and 25 as bare literals, so changing
	 * these values means updating those returns too.
	 */
	private static final int RoshHashana1 = 0;
	private static final int RoshHashana2 = 1;
	private static final int FastOfGedalia = 3;
	private static final int EveYomKippur = 4;
	private static final int YomKippur = 5;	
	private static final int SukkotEve = 6;
	private static final int Sukkot1 = 7;
	private static final int CholHamoadSukkot2 = 8;	
	private static final int CholHamoadSukkot3 = 9;
	private static final int CholHamoadSukkot4 = 10;
	private static final int CholHamoadSukkot5 = 11;
	private static final int CholHamoadSukkotHoshahnaRaba = 12;
	private static final int SimchatTora = 13;
	private static final int SukkotDay8 = 48;
	private static final int IsruChag = 14;
	private static final int Hannukah1 = 15;
	private static final int Hannukah2 = 16;
	private static final int Hannukah3 = 17;
	private static final int Hannukah4 = 18;
	private static final int Hannukah5 = 19;
	private static final int Hannukah6 = 20;
	private static final int Hannukah7AndEvePesach = 21;
	private static final int Hannuka8AndPesach = 22;
	private static final int FastOfTevet = 23;
	private static final int TuBshvat = 24;
	private static final int FastOfEster = 25;
	private static final int Purim = 26;
	private static final int ShushanPurim = 27;
	private static final int PesachEve = 28;
	private static final int PesachDay1 = 29;
	private static final int CholHamoadPesach2 = 30;
	private static final int CholHamoadPesach3 = 31;
	private static final int CholHamoadPesach4 = 32;
	private static final int CholHamoadPesach5 = 33;
	private static final int CholHamoadPesach6 = 34;
	private static final int PesachDay7 = 35;
	private static final int IsruChagPesach = 37;
	private static final int PesachSheni = 38;
	private static final int LagBaOmer = 39;
	private static final int ShavuotEve = 40;
	private static final int Shavuot = 41;
	private static final int IsruChagShavuot = 42;
	private static final int FastOfTammuz = 43;
	private static final int FastOfAv = 44;	
	private static final int RoshHashanaEve = 45;
	private static final int TripleChagPurim = 46;
	private static final int HannukahErevEzraAndNehemia = 47;
	
	/**
	 * Returned by getSpecialDay for ordinary dates; it is in neither Yom Tov array, and
	 * getSpecialDayForecast keeps stepping while it sees it.
	 */
	static final int NO_SPECIAL_DAY = 99;
	
	/**
	 * Keys are (day of month, month) pairs and values are ids. Month numbering follows the table:
	 * Pesach falls in month 1, Rosh Hashana in month 7, Adar in 12 and a second Adar in 13. Each
	 * lookup builds a new Pair, so entries are found only if Pair compares by content.
	 */
	private static Map<Pair<Integer,Integer>,Integer> canonicalSpecialDays = new HashMap<Pair<Integer,Integer>, Integer>();

	static {
		
		canonicalSpecialDays.put(Pair.of(1,7),RoshHashana1);
		canonicalSpecialDays.put(Pair.of(2,7),RoshHashana2);
		canonicalSpecialDays.put(Pair.of(3,7),FastOfGedalia);
		canonicalSpecialDays.put(Pair.of(9,7),EveYomKippur);
		canonicalSpecialDays.put(Pair.of(10,7),YomKippur);
		canonicalSpecialDays.put(Pair.of(14,7),SukkotEve);
		canonicalSpecialDays.put(Pair.of(15,7),Sukkot1);
		canonicalSpecialDays.put(Pair.of(16,7),CholHamoadSukkot2);
		canonicalSpecialDays.put(Pair.of(17,7),CholHamoadSukkot3);
		canonicalSpecialDays.put(Pair.of(18,7),CholHamoadSukkot4);
		canonicalSpecialDays.put(Pair.of(19,7),CholHamoadSukkot5);
		canonicalSpecialDays.put(Pair.of(20,7),CholHamoadSukkotHoshahnaRaba);
		canonicalSpecialDays.put(Pair.of(21,7),SimchatTora);
		canonicalSpecialDays.put(Pair.of(22,7),SukkotDay8);
		canonicalSpecialDays.put(Pair.of(23,7),IsruChag);
		canonicalSpecialDays.put(Pair.of(24,9),HannukahErevEzraAndNehemia);
		canonicalSpecialDays.put(Pair.of(25,9),Hannukah1);
		canonicalSpecialDays.put(Pair.of(26,9),Hannukah2);
		canonicalSpecialDays.put(Pair.of(27,9),Hannukah3);
		canonicalSpecialDays.put(Pair.of(28,9),Hannukah4);
		canonicalSpecialDays.put(Pair.of(29,9),Hannukah5);
		canonicalSpecialDays.put(Pair.of(30,9),Hannukah6);
		// These two entries hold the last Hanukkah ids for a 30-day month 9; when month 9 has 29
		// days, getSpecialDay returns other ids for days 1 to 3 of month 10 before this table is
		// read.
		canonicalSpecialDays.put(Pair.of(1,10),Hannukah7AndEvePesach);
		canonicalSpecialDays.put(Pair.of(2,10),Hannuka8AndPesach);
		canonicalSpecialDays.put(Pair.of(10,10),FastOfTevet);
		canonicalSpecialDays.put(Pair.of(15,11),TuBshvat);
		// Purim dates are listed under both month 12 and month 13; in a leap year getSpecialDay
		// returns NO_SPECIAL_DAY for month 12 before the final lookup, so only the month 13
		// entries take effect there.
		canonicalSpecialDays.put(Pair.of(13,12),FastOfEster);
		canonicalSpecialDays.put(Pair.of(14,12),Purim);
		canonicalSpecialDays.put(Pair.of(15,12),ShushanPurim);
		canonicalSpecialDays.put(Pair.of(13,13),FastOfEster);
		canonicalSpecialDays.put(Pair.of(14,13),Purim);
		canonicalSpecialDays.put(Pair.of(15,13),ShushanPurim);
		canonicalSpecialDays.put(Pair.of(14,1),PesachEve);
		canonicalSpecialDays.put(Pair.of(15,1),PesachDay1);
		canonicalSpecialDays.put(Pair.of(16,1),CholHamoadPesach2);
		canonicalSpecialDays.put(Pair.of(17,1),CholHamoadPesach3);
		canonicalSpecialDays.put(Pair.of(18,1),CholHamoadPesach4);
		canonicalSpecialDays.put(Pair.of(19,1),CholHamoadPesach5);
		canonicalSpecialDays.put(Pair.of(20,1),CholHamoadPesach6);
		canonicalSpecialDays.put(Pair.of(21,1),PesachDay7);
		canonicalSpecialDays.put(Pair.of(22,1),IsruChagPesach);
		canonicalSpecialDays.put(Pair.of(14,2),PesachSheni);
		canonicalSpecialDays.put(Pair.of(18,2),LagBaOmer);
		canonicalSpecialDays.put(Pair.of(5,3),ShavuotEve);
		canonicalSpecialDays.put(Pair.of(6,3),Shavuot);
		canonicalSpecialDays.put(Pair.of(7,3),IsruChagShavuot);
		canonicalSpecialDays.put(Pair.of(17,4),FastOfTammuz);
		canonicalSpecialDays.put(Pair.of(9,5),FastOfAv);
		canonicalSpecialDays.put(Pair.of(29, 6), RoshHashanaEve);
	}
	
	/**
	 * Id to a pair of display name (first) and the name handed on for the URL (second); a null
	 * second makes getSpecialDayUrl fall back to the display name. Every id getSpecialDay can
	 * return has a key here and in eNames, so the map lookups in stringValue and getSpecialDayUrl
	 * never yield null for those ids.
	 */
	private static Map<Integer,Pair<String,String>> hNames = new HashMap<Integer,Pair<String,String>>();
	static {
	
		hNames.put(NO_SPECIAL_DAY,Pair.of("יום חול",(String) null));
		hNames.put(RoshHashana1,Pair.of("היום הראשון של ראש השנה","ראש_השנה"));
		hNames.put(RoshHashana2,Pair.of("היום השני של ראש השנה","ראש_השנה"));
		hNames.put(FastOfGedalia,Pair.of("צום גדליה",(String) null));
		hNames.put(EveYomKippur,Pair.of("ערב יום כיפור","יום הכיפורים"));
		hNames.put(YomKippur,Pair.of("יום כיפור","יום הכיפורים"));
		hNames.put(SukkotEve,Pair.of("ערב חג הסוכות","סוכות"));
		hNames.put(Sukkot1,Pair.of("היום הראשון של חג הסוכות","סוכות"));
		hNames.put(CholHamoadSukkot2,Pair.of("חול המועד סוכות / בגולה: חג שני של גלויות","סוכות"));
		hNames.put(CholHamoadSukkot3,Pair.of("חול המועד סוכות","סוכות"));
		hNames.put(CholHamoadSukkot4,Pair.of("חול המועד סוכות","סוכות"));
		hNames.put(CholHamoadSukkot5,Pair.of("חול המועד סוכות","סוכות"));
		hNames.put(CholHamoadSukkotHoshahnaRaba,Pair.of("חול המועד סוכות","סוכות"));
		hNames.put(SimchatTora,Pair.of("חול המועד סוכות הושענא רבה וערב שמחת תורה","הושענא רבה"));
		hNames.put(SukkotDay8,Pair.of("שמיני עצרת ושמחת תורה","שמחת תורה"));
		hNames.put(IsruChag,Pair.of("אסרו חג / בגולה: יום טוב שני של גלויות","אסרו חג"));
		hNames.put(Hannukah1,Pair.of("ערב נר ב'","חנוכה"));
		hNames.put(Hannukah2,Pair.of("ערב נר ג'","חנוכה"));
		hNames.put(Hannukah3,Pair.of("ערב נר ד'","חנוכה"));
		hNames.put(Hannukah4,Pair.of("ערב נר ה'","חנוכה"));
		hNames.put(Hannukah5,Pair.of("ערב נר ו'","חנוכה"));
		hNames.put(Hannukah6,Pair.of("ערב נר ז'","חנוכה"));
		hNames.put(Hannukah7AndEvePesach,Pair.of("ערב נר ח'","חנוכה"));
		hNames.put(Hannuka8AndPesach,Pair.of("חנוכה נר ח'","חנוכה"));
		hNames.put(FastOfTevet,Pair.of("צום עשרה בטבת","עשרה בטבת"));
		hNames.put(TuBshvat,Pair.of("טו בשבט",(String) null));
		hNames.put(FastOfEster,Pair.of("תענית אסתר",(String) null));
		hNames.put(Purim,Pair.of("חג הפורים",(String) null));
		hNames.put(ShushanPurim,Pair.of("שושן פורים",(String) null));		
		hNames.put(PesachEve,Pair.of("ערב חג הפסח","פסח"));
		hNames.put(PesachDay1,Pair.of("היום הראשון של חג הפסח","פסח"));
		hNames.put(CholHamoadPesach2,Pair.of("חול המועד פסח / בגולה: יום טוב שני של גלויות","פסח"));
		hNames.put(CholHamoadPesach3,Pair.of("חול המועד פסח","פסח"));
		hNames.put(CholHamoadPesach4,Pair.of("חול המועד פסח","פסח"));
		hNames.put(CholHamoadPesach5,Pair.of("חול המועד פסח","פסח"));
		hNames.put(CholHamoadPesach6,Pair.of("ערב שביעי של פסח","פסח"));
		hNames.put(PesachDay7,Pair.of("שביעי של פסח","פסח"));
		hNames.put(IsruChagPesach,Pair.of("אסרו חג / בגולה: יום טוב שני של גלויות","אסרו חג"));
		hNames.put(PesachSheni,Pair.of("פסח שני",(String) null));
		hNames.put(LagBaOmer,Pair.of("לג בעומר",(String) null));
		hNames.put(ShavuotEve,Pair.of("ערב חג השבועות","שבועות"));
		hNames.put(Shavuot,Pair.of("חג השבועות","שבועות"));	
		hNames.put(IsruChagShavuot,Pair.of("אסרו חג / בגולה: יום טוב שני של גלויות","אסרו חג"));	
		hNames.put(FastOfTammuz,Pair.of("צום שבעה עשר בתמוז","שבעה עשר בתמוז"));
		hNames.put(FastOfAv,Pair.of("צום תשעה באב","תשעה באב"));
		hNames.put(RoshHashanaEve,Pair.of("ערב ראש השנה","ראש השנה"));
		hNames.put(TripleChagPurim,Pair.of("פורים משולש",(String) null));
		hNames.put(HannukahErevEzraAndNehemia,Pair.of("ערב חג החנוכה","חנוכה"));		
	}
	
	private static Map<Integer,Pair<String,String>> eNames = new HashMap<Integer,Pair<String,String>>();
	static {
	
		// The display name here is null, so stringValue and getSpecialDayString return null for an
		// ordinary date outside the Hebrew branch.
		eNames.put(NO_SPECIAL_DAY,Pair.of((String)null, (String)null));
		eNames.put(RoshHashana1,Pair.of("First day of Rosh Hashana","Rosh Hashanah"));
		eNames.put(RoshHashana2,Pair.of("Second day of Rosh Hashana","Rosh Hashanah"));
		eNames.put(FastOfGedalia,Pair.of("Fast of Gdalia","Fast of Gedalia"));
		eNames.put(EveYomKippur,Pair.of("Eve of Yom Kippur","Yom Kippur"));
		eNames.put(YomKippur,Pair.of("Yom Kippur",(String)null));
		eNames.put(SukkotEve,Pair.of("Eve of Sukkot","Sukkot"));
		eNames.put(Sukkot1,Pair.of("First day of Sukkot","Sukkot"));
		eNames.put(CholHamoadSukkot2,Pair.of("Chol Hamoed Sukkot/ Gola: Second Yom Tov","Sukkot"));
		eNames.put(CholHamoadSukkot3,Pair.of("Chol Hamoed Sukkot","Sukkot"));
		eNames.put(CholHamoadSukkot4,Pair.of("Chol Hamoed Sukkot","Sukkot"));
		eNames.put(CholHamoadSukkot5,Pair.of("Chol Hamoed Sukkot","Sukkot"));
		eNames.put(CholHamoadSukkotHoshahnaRaba,Pair.of("Chol Hamoed Sukkot","Sukkot"));
		eNames.put(SimchatTora,Pair.of("Chol Hamoed Sukkot / Hoshaana Raba / Eve of Simchat Tora","Hoshanah Rabbah"));
		eNames.put(SukkotDay8,Pair.of("Shmini Azeret / Simchat Tora","Simchat Torah"));
		eNames.put(IsruChag,Pair.of("Isru Hag / Gola: Second Yom Tov","Isru_chag"));
		eNames.put(Hannukah1,Pair.of("1st Hanukkah","Hanukkah"));
		eNames.put(Hannukah2,Pair.of("2nd Hanukkah","Hanukkah"));
		eNames.put(Hannukah3,Pair.of("3rd Hanukkah","Hanukkah"));
		eNames.put(Hannukah4,Pair.of("4th Hanukkah","Hanukkah"));
		eNames.put(Hannukah5,Pair.of("5th Hanukkah","Hanukkah"));
		eNames.put(Hannukah6,Pair.of("6th Hanukkah","Hanukkah"));
		eNames.put(Hannukah7AndEvePesach,Pair.of("7th Hanukkah","Hanukkah"));
		eNames.put(Hannuka8AndPesach,Pair.of("8th Hanukkah","Hanukkah"));
		eNames.put(FastOfTevet,Pair.of("Fast of Tevet","Tenth of Tevet"));
		eNames.put(TuBshvat,Pair.of("Tu B'Shevat",(String)null));
		eNames.put(FastOfEster,Pair.of("Fast of Esther",(String)null));
		eNames.put(Purim,Pair.of("Purim",(String)null));
		eNames.put(ShushanPurim,Pair.of("Shushan Purim",(String)null));		
		eNames.put(PesachEve,Pair.of("Eve of Pesach","Passover"));
		eNames.put(PesachDay1,Pair.of("Pesach","Passover"));
		eNames.put(CholHamoadPesach2,Pair.of("Chol Hamoed Passover / Gola: Second Yom Tov","Passover"));
		eNames.put(CholHamoadPesach3,Pair.of("Chol Hamoed Pesach","Passover"));
		eNames.put(CholHamoadPesach4,Pair.of("Chol Hamoed Pesach","Passover"));
		eNames.put(CholHamoadPesach5,Pair.of("Chol Hamoed Pesach","Passover"));
		eNames.put(CholHamoadPesach6,Pair.of("Erev 7th of Pesach","Passover"));
		eNames.put(PesachDay7,Pair.of("7th of Pesach","Passover"));
		eNames.put(IsruChagPesach,Pair.of("Isru Hag / Gola: Second Yom Tov","Isru_chag"));
		eNames.put(PesachSheni,Pair.of("Second Pesach","Pesach_Sheni"));
		eNames.put(LagBaOmer,Pair.of("Lag Ba'Omer",(String)null));
		eNames.put(ShavuotEve,Pair.of("Eve of Shavuot","Shavuot"));
		eNames.put(Shavuot,Pair.of("Shavuot",(String)null));	
		eNames.put(IsruChagShavuot,Pair.of("Isru Hag / Gola: Second Yom Tov","Isru_chag"));	
		eNames.put(FastOfTammuz,Pair.of("Fast of Tammuz","Seventeenth of Tammuz"));
		eNames.put(FastOfAv,Pair.of("Fast of Av","Tisha B'Av"));
		eNames.put(RoshHashanaEve,Pair.of("Eve of Rosh Hashana","Rosh Hashanah"));
		eNames.put(TripleChagPurim,Pair.of("Triple Purim","Purim"));
		eNames.put(HannukahErevEzraAndNehemia,Pair.of("Eve of Hannukah","Hanukkah"));		
	}
	
	private static int[] yomTovs;
	private static int[] golaYomTovs;
	
	static {
		// Ids treated as Yom Tov when the date is for Israel; golaYomTovs adds the second-day ids
		// used elsewhere.
		yomTovs = new int[]{RoshHashanaEve,SukkotEve,SukkotDay8,PesachEve,PesachDay7,ShavuotEve};
		// Arrays.binarySearch gives defined results only on sorted arrays, so both arrays are
		// sorted once here.
		Arrays.sort(yomTovs);
		golaYomTovs = new int[]{RoshHashanaEve,SukkotEve,SukkotDay8,PesachEve,PesachDay7,ShavuotEve,CholHamoadSukkot2,IsruChag,CholHamoadPesach2,IsruChagPesach,IsruChagShavuot};
		Arrays.sort(golaYomTovs);
	}
	
	
	
	static public boolean isYomTov( final HebrewCalendar date ) {
		final boolean isIsrael = date.isIsrael();
		int specialDay = getSpecialDay(date);
		// A non-negative binarySearch result means the id is in the array chosen by isIsrael;
		// NO_SPECIAL_DAY is in neither, so ordinary dates give false.
		final boolean isYomTov = isIsrael ? Arrays.binarySearch(yomTovs,specialDay) >= 0  : Arrays.binarySearch(golaYomTovs,specialDay)>=0;
		// Writes a debug log line on every call.
		Log.d(TAG,String.format("Date: %s, forIsrael: %b, isYomTov? %b",date.toString(),date.isIsrael(),isYomTov));
		return isYomTov;
	}
	
	/**
	 * Returns the Omer count for the given day, 0 if not relevant
	 */
	static public int getOmerCount( final HebrewCalendar date ) {
		final Calendar today = date.toGregorianCalendar();
		// The bounds use the date's own hour and minute. They are compared with after and before,
		// so the start is exclusive and the end inclusive: 15/1 gives 0 and 5/3 gives 49.
		final Calendar beginOmerGregorian = HebrewCalendar.getInstance(date.get(Field.YEAR),1, 15,date.get(Field.HOUR),date.get(Field.MINUTE)).toGregorianCalendar();
		final Calendar endOmerGregorian = HebrewCalendar.getInstance(date.get(Field.YEAR),3, 5, date.get(Field.HOUR),date.get(Field.MINUTE)).toGregorianCalendar();
		
		if (today.after(beginOmerGregorian) && !today.after(endOmerGregorian)) {
			// Counts the days as the difference of the Gregorian day-of-year of the date and the
			// start bound, e.g. 16/1 gives 1; this holds while both dates fall in the same
			// Gregorian year.
			return today.get(Calendar.DAY_OF_YEAR) - beginOmerGregorian.get(Calendar.DAY_OF_YEAR);
		}
			
		return 0;
	}
	
	static public String getOmerCountString( final HebrewCalendar date ) {
		// Returns an empty string outside the Omer period, when getOmerCount gives 0.
		final int omerCount = getOmerCount(date);
		if (omerCount==0)
			return "";
		
		if (date.getLocale().getLanguage().equals(HE_LOCALE))
			return omerCount + " לעומר";
		else
			return omerCount + " laOmer";
	}
	
	static public String getRoshHodeshString( final HebrewCalendar calendar ) {
		// Decides by day of month alone: day 30 is the first day of Rosh Chodesh, day 29 is always
		// labelled its eve, day 1 is the second day when the day before was a 30th, and all other
		// days give an empty string.
		final int dayOfMonth = calendar.get(Field.DAY_OF_MONTH);
	
		if (dayOfMonth==1) {
			// Works on a clone so that addDays does not move the caller's calendar.
			final HebrewCalendar yesterdayCalendar = calendar.clone();
			yesterdayCalendar.addDays(-1);
			if (yesterdayCalendar.get(Field.DAY_OF_MONTH)==30) // This is the second day of Rosh Hodesh
				if (calendar.getLocale().getLanguage().equals(HE_LOCALE))
					return "ב' ר' חודש";
				else
					return "2nd Rosh Chodesh";
			else
				if (calendar.getLocale().getLanguage().equals(HE_LOCALE))
					return "ראש חודש";
				else
					return "Rosh Chodesh";
		}
		else if (dayOfMonth==29) {
			if (calendar.getLocale().getLanguage().equals(HE_LOCALE))
				return "ערב ראש חודש";
			else
				return "Erev Rosh Chodesh";
		}
	
		else if (dayOfMonth==30) // This is the first day of Rosh Hodesh
			if (calendar.getLocale().getLanguage().equals(HE_LOCALE))
				return "א' ר' חודש";
			else
				return "1st Rosh Chodesh"; 
	
		return "";
	}
	
	/**
	 * Returns the special day (Hag, Erev-Hag etc.) for the given calendar day.
	 * Every Hebrew date has an int value according to the constants above,
	 * or NO_SPECIAL_DAY.
	 */
	static public int getSpecialDay( final HebrewCalendar date ) {
		// Checks run in a fixed order and the first match wins: Saturday fasts cleared, fasts
		// moved to Sunday, Fast of Esther moved to the 11th, Hanukkah shifted after a short month
		// 9, Triple Purim, leap-year month 12 cleared, then the plain table lookup. Day of week 7
		// is the shabat and 1 is the sunday.
		final int dayOfMonth = date.get(Field.DAY_OF_MONTH);
		final int month = date.get(Field.MONTH);
		final int hebrewYear = date.get(Field.YEAR);
		final int dayOfWeek = date.get(Field.DAY_OF_WEEK);
	
		// This tests cases like 17th of Tammuz and similar
		// If that happens to be the shabat, it should be pushed to the sunday
		Integer specialDay = canonicalSpecialDays.get(Pair.of(dayOfMonth,month));
		if (specialDay!=null) {
			// The four listed fasts give nothing on day 7; the Fast of Esther is placed on the
			// 11th further down, and the other three are picked up by the next check on the
			// sunday.
			if (dayOfWeek==7 &&
					(specialDay.intValue() == FastOfAv ||
					specialDay.intValue() == FastOfGedalia ||
					specialDay.intValue() == FastOfTammuz ||
					specialDay.intValue() == FastOfEster) 
				)
				return NO_SPECIAL_DAY;
		}
	
		// A fast that was pushed from the shabat is held on the sunday after it
		specialDay = canonicalSpecialDays.get(Pair.of(dayOfMonth-1,month));
		// On the first of a month dayOfMonth-1 is 0, which has no key. Example: if 9/5 is day 7 it
		// is cleared above, and 10/5, a sunday, finds FastOfAv here through the key (9,5).
		if (specialDay!=null) {
			// Day of the week of the current day
			if (getHebrewDayOfWeek(dayOfMonth,month,hebrewYear)==1)
				if (specialDay.intValue() == FastOfAv ||
						specialDay.intValue() == FastOfTammuz ||
						specialDay.intValue() == FastOfGedalia) 
					return specialDay;
		}
		
		// If the 13th of Adar is the shabat, the Fast of Esther is held on the 11th
		// Supposing Adar 2 is month 13 if leap year
		if (dayOfMonth==11 && (
				(date.isLeapYear() && month==13 && getHebrewDayOfWeek(13,13,hebrewYear)==7) || 
				(!date.isLeapYear() && month==12 && getHebrewDayOfWeek(13,12,hebrewYear)==7) 
				))
				return 25;
		// If month 9 has only 29 days, Hanukkah continues until the 3rd of month 10
		if (month==10 && (HebrewCalendar.getInstance(hebrewYear, 9, dayOfMonth, 0,0).getMonthLength()==29)) {
			if (dayOfMonth == 1)
				return 20;
			if (dayOfMonth == 2)
				return 21;
			if (dayOfMonth == 3)
				return 22;
		}
	
		// If the 16th of Adar (Adar 2 in a leap year) is a sunday, it is the Triple Purim
		if (dayOfMonth==16 && dayOfWeek==1 && 
				(date.isLeapYear() && month==13 || (!date.isLeapYear() && month==12))) {
			// A sunday 16th means the 15th, Shushan Purim, fell on day 7.
			return TripleChagPurim;
		}
	
		// In a leap year, Adar I (month 12) has no special days
		if (date.isLeapYear() && month==12)
			return NO_SPECIAL_DAY;
		
		// Reached only when no adjustment applied; dates not in the table fall through to
		// NO_SPECIAL_DAY.
		specialDay = canonicalSpecialDays.get(Pair.of(dayOfMonth,month));
		if (specialDay!=null)
			return specialDay;
		
		return NO_SPECIAL_DAY;
	}
	
	static public String getSpecialDayString( final HebrewCalendar date ) {
		int specialDay = getSpecialDay(date);
		return stringValue(specialDay, date.getLocale());
	}
	
	static public String getSpecialDayUrl( final HebrewCalendar date ) {
		return getSpecialDayUrl(getSpecialDay(date),date.getLocale());
	}
	
	/**
	 * Uses the second name of the pair for the chosen language and falls back to the display name
	 * from stringValue when it is null.
	 */
	static String getSpecialDayUrl( final int specialDay, final Locale locale) {
		String dayString;
		if (locale.getLanguage().equals(HE_LOCALE)) {
			dayString = hNames.get(specialDay).getSecond();
			if (dayString==null)
				dayString = stringValue(specialDay,locale);
		}
		else {
			dayString = eNames.get(specialDay).getSecond();
			if (dayString==null)
				dayString = stringValue(specialDay,locale);		
		}
		
		// The chosen name and the locale are passed to Util.getWikipediaUrl, whose result is
		// returned as is.
		return Util.getWikipediaUrl(dayString, locale);
	
	}
	
	/**
	 * Retrieves the next special day in the calendar after or including <code>date</code>.
	 * @return pair of the number of days to go and the special day
	 */
	static public Pair<Integer, Integer> getSpecialDayForecast( final HebrewCalendar date ) {	
		// Despite its name this holds the special-day id returned by getSpecialDay, not a day of
		// month.
		int dayOfMonth = NO_SPECIAL_DAY;
		int daysToGo = 0;
	
		HebrewCalendar calendarDate = date;
		// Gives (0, id) when the date itself is special. Each miss converts to Gregorian, adds one
		// day and converts back, counting one day; the loop has no limit other than reaching a
		// special day.
		while ((dayOfMonth = getSpecialDay(calendarDate)) == NO_SPECIAL_DAY) {
			final Calendar gregDate = calendarDate.toGregorianCalendar();
			// Advance by one day
			gregDate.add(Calendar.DATE, 1);
			// Convert back to Hebrew
			calendarDate = HebrewCalendar.fromGregorianCalendar(gregDate);
			++daysToGo;
		}
		
		return Pair.of(daysToGo, dayOfMonth);
	}
	
	static public String getSpecialDayForecastString( final HebrewCalendar date, boolean includeDays ) {	
	
		Pair<Integer,Integer> forecast = getSpecialDayForecast(date);
		int daysToGo = forecast.getFirst();
		int specialDay = forecast.getSecond();
		final StringBuilder sb = new StringBuilder();
		Locale locale = date.getLocale();
		// In the Hebrew branch the day count is a prefix: one word for 1 day, another for 2, and
		// for more than 2 a phrase with the number that runs straight into the name appended
		// below.
		if (locale.getLanguage().equalsIgnoreCase(HE_LOCALE)) {
			if (includeDays) {
				if (daysToGo==1)
					sb.append("מחר ");
				if (daysToGo==2)
					sb.append("מחרתיים ");
				if (daysToGo >2) {
					sb.append("עוד");
					sb.append(' ');
					sb.append(daysToGo);
					sb.append(' ');
					sb.append("ימים ל");
				}
			}
		}
		
		// The name goes between the Hebrew prefix and the English suffix; with daysToGo 0, or
		// includeDays false, it is the whole result.
		sb.append(stringValue(specialDay, locale));
		
		// In the English branch the count is a suffix, e.g. daysToGo 5 for Purim gives "Purim is
		// in 5 days", and daysToGo 1 gives "Purim is Tomorrow".
		if (!locale.getLanguage().equalsIgnoreCase(HE_LOCALE)) {
			if (includeDays) {
				if (daysToGo==1)
					sb.append(" is Tomorrow");
				if (daysToGo > 1) {
					sb.append(" is in ");
					sb.append(daysToGo);
					sb.append(" days");
				}
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Returns the display name, the first of the pair, for the chosen language.
	 */
	private static String stringValue( final int specialDay, final Locale locale) {
		if (locale.getLanguage().equalsIgnoreCase(HE_LOCALE)) 
			return hNames.get(specialDay).getFirst();
		else
			return eNames.get(specialDay).getFirst();
	}
	
	
	private static int getHebrewDayOfWeek( final int targetDayOfMonth, final int targetMonth,
			final int targetYear) {
		// Builds the date at hour 0, minute 0 and returns its DAY_OF_WEEK.
		return HebrewCalendar.getInstance(targetYear, targetMonth, targetDayOfMonth, 0, 0).get(Field.DAY_OF_WEEK);
	}
}
