/*
 * Checks that PersianDate converts between Gregorian instants and Persian year, month and day in
 * both directions. It also covers the text forms, leap years and day clamping, plus the DateUtils
 * month-end and next and previous month helpers. Months are 0-based in getMonth and setDate but
 * 1-based in the stored "yyyy/MM/dd" text, so month 6 is written as 07.
 */
package obterel.com.personalaccounting.persindatepicker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Test;

import obterel.com.personalaccounting.Utils.DateUtils;

public class PersianDateTest {

    /**
     * month1 is 1-based and is shifted to Calendar's 0-based month. The time is set to noon so the
     * instant sits far from either midnight.
     */
    private static long gregorian(int year, int month1, int day) {
        return new GregorianCalendar(year, month1 - 1, day, 12, 0).getTimeInMillis();
    }

    @Test
    public void convertsKnownGregorianDatesBothWays() {
        // Each row is Gregorian year, month (1-based) and day, then Persian year, month (0-based)
        // and day. For example, 2024-03-20 is 1 Farvardin 1403, and 2025-03-20 is 30 Esfand 1403
        // because 1403 is a leap year.
        int[][] pairs = {{2024, 3, 20, 1403, 0, 1}, {2025, 3, 20, 1403, 11, 30},
                {2025, 3, 21, 1404, 0, 1}, {2024, 10, 1, 1403, 6, 10}, {2020, 3, 19, 1398, 11, 29}};
        for (int[] p : pairs) {
            PersianDate date = new PersianDate(gregorian(p[0], p[1], p[2]));
            assertEquals(p[3], date.getYear());
            assertEquals(p[4], date.getMonth());
            assertEquals(p[5], date.getDay());

            // The reverse check starts from an unrelated date, so the result must come from
            // setDate alone.
            PersianDate back = new PersianDate(gregorian(2000, 1, 1));
            back.setDate(p[3], p[4], p[5]);
            GregorianCalendar g = new GregorianCalendar();
            g.setTime(back.getTime());
            assertEquals(p[0], g.get(GregorianCalendar.YEAR));
            assertEquals(p[1] - 1, g.get(GregorianCalendar.MONTH));
            assertEquals(p[2], g.get(GregorianCalendar.DAY_OF_MONTH));
        }
    }

    @Test
    public void storedTextIsFixedWidthWithOneBasedMonthAndParsesBack() {
        PersianDate date = new PersianDate(gregorian(2024, 3, 20));
        assertEquals("1403/01/01", date.getDbDate());
        assertEquals("1403/01/01", date.formatDate());
        // Parsing "07" gives month 6, and toDbString writes it back unchanged.
        date.parse("1398/07/15");
        assertEquals(6, date.getMonth());
        assertEquals("1398/07/15", date.toDbString());
        assertEquals("مهر", date.getMonthName());
    }

    @Test
    public void leapYearsAndEndOfMonthDays() {
        PersianDate date = new PersianDate();
        assertTrue(date.isLeapYear(1399));
        assertTrue(date.isLeapYear(1403));
        assertFalse(date.isLeapYear(1404));
        // Callers pass day 31 for "end of month", and a month past Esfand moves into the next year.
        date.setDate(1403, 6, 31);
        // Mehr 1403 has 30 days, so day 31 clamps to 30. Esfand 1404 has 29. Month 12 becomes
        // Farvardin of 1404 with the day kept.
        assertEquals("1403/07/30", date.getDbDate());
        date.setDate(1404, 11, 31);
        assertEquals("1404/12/29", date.getDbDate());
        date.setDate(1403, 12, 5);
        assertEquals("1404/01/05", date.getDbDate());
    }

    @Test
    public void dateUtilsMonthEndFor31And30And29Or30DayMonths() {
        DateUtils utils = DateUtils.getInstance();
        PersianDate date = new PersianDate();
        // setDate month 1 is Ordibehesht, the second month, so its end is day 31, written as 02.
        // Month 7 is Aban with 30 days, and month 11 is Esfand, with 30 days in leap 1403 and 29
        // in 1404.
        date.setDate(1403, 1, 4);
        assertEquals("1403/02/31", utils.toEndOfMonth(date).getDbDate());
        date.setDate(1403, 7, 4);
        assertEquals("1403/08/30", utils.toEndOfMonth(date).getDbDate());
        date.setDate(1403, 11, 4);
        assertEquals("1403/12/30", utils.toEndOfMonth(date).getDbDate());
        date.setDate(1404, 11, 4);
        assertEquals("1404/12/29", utils.toEndOfMonth(date).getDbDate());
        // The end of a month takes in its last day's records up to the last millisecond.
        assertEquals(new PersianDate(utils.nextMonth(date).getTimeInMillis() + 1).getDbDate(), "1405/02/01");
        assertEquals("1404/12/29", utils.previousMonth(date).getDbDate());
    }
}
