// Stand-in for MPAndroidChart (served by no registry here): only what the statistics screens call.
package com.github.mikephil.charting.components;

/** Shows the data set's label under the chart. */
public class Legend extends ComponentBase {
}
