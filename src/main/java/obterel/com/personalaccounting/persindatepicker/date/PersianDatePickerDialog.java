/*
 * Builds its dialog from three NumberPickers. newInstance stores the listener and the start date,
 * onCreateDialog fills the pickers from them, and the confirm button reads the pickers back into
 * the fields and calls the listener. The day picker's upper bound follows the chosen year and
 * month through one shared change listener. The calendar field supplies only month names and month
 * lengths, never the result.
 */
package obterel.com.personalaccounting.persindatepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import obterel.com.personalaccounting.R;
import obterel.com.personalaccounting.persindatepicker.util.PersianDate;

/**
 * Picks a Persian year, month and day. It opens on the date it is given and, when the user
 * confirms, hands back the picked date with a 0-based month. Cancel sends nothing.
 */
public class PersianDatePickerDialog extends DialogFragment {

    /**
     * monthOfYear is 0-based, as in PersianDate, so a caller can pass it straight to setDate.
     */
    public interface OnDateSetListener {
        void onDateSet(PersianDatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener callback;
    private int year;
    private int month;
    private int day;
    /**
     * Its own date is overwritten by the month-name loop and never read back as a result.
     */
    private final PersianDate calendar = new PersianDate();

    /**
     * The values are stored on the instance and read only in onCreateDialog, so they must already
     * be valid: month 0..11 and a day within that month.
     */
    public static PersianDatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        PersianDatePickerDialog dialog = new PersianDatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.mdtp_date_picker_dialog, null);
        final NumberPicker yearPicker = (NumberPicker) view.findViewById(R.id.mdtp_year);
        final NumberPicker monthPicker = (NumberPicker) view.findViewById(R.id.mdtp_month);
        final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.mdtp_day);

        // The range widens to include the start year, so a start year of 1290 gives 1290..1500 and
        // setValue never falls outside it.
        yearPicker.setMinValue(Math.min(year, 1300));
        yearPicker.setMaxValue(Math.max(year, 1500));
        yearPicker.setValue(year);
        String[] monthNames = new String[12];
        // Any year gives the same names: day 1 needs no clamping, and getMonthName depends only on
        // the month.
        for (int i = 0; i < 12; i++) {
            calendar.setDate(year, i, 1);
            monthNames[i] = calendar.getMonthName();
        }
        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(monthNames);
        monthPicker.setValue(month);
        dayPicker.setMinValue(1);
        // The first bound comes from the start month; for example, Esfand (11) of a common year
        // gives 29.
        dayPicker.setMaxValue(calendar.monthLength(year, month));
        dayPicker.setValue(day);

        // One listener serves both pickers, because a change to either can alter the month length.
        // Moving from Shahrivar (31 days) to Mehr lowers the bound to 30.
        NumberPicker.OnValueChangeListener lengthListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                dayPicker.setMaxValue(calendar.monthLength(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(lengthListener);
        monthPicker.setOnValueChangedListener(lengthListener);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are updated before the callback, so the fragment also holds
                        // the confirmed date.
                        year = yearPicker.getValue();
                        month = monthPicker.getValue();
                        day = dayPicker.getValue();
                        // With no listener, the dialog closes and the date is kept only in the
                        // fields.
                        if (callback != null) {
                            callback.onDateSet(PersianDatePickerDialog.this, year, month, day);
                        }
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }
}
