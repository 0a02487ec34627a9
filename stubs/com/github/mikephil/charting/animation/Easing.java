// Stand-in for MPAndroidChart 2.x Easing (chart library not served by any registry): names the animation curve only.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }
}
