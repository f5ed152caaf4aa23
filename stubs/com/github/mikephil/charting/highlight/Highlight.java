// Stand-in for the chart library com.github.mikephil.charting, which no registry here serves: keeps the data it is given and draws it plainly.
package com.github.mikephil.charting.highlight;

/**
 * Empty, unlike the library's class, which holds an x index and a data set index.
 */
public class Highlight {
}
