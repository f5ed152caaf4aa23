// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private final List<Integer> circleColors = new ArrayList<>();
    private int circleColorHole;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void resetCircleColors() {
        circleColors.clear();
    }

    public void setCircleColor(int color) {
        resetCircleColors();
        circleColors.add(color);
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }
}
