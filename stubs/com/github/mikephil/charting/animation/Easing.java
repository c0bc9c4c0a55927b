// Stand-in for MPAndroidChart (com.github.mikephil.charting), not served by the registry:
// easing curves for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseInOutQuart;

        /** Progress along the curve for time fraction t (0..1). */
        public float ease(float t) {
            // EaseInOutQuart: slow start and end, fast middle.
            if (t < 0.5f) {
                return 8 * t * t * t * t;
            }
            float u = t - 1;
            return 1 - 8 * u * u * u * u;
        }
    }
}
