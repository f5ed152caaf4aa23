/*
 * Adds nothing: the no-argument constructor takes the current time and the other a given epoch
 * instant, both through the util class.
 */
package obterel.com.personalaccounting.persindatepicker.calendar;

/**
 * The same Persian date as the util one, under the name that most screens import. It is a
 * subclass, so that these dates can be handed where a util date is expected.
 */
public class PersianDate extends obterel.com.personalaccounting.persindatepicker.util.PersianDate {

    public PersianDate() {
        super();
    }

    public PersianDate(long epochMillis) {
        super(epochMillis);
    }
}
