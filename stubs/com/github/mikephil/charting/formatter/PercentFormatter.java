// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class PercentFormatter implements ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        // Ungrouped, unlike the library: 1234.5 gives 1234.5 %, not 1,234.5 %.
        return String.format(Locale.US, "%.1f %%", value);
    }
}
