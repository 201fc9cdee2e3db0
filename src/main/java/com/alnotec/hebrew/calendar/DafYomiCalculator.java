/*
 * Maps a calendar date to a page in a repeating cycle of tractate pages. It counts local days
 * since the epoch and reduces their offset from a fixed start day modulo the total page count. It
 * then walks the tractates in declaration order, adding up their page counts, to find the one
 * holding that page. For the he_il language the result uses the Hebrew name and a Hebrew numeral;
 * otherwise it uses the capitalised enum name and digits.
 */
package com.alnotec.hebrew.calendar;

import com.alnotec.hebrew.common.HebrewNumeral;

import java.util.Calendar;

public class DafYomiCalculator {
    /**
     * Equals the sum of every Masechet page count, so each daf from 1 to 2711 falls inside some
     * entry of the lookup loop.
     */
    private static final int NUM_PAGES = 2711;
    private static final long DAF_START = 15555L;
    private final String lang;

    /**
     * Declaration order is the cycle order, because the lookup walks values() from first to last.
     */
    enum Masechet {
        BRACHOT("ברכות", 63), SHABBAT("שבת", 156), IRUVIN("עירובין", 104), PSACHIM("פסחים", 120), SHKALIM("שקלים", 21), YOMA(
                "יומא", 87), SUKKAH("סוכה", 55), BEITZA("ביצה", 39), ROSH_HASHANAH("ראש השנה", 34), TAANIT("תענית", 30), MEGILA("מגילה", 31), MOED_KATAN(
                "מועד קטן", 28), HAGIGA("חגיגה", 26), YEBAMOT("יבמות", 121), KTUVOT("כתובות", 111), NEDARIM("נדרים", 90), NAZIR("נזיר", 65), SOTA(
                "סוטה", 48), GITIN("גיטין", 89), KIDUSHIN("קידושין", 81), BABA_KAMA("בבא קמא", 118), BABA_MEZIA("בבא מציעא", 118), BABA_BATRA(
                "בבא בתרא", 175), SANHEDRIN("סנהדרין", 112), MAKOT("מכות", 23), SHVUOT("שבועות", 48), AVODA_ZARA("עבודה זרה", 75), HORIOT("הוריות", 13), ZVAHIM(
                "זבחים", 119), MINHOT("מנחות", 109), HOLIN("חולין", 141), BECHOROT("בכורות", 60), ARACHIN("ערכין", 33), TMURA("תמורה", 33), KRITUT(
                "כריתות", 27), MEILA("מעילה", 36), NIDA("נדה", 72);

        private String hebrew;
        private int pages;

        Masechet(String heb, int pages) {
            this.hebrew = heb;
            this.pages = pages;
        }

        public String getHebrew() {
            return hebrew;
        }

        public int getPages() {
            return pages;
        }
    }

    public DafYomiCalculator(String lang) {
        this.lang = lang;
    }

    public String getDafYomi(Calendar cal) {

        // Whole days since the epoch in the calendar's local time, since integer division truncates the hour part.
        int daysSinceEpoch = (int) ((cal.getTimeInMillis() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 1000 / 3600 / 24);
        // floorMod keeps the offset in 0..2710 even for days before DAF_START, so daf is always
        // 1..2711, and a day equal to DAF_START gives daf 1.
        int daf = (int) (Math.floorMod(daysSinceEpoch - DAF_START, (long) NUM_PAGES) + 1);
        Masechet currMasechet = Masechet.BRACHOT;
        int currDafBase = 0;
        for (Masechet m : Masechet.values()) {
            // Uses >= so a masechet's last page stays in it: daf 63 stays in BRACHOT, while daf 64
            // moves to SHABBAT with a base of 63.
            if (currDafBase + m.getPages() >= daf) {
                currMasechet = m;
                break;
            }
            currDafBase += m.getPages();
        }

        // Numbering within a masechet starts at 2: daf 1 gives 1 - 0 + 1 = 2, and daf 64 gives 64
        // - 63 + 1 = 2.
        int dafInMasechet = daf - currDafBase + 1;

        // The comparison ignores case, so "he_il" also selects the Hebrew output.
        if (lang.equalsIgnoreCase("HE_IL")) {
            return currMasechet.getHebrew() + " " + HebrewNumeral.stringValue(dafInMasechet);
        } else {
            String name = currMasechet.name();
            // Only the first letter stays upper case and underscores are kept, so BABA_KAMA
            // becomes "Baba_kama".
            name = name.charAt(0) + name.substring(1).toLowerCase();
            return name + " " + dafInMasechet;
        }
    }
}
