/*
 * Maps a HebrewCalendar date to its weekly Torah reading. getParasha first classifies the date's
 * year with getYearType, which reads the weekdays of 1 Tishrei and 15 Nisan and the Cheshvan and
 * Kislev lengths and matches them against YearType. It then picks the Israel or diaspora table by
 * calendar.isIsrael() and indexes that table by the week of the year. Both tables are static
 * EnumMaps filled once in the static initializer, and getParasha only reads them. The P enum holds
 * each reading's Hebrew name and link titles, and renders a display name or a link for a locale.
 */
package com.alnotec.hebrew.calendar;

import com.alnotec.common.Util;
import com.alnotec.common.VisibleForTesting;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the weekly parasha for a date, in Israel (kviot) or the diaspora (gola), from the year type and the
 * week of the year.
 */
public class ParashaCalculator {

	private static final int MISSING = 0;
	private static final int IN_ORDER = 1;
	private static final int COMPLETE = 2;

	/**
	 * Israel table: index i holds the reading for week i + 1 of a year of that type, and
	 * NO_PARASHA marks weeks with no reading of their own. For example, for BM3, week 1 gives
	 * VAYELECH and week 3 gives NO_PARASHA. Array lengths differ by year type: BM3 has 50 entries
	 * and BM5 has 54.
	 */
	private static Map<YearType, P[]> kviot = new EnumMap<YearType, P[]>(YearType.class);
	/**
	 * Diaspora table, keyed like kviot. For seven year types it holds the very same array object
	 * as kviot rather than a copy, so a change to one of those arrays changes both tables.
	 */
	private static Map<YearType, P[]> gola;


	/**
	 * Only the static members carry state; an instance holds nothing.
	 */
	ParashaCalculator(){
	}

	// One entry per week of the year, keyed by year type.
	static {

		// The entries before BEREISHIT cover the weeks ahead of it. ZM1, ZC3, ZM3 and ZC5 have
		// four such entries rather than three, so BEREISHIT falls at week 5 there instead of week
		// 4.
		kviot.put(YearType.BM3, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI,
				P.VAYIKRA, P.TZAV,
				P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.BC5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI,
				P.VAYIKRA, P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.GI5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI,
				P.VAYIKRA, P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.HI7, new P[]{P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA, P.CHAYEI_SARAH,
				P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI, P.VAYIKRA,
				P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.HC1, new P[]{P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI, P.VAYIKRA,
				P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.ZM1, new P[]{P.NO_PARASHA, P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI, P.VAYIKRA,
				P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.ZC3, new P[]{P.NO_PARASHA, P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI, P.VAYIKRA,
				P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		// Compared with BM3, this table reads VAYAKHEL, PEKUDEI, TAZRIA, METZORA, ACHAREI,
		// KEDOSHIM, BEHAR and BECHUKOTAI separately, which stretches the year from 50 entries to
		// 54.
		kviot.put(YearType.BM5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.BC7, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA,  P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT, P.MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.GI7, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA,  P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT, P.MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.HM1, new P[]{P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV,  P.SHEMINI, P.TAZRIA, P.METZORA, P.ACHAREI, P.NO_PARASHA, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT, P.MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		kviot.put(YearType.HC3, new P[]{P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV,  P.SHEMINI, P.TAZRIA, P.METZORA, P.ACHAREI, P.NO_PARASHA, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT, P.MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.ZM3, new P[]{P.NO_PARASHA, P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI, P.VAYIKRA,
				P.TZAV,  P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		kviot.put(YearType.ZC5, new P[]{P.NO_PARASHA, P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI, P.VAYIKRA,
				P.TZAV,  P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});


		// The puts below read arrays out of kviot, so this block must stay after every kviot.put
		// above. Otherwise the shared entries would be null.
		gola = new EnumMap<YearType, P[]>(YearType.class);

		// Same array as the Israel entry, so both locations give the same reading every week of a
		// BM3 year.
		gola.put(YearType.BM3, kviot.get(YearType.BM3));
		// Differs from Israel BC5 by inserting NO_PARASHA at week 35, which moves NASO from week
		// 35 to week 36. It then merges CHUKOT_BALAK into one week to catch up, so from PINCHAS at
		// week 41 onward the two tables agree again.
		gola.put(YearType.BC5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI,
				P.VAYIKRA, P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NO_PARASHA, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKOT_BALAK, P.PINCHAS,
				P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		gola.put(YearType.GI5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI,
				P.VAYIKRA, P.TZAV, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NO_PARASHA, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKOT_BALAK, P.PINCHAS,
				P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		// A second NO_PARASHA after TZAV puts the diaspora one week behind. For example, week 29
		// is SHEMINI in Israel but NO_PARASHA here. BEHAR_BECHUKOTAI then closes the gap at week
		// 34, where Israel reads BECHUKOTAI alone.
		gola.put(YearType.HI7, new P[]{P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,  P.CHAYEI_SARAH,
				P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL_PAKUDEI, P.VAYIKRA,
				P.TZAV,  P.NO_PARASHA, P.NO_PARASHA, P.SHEMINI, P.TAZRIA_METZORA,
				P.ACHAREI_KEDOSHIM, P.EMOR, P.BEHAR_BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT,
				P.BALAK, P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		gola.put(YearType.HC1, kviot.get(YearType.HC1));
		gola.put(YearType.ZM1, kviot.get(YearType.ZM1));
		gola.put(YearType.ZC3, kviot.get(YearType.ZC3));
		gola.put(YearType.BM5, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NO_PARASHA, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKOT_BALAK, P.PINCHAS,
				P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH,
				P.SHOFTIM, P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});
		gola.put(YearType.BC7, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE,
				P.VAYISHLACH, P.VAYESHEV, P.MIKETZ,
				P.VAYIGASH, P.VAYECHI, P.SHEMOT, P.VAEIRA, P.BO,
				P.BESHALACH, P.YITRO, P.MISHPATIM, P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA,  P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT, P.BALAK,
				P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		gola.put(YearType.GI7, new P[]{P.VAYELECH, P.HAAZINU, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,  P.CHAYEI_SARAH,
				P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI,
				P.VAYIKRA, P.TZAV, P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA,  P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKAT,
				P.BALAK, P.PINCHAS, P.MATOT_MASEI,
				P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM});
		gola.put(YearType.HM1, kviot.get(YearType.HM1));
		gola.put(YearType.HC3, kviot.get(YearType.HC3));
		gola.put(YearType.ZM3, kviot.get(YearType.ZM3));
		gola.put(YearType.ZC5, new P[]{P.NO_PARASHA, P.HAAZINU, P.NO_PARASHA, P.NO_PARASHA,
				P.BEREISHIT, P.NOACH, P.LECH_LECHA, P.VAYEIRA,
				P.CHAYEI_SARAH, P.TOLEDOT, P.VAYETZE, P.VAYISHLACH, P.VAYESHEV,
				P.MIKETZ, P.VAYIGASH, P.VAYECHI,
				P.SHEMOT, P.VAEIRA, P.BO, P.BESHALACH, P.YITRO, P.MISHPATIM,
				P.TERUMAH, P.TETZAVEH, P.KI_TISA, P.VAYAKHEL, P.PEKUDEI, P.VAYIKRA,
				P.TZAV,  P.SHEMINI, P.TAZRIA, P.METZORA, P.NO_PARASHA, P.ACHAREI, P.KEDOSHIM,
				P.EMOR, P.BEHAR, P.BECHUKOTAI,
				P.BAMIDBAR, P.NO_PARASHA, P.NASO, P.BEHAALOTECHA,
				P.SHLACH, P.KORACH, P.CHUKOT_BALAK, P.PINCHAS,
				P.MATOT_MASEI, P.DEVARIM, P.VAETCHANAN, P.EIKEV, P.REEH, P.SHOFTIM,
				P.KI_TEITZEI, P.KI_TAVO, P.NITZAVIM_VAYELECH});


	}

	/**
	 * Returns the reading for the calendar's week. For example, an Israel date in week 3 of a BM3
	 * year gives kviot BM3[2], which is NO_PARASHA. An IllegalArgumentException from getYearType
	 * for an unmatched year is not caught here. A week number below 1 also raises
	 * IndexOutOfBoundsException, and it is rethrown unless the month is 6.
	 */
	public static P getParasha(HebrewCalendar calendar) {
		YearType yearType = getYearType(calendar);
		try {
			// WEEK_OF_YEAR counts from 1 while the arrays count from 0, hence the minus one. Every
			// YearType has an entry in both maps, so the get never returns null.
			return (calendar.isIsrael())
					? kviot.get(yearType)[calendar.get(HebrewCalendar.Field.WEEK_OF_YEAR) - 1]
					: gola.get(yearType)[calendar.get(HebrewCalendar.Field.WEEK_OF_YEAR) - 1];
		} catch (IndexOutOfBoundsException e) {
			// A week past the end of the table is only expected in month 6; it takes the next Shabbat's parasha.
			if (calendar.get(HebrewCalendar.Field.MONTH) != 6)
				throw e;
			// Moves to the following Shabbat and restarts the whole lookup, so the year type and
			// week are recomputed from the new date. That date can belong to another year and so
			// to another table. The recursion repeats while each new date is still past the end of
			// its table in month 6.
			calendar = calendar.getNextShabbat();
			return getParasha(calendar);
		}
	}

	// Year type: weekday of 1 Tishrei, Cheshvan/Kislev lengths (0: 29/29, 1: 29/30, 2: 30/30), weekday of 15 Nisan.
	@VisibleForTesting
	protected static YearType getYearType(HebrewCalendar calendar) {
		// Each probe below builds its own calendar for this year: day 1 of months 8 and 9 for the
		// month lengths, and day 1 of month 7 and day 15 of month 1 for the weekdays.
		int year = calendar.get(HebrewCalendar.Field.YEAR);
		int cheshvanLength = HebrewCalendar.getInstance(year, 8, 1, 0, 0).getMonthLength();
		int kislevLength = HebrewCalendar.getInstance(year, 9, 1, 0, 0).getMonthLength();
		// Lengths 29 and 30 give code 1. A 30-day Cheshvan with a 29-day Kislev gives -1, which no
		// YearType carries, so YearType.get then throws IllegalArgumentException.
		int cshvan = cheshvanLength == 29 && kislevLength == 29 ? 0
				: cheshvanLength == 29 && kislevLength == 30 ? 1 : cheshvanLength == 30 && kislevLength == 30 ? 2 : -1;
		// For example, weekday 2 for month 7 day 1, length code 0 and weekday 3 for month 1 day 15
		// select BM3.
		return YearType.get(HebrewCalendar.getInstance(year, 7, 1, 0, 0).get(HebrewCalendar.Field.DAY_OF_WEEK), cshvan,
				HebrewCalendar.getInstance(year, 1, 15, 0, 0).get(HebrewCalendar.Field.DAY_OF_WEEK));
	}

	/**
	 * Fourteen year kinds, each an exact triple of first weekday, length code and Pesach weekday,
	 * and the key of both tables. type uses the same 0/1/2 code as getYearType, and code 1 occurs
	 * only with firstDay 3 or 5.
	 */
	enum YearType {
		BM3(2, 0, 3), BC5(2, 2, 5), GI5(3, 1, 5), HI7(5, 1, 7), HC1(5, 2, 1), ZM1(7, 0, 1), ZC3(7, 2, 3)
		, BM5(2, 0, 5), BC7(2, 2, 7), GI7(3, 1, 7), HM1(5, 0, 1), HC3(5, 2, 3), ZM3(7, 0, 3), ZC5(7, 2, 5);

		private final int firstDay;
		private final int type;
		private final int pesachDay;

		YearType(int firstDay, int type, int pesachDay) {
			this.firstDay = firstDay;
			this.type = type;
			this.pesachDay = pesachDay;
		}

		/**
		 * A linear scan over all fourteen constants. The triples are pairwise distinct, so at most
		 * one constant matches. When none matches, the method throws IllegalArgumentException with
		 * no message.
		 */
		public static YearType get(int firstDay, int type, int pesachDay) {
			for (YearType candidate : YearType.values())
				if (candidate.firstDay == firstDay && candidate.type == type && candidate.pesachDay == pesachDay)
					return candidate;
			throw new IllegalArgumentException();
		}
	};

	/**
	 * One constant per reading, with separate constants for combined readings such as
	 * TAZRIA_METZORA. NO_PARASHA fills the weeks with no reading, and VZOT_HABERACHAH appears in
	 * neither table.
	 */
	public enum P {
		BEREISHIT("בראשית", null, "Bereishit_(parsha)"), NOACH("נח"), LECH_LECHA("לך לך"),
		VAYEIRA("וירא"), CHAYEI_SARAH("חיי שרה"), TOLEDOT("תולדות"), VAYETZE("ויצא"),
		VAYISHLACH("וישלח"), VAYESHEV("וישב"), MIKETZ("מקץ"), VAYIGASH("ויגש"), VAYECHI("ויחי"),

		SHEMOT("שמות", null, "Shemot_(parsha)"), VAEIRA("וארא", null, "Va'eira"), BO("בא", null, "Bo_(parsha)"),
		BESHALACH("בשלח"), YITRO("יתרו", null, "Yitro_(parsha)"), MISHPATIM("משפטים"), TERUMAH("תרומה", null, "Terumah_(parsha)"),
		TETZAVEH("תצוה"), KI_TISA("כי תשא"), VAYAKHEL("ויקהל"), PEKUDEI("פקודי"),
		/**
		 * For combined readings the link titles name a single part: the Hebrew title is the first
		 * part's name, and the English title is one part's page name.
		 */
		VAYAKHEL_PAKUDEI("ויקהל-פקודי", "ויקהל", "Pekudei"),
		VAYIKRA("ויקרא", null, "Vayikra_(parsha)"), TZAV("צו"), SHEMINI("שמיני"), TAZRIA("תזריע"),
		METZORA("מצורע", null, "Metzora_(parsha)"), TAZRIA_METZORA("תזריע-מצורע", "תזריע", "Tazria"),
		ACHAREI("אחרי מות"),
		KEDOSHIM("קדושים", null, "Kedoshim_(parsha)"), ACHAREI_KEDOSHIM("אחרי מות-קדושים", "אחרי מות", "Acharei"),
		EMOR("אמור"), BEHAR("בהר סיני","בהר",null), BECHUKOTAI("בחוקותי"), BEHAR_BECHUKOTAI("בהר סיני-בחוקותי", "בהר", "Behar"),

		BAMIDBAR("במדבר", null, "Bamidbar_(parsha)"), NASO("נשא", null, "Naso_(parsha)"),
		BEHAALOTECHA("בהעלותך"), SHLACH("שלח לך"), KORACH("קרח", null, "Korach_(parsha)"),
		CHUKAT("חקת"), BALAK("בלק", null, "Balak_(parsha)"), CHUKOT_BALAK("חקת-בלק", "חקת", "Chukat"),
		PINCHAS("פינחס", null, "Pinchas_(parsha)"), MATOT("מטות"), MASEI("מסעי"), MATOT_MASEI("מטות-מסעי", "מטות", "Matot"),

		DEVARIM("דברים", null, "Devarim_(parsha)"), VAETCHANAN("ואתחנן", null, "Va'etchanan"), EIKEV("עקב"),
		REEH("ראה", null, "Re'eh"), SHOFTIM("שופטים", null, "Shoftim_(parsha)"), KI_TEITZEI("כי תצא"),
		KI_TAVO("כי תבוא"), NITZAVIM("ניצבים"), VAYELECH("וילך"),
		NITZAVIM_VAYELECH("ניצבים-וילך", "ניצבים", "Nitzavim"),
		HAAZINU("האזינו"), VZOT_HABERACHAH("וזאת הברכה", null, "V'Zot_HaBerachah"), NO_PARASHA("לא קוראים פרשה", "השבוע", "Weekly_Torah_portion");

		/**
		 * A null hebrewUrl or englishUrl makes getUrl fall back to the Hebrew name or to toString.
		 */
		private String hebrew = null;
		private String hebrewUrl = null;
		private String englishUrl = null;

		P(String hebrew) {
			this.hebrew = hebrew;
		}

		P(String hebrew, String hebrewUrl, String englishUrl) {
			this.hebrew = hebrew;
			this.hebrewUrl = hebrewUrl;
			this.englishUrl = englishUrl;
		}

		/**
		 * Hebrew locales get the Hebrew name; the check accepts both he and iw, since getLanguage
		 * can report Hebrew either way. Any other locale gets the constant name split on
		 * underscores, with each word's first letter kept and the rest lowercased. For example,
		 * CHAYEI_SARAH becomes Chayei Sarah and NO_PARASHA becomes No Parasha.
		 */
		public String toString(Locale locale) {
			String language = locale.getLanguage();
			if (language.equals("he_il") || language.equals("he") || language.equals("iw"))
				return hebrew;
			String[] words = name().split("_");
			StringBuilder builder = new StringBuilder();
			for (String word : words) {
				builder.append(word.charAt(0));
				builder.append(word.substring(1).toLowerCase());
				builder.append(' ');
			}
			// trim removes the space appended after the last word.
			return builder.toString().trim();
		}

		/**
		 * Builds a page title and passes it with the locale to Util.getWikipediaUrl. For Hebrew,
		 * the title is the fixed Hebrew prefix followed by hebrewUrl, or by the Hebrew name when
		 * hebrewUrl is null. For other locales it is englishUrl, or the toString name when that is
		 * null; for example, CHAYEI_SARAH gives Chayei Sarah, space included, and BEHAR gives
		 * Behar.
		 */
		public String getUrl(Locale locale) {
			StringBuilder builder = new StringBuilder();

			String language = locale.getLanguage();
			if (language.equals("he_il") || language.equals("he") || language.equals("iw")) {
				// The prefix is added only on the Hebrew path; English titles go through without a
				// prefix.
				builder.append("פרשת_");
				if (hebrewUrl == null)
					builder.append(hebrew);
				else
					builder.append(hebrewUrl);
			}
			else {
				if (englishUrl == null)
					builder.append(toString(locale));
				else
					builder.append(englishUrl);
			}
			return Util.getWikipediaUrl(builder.toString(), locale);
		}
	}

}
