/*
 * Offers one shared instance whose methods move a Persian date to a month boundary. They change
 * the argument in place rather than copying it, so a caller that still needs the old value must
 * pass a new date. The month moves rely on PersianDate.setDate carrying a month outside 0..11 into
 * the year.
 */
package obterel.com.personalaccounting.Utils;

import java.util.Calendar;

import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/**
 * Month arithmetic on Persian dates. Each method moves the date it is given and returns it. A
 * start of month is its first day at 00:00:00.000 and an end of month its last day at
 * 23:59:59.999, so that a range between them keeps both days' records.
 */
public class DateUtils {

    private static final DateUtils instance = new DateUtils();

    public static DateUtils getInstance() {
        return instance;
    }

    /** The first day of the date's month. */
    public <T extends PersianDate> T toStartOfMonth(T date) {
        date.setDate(date.getYear(), date.getMonth(), 1);
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    /** The last day of the date's month. */
    public <T extends PersianDate> T toEndOfMonth(T date) {
        // monthLength gives the month's real end, for example 29 for Esfand of a common year and
        // 30 in a leap year.
        date.setDate(date.getYear(), date.getMonth(), date.monthLength(date.getYear(), date.getMonth()));
        date.set(Calendar.HOUR_OF_DAY, 23);
        date.set(Calendar.MINUTE, 59);
        date.set(Calendar.SECOND, 59);
        date.set(Calendar.MILLISECOND, 999);
        return date;
    }

    /** The last day of the following month. */
    public <T extends PersianDate> T nextMonth(T date) {
        // Day 1 is set first so the move is never clamped to a shorter month. For example, month
        // 11 plus 1 carries into month 0 of the next year, and toEndOfMonth then gives Farvardin
        // 31.
        date.setDate(date.getYear(), date.getMonth() + 1, 1);
        return toEndOfMonth(date);
    }

    /** The last day of the preceding month. */
    public <T extends PersianDate> T previousMonth(T date) {
        // Month 0 minus 1 becomes month 11 of the year before, whose end is day 29 or 30 depending
        // on whether that year is leap.
        date.setDate(date.getYear(), date.getMonth() - 1, 1);
        return toEndOfMonth(date);
    }
}
