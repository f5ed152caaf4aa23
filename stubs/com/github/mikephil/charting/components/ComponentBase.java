// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;

    /**
     * Stored only; unlike the library, disabling hides nothing.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
