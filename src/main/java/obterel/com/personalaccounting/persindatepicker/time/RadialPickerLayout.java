/*
 * Only the two-argument constructor exists, so this view is created by layout inflation, not from
 * code with a Context alone.
 */
package obterel.com.personalaccounting.persindatepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The face of the time dialog, holding its hour and minute pickers.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
