// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private T data;
    private String description = "";
    private int maxVisibleValueCount = 100;
    private boolean pinchZoom;
    private boolean touchEnabled = true;
    private boolean drawGridBackground = true;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /**
     * The description is only stored and never drawn here. MPAndroidChart draws it as text on the
     * chart.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /**
     * This stub handles no touch, so the flag changes nothing. MPAndroidChart uses it to turn its
     * touch gestures, such as highlighting and dragging, on or off.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Number of x slots: the x labels, or the highest x index plus one if that is more. */
    protected int slotCount(List<? extends List<? extends Entry>> series) {
        int slots = data.getXVals().size();
        for (List<? extends Entry> entries : series) {
            for (Entry e : entries) {
                slots = Math.max(slots, e.getXIndex() + 1);
            }
        }
        return Math.max(slots, 1);
    }

    /** Lowest and highest value, both widened to include zero. */
    protected float[] valueRange(List<? extends List<? extends Entry>> series) {
        float min = 0f;
        float max = 0f;
        for (List<? extends Entry> entries : series) {
            for (Entry e : entries) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (max == min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    /** Screen y of a value, given the range from valueRange. */
    protected float yOf(float value, float[] range) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        return bottom - (value - range[0]) / (range[1] - range[0]) * (bottom - top);
    }
}
