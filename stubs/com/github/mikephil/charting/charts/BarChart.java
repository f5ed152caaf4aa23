// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends Chart<BarData> {

    private boolean drawBarShadow;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The flag is only stored, and onDraw never reads it, so no bar shadows appear. MPAndroidChart
     * draws a shaded full-height bar behind each bar when this is on.
     */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        List<List<BarEntry>> series = new ArrayList<>();
        for (IBarDataSet set : getData().getDataSets()) {
            series.add(set.getYVals());
        }
        float[] range = valueRange(series);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) slotCount(series);
        float zero = yOf(0f, range);
        paint.setStyle(Paint.Style.FILL);
        for (IBarDataSet set : getData().getDataSets()) {
            List<Integer> colors = set.getColors();
            float space = slot * set.getBarSpacePercent() / 200f;
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = getPaddingLeft() + e.getXIndex() * slot;
                float y = yOf(e.getVal(), range);
                paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
                canvas.drawRect(left + space, Math.min(y, zero), left + slot - space, Math.max(y, zero), paint);
            }
        }
    }
}
