// Stand-in for MPAndroidChart 2.x Highlight (chart library not served by any registry): the selected point's place, a type only.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
