/*
 * Each of the three constructors runs the matching TextView constructor and then sets a typeface
 * built from the fontsazeh.ttf asset, so the font applies whether the view is made in code or
 * inflated from XML.
 */
package obterel.com.personalaccounting.orm;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that uses the font bundled in the app's assets.
 */
public class FontTextView extends TextView {

    /**
     * A new Typeface is created from the asset on every construction, and no instance is shared
     * between views.
     */
    public FontTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }
}
