package org.torlara.greve.hebrewcalendar;

public class CalendarImpl {

	private static int [] month_list = 
	{ 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

	
	/**
	 * Finds the day of the week (1..7) of the given Jewish calendar date
	 */
	public static int getWeekday(final int d, final int m, final int y) {
		return (absoluteFromJewishDate(new CalendarDate(d, m, y))
					%7)+1;
	}
	

	/**
	 * Finds the last day (i.e. 28, 29, 30, or 31) of the gregorian calendar month m
	 * @param m the month (1 = January, ..., 12 = December)
	 * @param y the year
	 * @return the number of days in month m
	 */
	public static int getLastDayOfGregorianMonth(final int m, final int y) {

		if ((m==2) && ((y % 4) == 0) && (((y % 400) != 100) &&
						((y % 400) != 200) && ((y % 400) != 300))) {
                                
			return 29;
		} else {
			// An m outside 1..12 throws ArrayIndexOutOfBoundsException.
			return month_list[m-1];
		}
	}

	/**
	 * Finds the absolute date given a date in the gregorian calendar
	 * @param date the date in the gregorian calendar
	 * @return the absolute date
	 */
	public static int absoluteFromGregorianDate(CalendarDate date) {
		int total = date.getDay();

		for (int m = 1; m < date.getMonth(); ++m) {
			total += getLastDayOfGregorianMonth(m, date.getYear());
		}
                
		// Adds the days of all earlier years, with one leap day per 4 years, minus centuries, plus
		// every 400th; 1 January of year 1 gives 1.
		total += (date.getYear() - 1)*365 +
						(date.getYear()-1)/4 -
						(date.getYear()-1)/100 +
						(date.getYear()-1)/400;
                
		return total;
	}

	/**
	 * Finds the Gregorian calendar date that corresponds to the absolute date
	 * <i>abs</i>
	 * @param abs the absolute date
	 * @return the gregorian calendar date
	 */
	public static CalendarDate gregorianDateFromAbsolute(int abs) {

		// No Gregorian year has more than 366 days, so this never overshoots and the loop only
		// needs to move forward.
		int year = abs/366;
                
		while (abs >= 
			absoluteFromGregorianDate(new CalendarDate(1, 1, year+1))) {
			++year;
		}
		int month = 1;
                
		while (abs > 
				absoluteFromGregorianDate(
					new CalendarDate(getLastDayOfGregorianMonth(month, year), month,
									year))) {
			++month;
		}
		int day = abs-absoluteFromGregorianDate(new CalendarDate(1, month, year))
					+1;
		return new CalendarDate(day, month, year);
	}

	/**
	 * Determines if the Hebrew year is a leap year
	 * @param d the Hebrew year
	 * @return true if the Hebrew year is a leap year, (i.e. it has a thirteenth
	 * month)
	 */
	public static boolean hebrewLeapYear(int d) {
		return ((7*d + 1) % 19)<7;
	}
	
	
	public static int getLastMonthOfJewishYear(int d) {
		if (hebrewLeapYear(d)) {
			return 13;
		} else return 12;
	}

	/**
	 * Finds the last day (i.e. 29 or 30) of a Jewish calendar month
        * @param m the month of the year
	 * @param d the year
	 * @return the last day of the month
	 */
	public static int getLastDayOfJewishMonth(final int m, final int d) {
		//first, check the months that always have 29 days
		if (m==2 || m==4 || m==6 || m==10 || m==13) {
			return 29;
		} else  if (m==12 && !hebrewLeapYear(d)) {
			return 29;
                //then, check the months whose length depends on the year
        }   else if (m==8 && !longHeshvan(d)) {
            return 29;
        }   else if (m==9 && shortKislev(d)) {
			return 29;
        }      else {
		//it must have 30 days
            return 30;
		}
	}

	
	/**
	 * Computes the day on which the given Hebrew year starts, counted from
	 * the calendar's epoch, including the postponement rules
	 * @return the number of elapsed days before the start of the year
	 */
	private static int hebrewCalendarElapsedDays(int year) {
		int months_elapsed;
		int hours_elapsed;
		int parts_elapsed;
		int day;
		int parts;

		// Counts 235 months per full 19-year cycle plus those of the partial cycle; year 1 gives 0
		// months, so the result is day 1 with 5*1080+204 = 5604 parts.
		months_elapsed = (235*((year-1)/19))+(12*((year-1)%19))+
						(((7*((year-1)%19))+1)/19);

		parts_elapsed = 204+(793*(months_elapsed%1080));

		hours_elapsed = 5+(12*months_elapsed)+(793*(months_elapsed/1080))+
						(parts_elapsed/1080);

		day = 1 + (29*months_elapsed) + (hours_elapsed/24);

		parts = 1080*(hours_elapsed%24) + (parts_elapsed%1080);

		// A new year is postponed one day when the molad falls at or after 18 hours (19440 =
		// 18*1080 parts), or at the listed weekday and part limits, e.g. 9924 = 9*1080 + 204.
		if ((parts>=19440) ||
			(((day%7)==2) && (parts>=9924) && (!hebrewLeapYear(year))) ||
			(((day%7)==1) && (parts>=16789) && (hebrewLeapYear(year-1)))) {
			day+=1;
		}

		// This must run after the rule above, since that one-day shift can land on a weekday
		// residue of 0, 3 or 5, which is moved one more day.
		if (((day%7)==0) || ((day%7)==3) || ((day%7)==5)) {
			day += 1;
		}

		return day;
	}

	/**
	 * Finds the number of days in Hebrew year
	 *
	 * @param y the Jewish year
	 * @return the number of days the Jewish year has
	 */
	private static int daysInHebrewYear(int y) {
		return hebrewCalendarElapsedDays(y+1) -
						hebrewCalendarElapsedDays(y);
	}

	/**
	 * Determines if the Hebrew month of Heshvan is long
	 * @param y the Jewish yar
	 * @return true if the year is 'long', i.e. Heshvan will have 30 days
         */
	private static boolean longHeshvan(int y) {
		// Year lengths are 353-355 or 383-385 days, so a final digit of 5 means the longest kind
		// and 3 the shortest.
		return ((daysInHebrewYear(y) % 10)==5);
        }

	/**
	 * Determines if the Hebrew month of Kislev is short
	 * @param y the Jewish year
	 * @return true if Kislev will have 29 days
	 */
        private static boolean shortKislev(int y) {
		return ((daysInHebrewYear(y) % 10)==3);
        }

	/**
	 * Calculates the Gregorian calendar date from the Hebrew date
	 * @param d the Jewish day
	 * @param m the Jewish month
	 * @param y the Jewish year
	 * @return the corresponding date in the Gregorian calendar
	 */
	public static CalendarDate gregorianDateFromJewishDate(final int d,
					final int m, final int y) {
		return gregorianDateFromAbsolute(
			absoluteFromJewishDate(new CalendarDate(d,m,y)));
	}

	/**
	 * Finds the absolute date from the given Hebrew calendar date
	 * @param hdl the date in the Jewish calendar
	 * @return the Jewish date's absolute date
	 */
	public static int absoluteFromJewishDate(final CalendarDate hdl) {
		int total = hdl.getDay();
                
		// The year begins at month 7, so months 1-6 come after months 7 through the last month of
		// the year.
		if (hdl.getMonth() < 7) {
			for (int m = 7; m<=getLastMonthOfJewishYear(hdl.getYear());
							++m) {
				total+= getLastDayOfJewishMonth(m, hdl.getYear());
			}
			for (int m = 1; m<hdl.getMonth(); ++m) {
				total+= getLastDayOfJewishMonth(m, hdl.getYear());
			}
		} else {
			for (int m = 7; m<hdl.getMonth(); ++m) {
				total+= getLastDayOfJewishMonth(m, hdl.getYear());
			}
		}
				// Moves the Hebrew day count onto the same absolute scale as
				// absoluteFromGregorianDate, so the two can be converted into each other.
				total+=hebrewCalendarElapsedDays(hdl.getYear())-1373429;

		return total;
	}

	public static CalendarDate jewishDateFromAbsolute(final int abs) {

		// Starting estimate; the loop below only moves the year forward, so the estimate must not
		// exceed the true year.
		int year = (1373429+abs)/366;

		while (abs >= absoluteFromJewishDate(
				new CalendarDate(1, 7, year+1))) {
			++year;
		}

		int month;
		// Dates before month 1 of the year lie in months 7 onward.
		if (abs < absoluteFromJewishDate(new CalendarDate(1, 1, year))) {
			month = 7;
		} else {
			month = 1;
		}

		while (abs > absoluteFromJewishDate( new CalendarDate(
			getLastDayOfJewishMonth(month, year), month, year))) {
			++month;
		}

		int day = abs- absoluteFromJewishDate(new CalendarDate(1, month, year))
					+1;
		
		return new CalendarDate(day, month, year);
	}

}
