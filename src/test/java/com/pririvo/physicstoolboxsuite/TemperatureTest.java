/*
 * Checks the temperature screens opened from the drawer's system_temperature item. Each test sends
 * a battery temperature broadcast first, then opens the screen and polls the text of tv_total
 * until it changes. The cases are the Celsius reading, the Fahrenheit pref, and the CPU page when
 * there is no thermal zone.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class TemperatureTest extends SensorScreens {

    private static void battery(int tenths) {
        // Sent as a sticky broadcast, so a receiver registered later still gets this last intent.
        // That is why each test sends it before opening the screen.
        context().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths));
    }

    /** The battery stream subscribes on a background thread: waits (at most 3 s) for the reading. */
    private static String reading(Fragment fragment) throws Exception {
        TextView view = fragment.requireView().findViewById(R.id.tv_total);
        String before = view.getText().toString();
        // Polls at most 60 times, 50 ms apart, until the text differs from what it was. If it
        // never changes, the old text is returned and the assertion fails showing it.
        for (int i = 0; i < 60 && view.getText().toString().equals(before); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return view.getText().toString();
    }

    @Test
    public void batteryTemperatureComesFromTheBatteryBroadcast() throws Exception {
        battery(312);
        controller = openFromDrawer(R.id.system_temperature);
        Fragment fragment = shown();
        assertTrue(fragment instanceof BatteryTemperatureFragment);
        assertEquals("31.2 °C", reading(fragment));
    }

    @Test
    public void fahrenheitPrefConvertsTheBatteryTemperature() throws Exception {
        // 312 tenths is 31.2 °C, and 31.2 × 9 / 5 + 32 = 88.16, which is shown rounded as 88.2 °F.
        prefs().edit().putBoolean("mph", true).commit();
        battery(312);
        controller = openFromDrawer(R.id.system_temperature);
        assertEquals("88.2 °F", reading(shown()));
    }

    @Test
    public void cpuScreenSaysNoDataWithoutAThermalZone() throws Exception {
        battery(312);
        controller = openFromDrawer(R.id.system_temperature);
        Fragment fragment = bottomNav(R.id.cpu);
        assertTrue(fragment instanceof CpuTemperatureFragment);
        assertEquals(context().getString(R.string.no_data), reading(fragment));
    }
}
