/*
 * Robolectric tests of where the launcher sends the user and of the main screen's layout. routeOf
 * builds a fresh StartActivity on each call and turns the intent it starts into a Class through
 * toClass. Because of this, one test can change the shared preferences between calls and watch the
 * target change: no stored address leads to pairing, an address alone leads to the guide, and an
 * address with show_guide false leads to the main screen.
 */
package com.example.bbqtemperature.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import qlnet.com.smartbbqmeter.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Each call sets up a new StartActivity, so it reads whatever was committed before it, and
     * getNextStartedActivity takes that intent off the queue.
     */
    private Class<?> routeOf() {
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return toClass(shadowOf(start).getNextStartedActivity());
    }

    private Class<?> toClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion rather than a checked exception, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void launcherRoutesByPairingAndGuide() {
        assertSame(PairActivity.class, routeOf());
        // commit writes at once, so the next routeOf already sees the address.
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                .putString("MOREN_STR", "00:11:22:33:44:55").commit();
        assertSame(GuideActivity.class, routeOf());
        app.getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE).edit()
                .putBoolean("show_guide", false).commit();
        assertSame(BbqMainActivity.class, routeOf());
    }

    @Test
    public void mainScreenShowsSixChannels() {
        BbqMainActivity main = Robolectric.buildActivity(BbqMainActivity.class).setup().get();
        int[] rows = {R.id.ch1, R.id.ch2, R.id.ch3, R.id.ch4, R.id.ch5, R.id.ch6};
        for (int row : rows) {
            assertEquals(View.VISIBLE, main.findViewById(row).getVisibility());
        }
    }
}
