/*
 * Adds no behaviour: all three constructors pass straight to FontTextView, so any change to how
 * these views draw belongs there or in the layouts that use them.
 */
package obterel.com.personalaccounting.Utils;

import android.content.Context;
import android.util.AttributeSet;

import obterel.com.personalaccounting.orm.FontTextView;

/**
 * TextView that shows the icon glyphs of the fa_* string resources in the app's font.
 */
public class FontAswoneTextView extends FontTextView {

    public FontAswoneTextView(Context context) {
        super(context);
    }

    public FontAswoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAswoneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
