// Stand-in for MPAndroidChart (served by no registry here): only what the statistics screens call.
package com.github.mikephil.charting.highlight;

/** The selected point. */
public class Highlight {
    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() { return x; }
    public float getY() { return y; }
}
