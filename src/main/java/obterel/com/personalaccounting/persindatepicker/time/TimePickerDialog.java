/*
 * Works like the date dialog. newInstance stores the listener and the start time, and
 * onCreateDialog inflates the time layout as a RadialPickerLayout and bounds its two pickers.
 * Confirming copies the picker values back into the fields and calls the listener, passing that
 * layout as the view. Cancel leaves the fields untouched.
 */
package obterel.com.personalaccounting.persindatepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import obterel.com.personalaccounting.R;

/**
 * Picks an hour of the day (0-23) and a minute, and hands them back when the user confirms.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener callback;
    private int hourOfDay;
    private int minute;

    /**
     * Stores the start time on the instance. hourOfDay must be 0..23 and minute 0..59 to fit the
     * picker ranges set later.
     */
    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.callback = callback;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast requires the layout's root to be a RadialPickerLayout; the same object is
        // handed to the listener.
        final RadialPickerLayout view = (RadialPickerLayout) getActivity().getLayoutInflater().inflate(R.layout.mdtp_time_picker_dialog, null);
        final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.mdtp_hour);
        final NumberPicker minutePicker = (NumberPicker) view.findViewById(R.id.mdtp_minute);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hourOfDay);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minute);

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hourOfDay = hourPicker.getValue();
                        minute = minutePicker.getValue();
                        // With no listener, the dialog closes and the time stays only in the
                        // fields.
                        if (callback != null) {
                            callback.onTimeSet(view, hourOfDay, minute);
                        }
                    }
                })
                .setNegativeButton("انصراف", null)
                .create();
    }
}
