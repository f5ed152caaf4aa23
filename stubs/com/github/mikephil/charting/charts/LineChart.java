// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends Chart<LineData> {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleYEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleYEnabled(boolean enabled) {
        scaleYEnabled = enabled;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * Draws only one plain polyline per data set, in that set's first color. Unlike the library,
     * it draws no axes, grid lines, circles, values or legend, and it never reads the axis objects
     * or scaleYEnabled.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getData() == null) {
            return;
        }
        List<List<Entry>> series = new ArrayList<>();
        for (ILineDataSet set : getData().getDataSets()) {
            series.add(set.getYVals());
        }
        float[] range = valueRange(series);
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) slotCount(series);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
        for (ILineDataSet set : getData().getDataSets()) {
            Path path = new Path();
            List<Entry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = getPaddingLeft() + (e.getXIndex() + 0.5f) * slot;
                float y = yOf(e.getVal(), range);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(set.getColors().isEmpty() ? Color.GRAY : set.getColors().get(0));
            canvas.drawPath(path, paint);
        }
    }
}
