/*
 * Converts temperatures between the two scales for display and input, scales dp by the system
 * display density, and maps alarm sound codes to string resources.
 */
package app.bbq.core.util;

import android.content.res.Resources;

import qlnet.com.smartbbqmeter.R;

/**
 * Unit helpers: temperatures between Celsius and Fahrenheit, dp to pixels, alarm sound names.
 */
public class UnitConverter {

    public static float toFahrenheit(float celsius) {
        // Example: 100 becomes 100 * 9 / 5 + 32 = 212.
        return celsius * 9 / 5 + 32;
    }

    public static float toCelsius(float fahrenheit) {
        // Example: 212 becomes (212 - 32) * 5 / 9 = 100.
        return (fahrenheit - 32) * 5 / 9;
    }

    public static float dpToPx(float dp) {
        // Uses the system density rather than an Activity's, e.g. 8 dp at density 2.5 gives 20 px.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    /**
     * The string resource naming an alarm sound; code 0 is alarm off.
     */
    public static int getSoundName(int soundCode) {
        switch (soundCode) {
            case 1:
                return R.string.sound_bell;
            case 2:
                return R.string.sound_beep;
            case 3:
                return R.string.sound_siren;
            default:
                return R.string.sound_off;
        }
    }
}
