// Stand-in for MPAndroidChart's ComponentBase (the chart library is not served here): a chart part whose
// switches and colours the plain line drawing does not use.
package com.github.mikephil.charting.components;

public class ComponentBase {
    public void setEnabled(boolean enabled) {
    }

    public void setTextColor(int color) {
    }
}
