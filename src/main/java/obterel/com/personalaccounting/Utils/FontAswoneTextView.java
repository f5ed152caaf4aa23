package obterel.com.personalaccounting.Utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that shows the icon glyphs of the fa_* string resources in the app's font.
 */
public class FontAswoneTextView extends TextView {

    public FontAswoneTextView(Context context) {
        super(context);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }

    public FontAswoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }

    public FontAswoneTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fontsazeh.ttf"));
    }
}
