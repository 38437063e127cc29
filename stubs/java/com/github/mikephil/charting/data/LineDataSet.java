// Stand-in for MPAndroidChart (served by no registry here): only what the statistics screens call.
package com.github.mikephil.charting.data;

import java.util.List;

/** The entries of one line (in ascending x) with its label and colours. */
public class LineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = 0xff000000;
    private int valueTextColor = 0xff000000;
    private int circleColor = 0xff000000;
    private int circleColorHole = 0xffffffff;
    private int highLightColor = 0xff000000;
    private float[] highlightDash;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int color) { valueTextColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setCircleColor(int color) { circleColor = color; }
    public int getCircleColorHole() { return circleColorHole; }
    public void setCircleColorHole(int color) { circleColorHole = color; }
    public int getHighLightColor() { return highLightColor; }
    public void setHighLightColor(int color) { highLightColor = color; }
    public float[] getHighlightDash() { return highlightDash; }

    /** The highlight line is drawn dashed: lineLength on, spaceLength off. */
    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
        highlightDash = new float[]{lineLength, spaceLength};
    }
}
