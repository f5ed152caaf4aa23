/*
 * Wraps a GregorianCalendar that holds the instant, and caches the Persian year, month and day
 * beside it; every setter updates both so they stay in step. setTimeInMillis goes from the instant
 * to the Persian fields through a Julian day number, and setDate goes the other way through toJdn
 * and jdnToGregorian. yearInfo gives, for each Persian year, its leap index and the March day of
 * its first day, which both directions and monthLength need.
 */
package obterel.com.personalaccounting.persindatepicker.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A Solar Hijri (Persian) date with a time of day, in the default time zone. Months are 0-based
 * (0 = Farvardin ... 11 = Esfand) and days run from 1. The stored and query text of a date is
 * yyyy/MM/dd with the month 1-based, and every text form here returns that same text.
 * Conversions follow the official calendar (the 33-year break table).
 */
public class PersianDate {

    private static final String[] MONTH_NAMES = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد",
            "شهریور", "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};
    // Indexed by Calendar.DAY_OF_WEEK - 1, from Sunday.
    private static final String[] DAY_NAMES = {"یکشنبه", "دوشنبه", "سه شنبه", "چهارشنبه",
            "پنجشنبه", "جمعه", "شنبه"};
    private static final int[] BREAKS = {-61, 9, 38, 199, 426, 686, 756, 818, 1111, 1181, 1210,
            1635, 2060, 2097, 2192, 2262, 2324, 2394, 2456, 3178};

    /**
     * Holds the instant and the time of day. Its YEAR and MONTH are Gregorian, so read the Persian
     * values from the fields below.
     */
    private final Calendar calendar = new GregorianCalendar();
    private int year;
    private int month;
    private int day;

    public PersianDate() {
        this(System.currentTimeMillis());
    }

    public PersianDate(long epochMillis) {
        setTimeInMillis(epochMillis);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    /**
     * The Persian-named getters return the same fields as getYear, getMonth and getDay; all of
     * them are Persian values, not the calendar's.
     */
    public int getPersianYear() {
        return year;
    }

    public int getPersianMonth() {
        return month;
    }

    public int getPersianDay() {
        return day;
    }

    public int getDayOfMonth() {
        return day;
    }

    public String getMonthName() {
        return MONTH_NAMES[month];
    }

    public String getPersianMonthName() {
        return getMonthName();
    }

    public String getDayName() {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, hence the minus one.
        return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** Whether Esfand of the given Persian year has 30 days. */
    public boolean isLeapYear(int persianYear) {
        // A leap index of 0 marks a leap year. 1403 is leap, so monthLength(1403, 11) is 30.
        return leapIndex(persianYear) == 0;
    }

    /** The number of days of a month of a Persian year, for a 0-based month. */
    public int monthLength(int persianYear, int month0) {
        // The first six months have 31 days, the next five have 30, and Esfand has 29 or 30; for
        // example, month0 6 (Mehr) gives 30.
        if (month0 < 6) {
            return 31;
        }
        return month0 < 11 || isLeapYear(persianYear) ? 30 : 29;
    }

    public long getTimeInMillis() {
        return calendar.getTimeInMillis();
    }

    public Date getTime() {
        return calendar.getTime();
    }

    /**
     * Sets the Persian date and keeps the time of day. A month outside 0..11 carries into the
     * year, and a day past the month's end (callers pass 31 for "end of month") becomes its
     * last day.
     */
    public void setDate(int year, int month, int day) {
        // floorDiv and floorMod handle negatives: month -1 gives year - 1 and month 11, and month
        // 12 gives year + 1 and month 0.
        year += Math.floorDiv(month, 12);
        month = Math.floorMod(month, 12);
        // The clamp uses the already-corrected year: setDate(1402, 11, 31) gives day 29, because
        // 1402 is not leap.
        day = Math.min(day, monthLength(year, month));
        int[] g = jdnToGregorian(toJdn(year, month, day));
        // Calendar.set(year, month, date) changes only the date fields, so the time of day stays.
        // Calendar's month is 0-based, hence the minus one.
        calendar.set(g[0], g[1] - 1, g[2]);
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public void setPersianDate(int year, int month, int day) {
        setDate(year, month, day);
    }

    public void set(int year, int month, int day) {
        setDate(year, month, day);
    }

    /** Sets a field of the time of day, such as Calendar.HOUR_OF_DAY or Calendar.MINUTE. */
    public void set(int calendarField, int value) {
        calendar.set(calendarField, value);
        // Reading the millis back makes the calendar recompute, and re-deriving the Persian fields
        // keeps them right when the change rolls past midnight; HOUR_OF_DAY 24 moves to the next
        // day.
        setTimeInMillis(calendar.getTimeInMillis());
    }

    public void setTimeInMillis(long epochMillis) {
        calendar.setTimeInMillis(epochMillis);
        // Persian year y starts in March of Gregorian year y + 621, so the instant's Gregorian
        // year gives the first guess for y.
        int jdn = gregorianToJdn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
        int gy = jdnToGregorian(jdn)[0];
        int y = gy - 621;
        int[] r = yearInfo(y);
        // k is the day offset from Farvardin 1 of the guessed year. It is negative for the part of
        // the Gregorian year before that date, which belongs to Persian year y - 1.
        int k = jdn - gregorianToJdn(gy, 3, r[1]);
        // Offsets 0..185 fall in the six 31-day months; k = 185 gives month 5 (Shahrivar), day 31.
        if (k >= 0 && k <= 185) {
            month = k / 31;
            day = k % 31 + 1;
        } else {
            if (k >= 0) {
                // 186 is the length of the first six months, so k now counts from Mehr 1. For
                // example, k = 216 becomes 30, which gives Aban (month 7), day 1.
                k -= 186;
            } else {
                y--;
                // A negative k is moved to count from Mehr 1 of the previous year. That day lies
                // 180 days before this Farvardin 1 when the previous year was leap (leap index 1
                // now) and 179 days otherwise. For example, k = -1 after a common year becomes
                // 178, which gives Esfand (month 11), day 29.
                k += r[0] == 1 ? 180 : 179;
            }
            month = 6 + k / 30;
            day = k % 30 + 1;
        }
        year = y;
    }

    /** Reads yyyy/MM/dd text, with a 1-based month. */
    public void parse(String text) {
        // Reads fixed positions: "1403/07/15" gives setDate(1403, 6, 15). Shorter text throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        setDate(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
                Integer.parseInt(text.substring(8, 10)));
    }

    /** The date as yyyy/MM/dd, the text that the tables store and compare. */
    public String getDbDate() {
        // Zero padding keeps text order equal to date order, so "1403/02/10" sorts before
        // "1403/11/01". Locale.US keeps ASCII digits whatever the device locale.
        return String.format(Locale.US, "%04d/%02d/%02d", year, month + 1, day);
    }

    public String getQueryDate() {
        return getDbDate();
    }

    public String toDbDate() {
        return getDbDate();
    }

    public String getDateValue() {
        return getDbDate();
    }

    public String toDbString() {
        return getDbDate();
    }

    public String formatStorage() {
        return getDbDate();
    }

    public String getDateString() {
        return getDbDate();
    }

    public String getFormattedDate() {
        return getDbDate();
    }

    public String toDisplayString() {
        return getDbDate();
    }

    public String formatDate() {
        return getDbDate();
    }

    public String getPersianShortDate() {
        return getDbDate();
    }

    public String getDisplayDate() {
        return getDbDate();
    }

    public String getShortDate() {
        return getDbDate();
    }

    public String formatDisplay() {
        return getDbDate();
    }

    public String toFormattedString() {
        return getDbDate();
    }

    public String getLabel() {
        return getDbDate();
    }

    public String getPersianLongDate() {
        // Unlike getDbDate, builds display text: the weekday name, the unpadded day, the month
        // name and the year. Day 15 of Mehr 1403 gives the weekday followed by "15 مهر 1403".
        return getDayName() + " " + day + " " + getMonthName() + " " + year;
    }

    /** The Julian day number of a Persian date with a 0-based month. */
    private static int toJdn(int year, int month0, int day) {
        // Adds to Farvardin 1 the days of the earlier months: 31 for each of the first six, then
        // one fewer per month after Mehr. For example, month0 7 adds 7*31 - 1 = 216 days.
        return gregorianToJdn(year + 621, 3, yearInfo(year)[1]) + month0 * 31
                - Math.max(month0 - 6, 0) + day - 1;
    }

    /** {leap index (0 for a leap year), March day of Farvardin 1st} for a Persian year. */
    private static int[] yearInfo(int year) {
        int gy = year + 621;
        int leapJ = -14;
        int jp = BREAKS[0];
        int jump = 0;
        // Walks the break table to the interval that holds the year, adding each earlier
        // interval's leap days to leapJ. Afterwards jp is the interval's start and jump its
        // length.
        for (int i = 1; i < BREAKS.length; i++) {
            int jm = BREAKS[i];
            jump = jm - jp;
            if (year < jm) {
                break;
            }
            leapJ += jump / 33 * 8 + jump % 33 / 4;
            jp = jm;
        }
        int n = year - jp;
        // Adds the leap days from the interval's start up to the year itself.
        leapJ += n / 33 * 8 + (n % 33 + 3) / 4;
        if (jump % 33 == 4 && jump - n == 4) {
            leapJ++;
        }
        int leapG = gy / 4 - (gy / 100 + 1) * 3 / 4 - 150;
        // The March day is 20, shifted by the difference between the Persian and Gregorian leap
        // counts.
        int march = 20 + leapJ - leapG;
        if (jump - n < 6) {
            n = n - jump + (jump + 4) / 33 * 33;
        }
        // Java's % keeps the sign of the dividend, so when (n + 1) % 33 is 0 this gives -1, which
        // is mapped to 4 below.
        int leap = ((n + 1) % 33 - 1) % 4;
        if (leap == -1) {
            leap = 4;
        }
        return new int[]{leap, march};
    }

    private static int leapIndex(int year) {
        return yearInfo(year)[0];
    }

    /**
     * gm is 1-based, unlike Calendar's months.
     */
    private static int gregorianToJdn(int gy, int gm, int gd) {
        int d = (gy + (gm - 8) / 6 + 100100) * 1461 / 4 + (153 * ((gm + 9) % 12) + 2) / 5 + gd
                - 34840408;
        return d - (gy + 100100 + (gm - 8) / 6) / 100 * 3 / 4 + 752;
    }

    /**
     * The inverse of gregorianToJdn; returns {year, 1-based month, day}.
     */
    private static int[] jdnToGregorian(int jdn) {
        int j = 4 * jdn + 139361631;
        j = j + (4 * jdn + 183187720) / 146097 * 3 / 4 * 4 - 3908;
        int i = j % 1461 / 4 * 5 + 308;
        int gd = i % 153 / 5 + 1;
        int gm = i / 153 % 12 + 1;
        int gy = j / 1461 - 100100 + (8 - gm) / 6;
        return new int[]{gy, gm, gd};
    }
}
