/*
 * Opens PersianDatePickerDialog in a Robolectric activity and drives its year, month and day
 * NumberPickers. It checks what reaches OnDateSetListener and how the day picker's range follows
 * the chosen month and year. Months are passed and picked as 0-based indexes: 11 is Esfand, 6 is
 * Mehr and 5 is Shahrivar.
 */
package obterel.com.personalaccounting.persindatepicker.date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import obterel.com.personalaccounting.R;

@RunWith(RobolectricTestRunner.class)
public class PersianDatePickerDialogTest {

    /**
     * Year, month and day, in that order, as last handed to the listener.
     */
    private final int[] picked = new int[3];

    private AlertDialog show(int year, int month, int day) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PersianDatePickerDialog picker = PersianDatePickerDialog.newInstance(new PersianDatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(PersianDatePickerDialog view, int y, int m, int d) {
                picked[0] = y;
                picked[1] = m;
                picked[2] = d;
            }
        }, year, month, day);
        // Shown through the framework fragment manager. Running its pending transactions builds
        // the dialog at once, so getDialog has a dialog to return.
        picker.show(activity.getFragmentManager(), "Datepickerdialog");
        activity.getFragmentManager().executePendingTransactions();
        return (AlertDialog) picker.getDialog();
    }

    @Test
    public void handsBackTheDayThePickerShows() {
        AlertDialog dialog = show(1403, 6, 10);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.mdtp_day);
        // The day picker opens on the day given to newInstance.
        assertEquals(10, day.getValue());
        day.setValue(25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click reach the listener before the
        // array is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{1403, 6, 25}, picked);
    }

    @Test
    public void showsPersianMonthNamesAndTheirLengths() {
        AlertDialog dialog = show(1403, 11, 1);
        NumberPicker month = (NumberPicker) dialog.findViewById(R.id.mdtp_month);
        NumberPicker day = (NumberPicker) dialog.findViewById(R.id.mdtp_day);
        assertEquals("فروردین", month.getDisplayedValues()[0]);
        assertEquals("اسفند", month.getDisplayedValues()[11]);
        // Esfand has 30 days in the leap year 1403 and 29 in 1404; Mehr has 30, Shahrivar 31.
        assertEquals(30, day.getMaxValue());
        NumberPicker year = (NumberPicker) dialog.findViewById(R.id.mdtp_year);
        year.setValue(1404);
        // After each notified change the day range is checked again: from leap 1403 to 1404, then
        // from Esfand to Mehr and to Shahrivar.
        changed(year, 1403, 1404);
        assertEquals(29, day.getMaxValue());
        month.setValue(6);
        changed(month, 11, 6);
        assertEquals(30, day.getMaxValue());
        month.setValue(5);
        changed(month, 6, 5);
        assertEquals(31, day.getMaxValue());
    }

    /**
     * Reaches NumberPicker's private notifyChange by reflection, passing the old and new values,
     * so it depends on that method existing under this name with two int parameters.
     */
    private static void changed(NumberPicker picker, int oldVal, int newVal) {
        // A user's scroll fires the value-change listener; setValue alone does not.
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker, "notifyChange",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, oldVal),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, newVal));
    }
}
