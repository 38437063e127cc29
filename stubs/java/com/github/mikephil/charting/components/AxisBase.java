// Stand-in for MPAndroidChart (served by no registry here): only what the statistics screens call.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Colours, label count and value formatter of one axis. */
public abstract class AxisBase extends ComponentBase {
    private int axisLineColor = 0xff888888;
    private int gridColor = 0xffdddddd;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private int labelCount = 6;
    private IAxisValueFormatter valueFormatter;

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public int getGridColor() { return gridColor; }
    public void setGridColor(int color) { gridColor = color; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public boolean isDrawLabelsEnabled() { return drawLabels; }
    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
    public int getLabelCount() { return labelCount; }
    /** force is not kept: labels are always spread evenly over the value range. */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(count, 1); }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter formatter) { valueFormatter = formatter; }

    /** The label of a value, through the formatter when one is set. */
    public String format(float value) {
        return valueFormatter == null ? String.valueOf(value) : valueFormatter.getFormattedValue(value, this);
    }
}
