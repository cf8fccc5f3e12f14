package app.bbq.core.util;

import android.content.res.Resources;

/**
 * Unit helpers: temperatures between Celsius and Fahrenheit, dp to pixels.
 */
public class UnitConverter {

    public static float toFahrenheit(float celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static float toCelsius(float fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
