// Stand-in for MPAndroidChart (served by no registry here): only what the statistics screens call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Draws the line of its data set's entries (ascending x) over the left axis' labels and grid, with
 * the x labels below and the legend under them. A tap selects the nearest entry.
 */
public class LineChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleEnabled = true;
    private LineData data;
    private OnChartValueSelectedListener listener;
    private Entry selected;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public boolean isScaleEnabled() { return scaleEnabled; }
    /** Kept for the callers; this chart never zooms. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public LineData getData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    private List<Entry> entries() {
        return data == null ? null : data.getDataSet().getEntries();
    }

    private float textSize() { return 11 * getResources().getDisplayMetrics().density; }
    private float left() { return getPaddingLeft() + textSize() * 3; }
    private float right() { return getWidth() - getPaddingRight() - textSize(); }
    private float top() { return getPaddingTop() + textSize(); }
    private float bottom() { return getHeight() - getPaddingBottom() - textSize() * 3.5f; }

    private float[] range(List<Entry> list, boolean x) {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Entry e : list) {
            float v = x ? e.getX() : e.getY();
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max == min) {
            max = min + 1;
        }
        return new float[]{min, max};
    }

    private float px(Entry e, float[] xr) { return left() + (e.getX() - xr[0]) / (xr[1] - xr[0]) * (right() - left()); }
    private float py(float y, float[] yr) { return bottom() - (y - yr[0]) / (yr[1] - yr[0]) * (bottom() - top()); }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<Entry> list = entries();
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the left axis is drawn, unlike MPAndroidChart, which by default also draws the
        // right axis and the description text.
        LineDataSet set = data.getDataSet();
        float[] xr = range(list, true);
        float[] yr = range(list, false);
        paint.setTextSize(textSize());
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        // left axis: labels and horizontal grid lines from the lowest to the highest value
        int count = axisLeft.getLabelCount();
        for (int i = 0; i <= count; i++) {
            float value = yr[0] + (yr[1] - yr[0]) * i / count;
            float y = py(value, yr);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(axisLeft.getGridColor());
            // Grid lines are drawn even after setDrawGridLines(false), and the left axis' enabled
            // and drawLabels flags are ignored, unlike MPAndroidChart, which honours them.
            canvas.drawLine(left(), y, right(), y, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axisLeft.getTextColor());
            canvas.drawText(axisLeft.format(value), getPaddingLeft(), y + textSize() / 3, paint);
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left(), bottom(), right(), bottom(), paint);
        // the line, its points and the x labels
        Path path = new Path();
        for (int i = 0; i < list.size(); i++) {
            float x = px(list.get(i), xr), y = py(list.get(i).getY(), yr);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);
        float radius = textSize() / 3;
        for (Entry e : list) {
            float x = px(e, xr), y = py(e.getY(), yr);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(set.getCircleColorHole());
            canvas.drawCircle(x, y, radius / 2, paint);
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(xAxis.getTextColor());
                String label = xAxis.format(e.getX());
                // X labels always go below the plot whatever XAxis position is set, and no value
                // texts are drawn at the points, unlike MPAndroidChart, which by default draws
                // both at the top.
                canvas.drawText(label, x - paint.measureText(label) / 2, bottom() + textSize() * 1.3f, paint);
            }
        }
        if (selected != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            float[] dash = set.getHighlightDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(dash, 0));
            float x = px(selected, xr);
            // Only a vertical highlight line is drawn, unlike MPAndroidChart, which by default
            // also draws a horizontal one.
            canvas.drawLine(x, top(), x, bottom(), paint);
            paint.setPathEffect(null);
        }
        if (legend.isEnabled() && set.getLabel() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(legend.getTextColor());
            canvas.drawText(set.getLabel(), left(), getHeight() - getPaddingBottom() - textSize() / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Entry> list = entries();
        if (list == null || list.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float[] xr = range(list, true);
            Entry nearest = list.get(0);
            for (Entry e : list) {
                if (Math.abs(px(e, xr) - event.getX()) < Math.abs(px(nearest, xr) - event.getX())) {
                    nearest = e;
                }
            }
            // Tapping the selected point again keeps it selected and onNothingSelected is never
            // called, unlike MPAndroidChart, which clears the highlight then.
            selected = nearest;
            invalidate();
            if (listener != null) {
                listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearest.getY()));
            }
        }
        return true;
    }
}
