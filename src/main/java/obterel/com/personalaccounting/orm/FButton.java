/*
 * Adds no behaviour: the three constructors call Button's, so it acts as a plain Button and all
 * styling comes from the attributes it is inflated with.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The flat button of the forms and dialogs; its look comes from the layouts.
 */
public class FButton extends Button {

    public FButton(Context context) {
        super(context);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
