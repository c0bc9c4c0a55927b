/*
 * Tests the proximeter screen. Proximity readings set near or not-near text, and without the
 * sensor the drawer only toasts and keeps the accelerometer screen. The pendulum timer lists the
 * time between readings and saves it as CSV. proximitySensor sets both the system feature and a
 * registered sensor before open goes through the drawer.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ProximeterTest extends SensorScreens {

    private Fragment open() {
        controller = openFromDrawer(R.id.proximeter);
        return shown();
    }

    /**
     * Both the feature flag and the sensor are set here; the test without the sensor sets neither.
     */
    private static void proximitySensor() {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
        addSensor(Sensor.TYPE_PROXIMITY);
    }

    @Test
    public void showsNearAndNotNearFromTheProximitySensor() {
        proximitySensor();
        Fragment fragment = open();
        assertTrue(fragment instanceof ProximeterFragment);
        TextView status = fragment.requireView().findViewById(R.id.textView1);
        // A reading of 0 counts as near, and 5 as not near.
        feed(Sensor.TYPE_PROXIMITY, 0f);
        assertEquals(context().getString(R.string.object_near_proximity), status.getText().toString());
        feed(Sensor.TYPE_PROXIMITY, 5f);
        assertEquals(context().getString(R.string.no_object_near), status.getText().toString());
    }

    @Test
    public void withoutAProximitySensorTheDrawerOnlyToasts() {
        Fragment fragment = open();
        assertTrue(fragment instanceof AccelerometerFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("proximity sensor"));
    }

    @Test
    public void pendulumListsAndRecordsThePeriodsBetweenReadings() throws Exception {
        proximitySensor();
        Fragment proximeter = open();
        proximeter.requireView().findViewById(R.id.pendulumButton).performClick();
        ShadowLooper.idleMainLooper();
        Fragment pendulum = shown();
        assertTrue(pendulum instanceof PendulumFragment);
        View fab = pendulum.requireView().findViewById(R.id.fab);
        // This tap starts timing, so the readings fed afterwards reach the pendulum.
        fab.performClick();

        // The first reading only arms the timer; each later pair times one period.
        feed(Sensor.TYPE_PROXIMITY, 5f);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        // The sleep falls inside the first timed pair, so period 1 must be at least 30 ms.
        Thread.sleep(30);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        feed(Sensor.TYPE_PROXIMITY, 0f);
        feed(Sensor.TYPE_PROXIMITY, 5f);
        feed(Sensor.TYPE_PROXIMITY, 5f);

        ListView list = ((PendulumFragment) pendulum).getListView();
        assertEquals(2, list.getAdapter().getCount());
        // Each entry is an event number and a time in milliseconds, separated by whitespace.
        String[] first = list.getAdapter().getItem(0).toString().split("\\s+");
        assertEquals("1", first[0]);
        assertTrue(first[1], Long.parseLong(first[1]) >= 30);
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("2 "));

        fab.performClick();
        // A second tap stops timing. Saving under the name gives a header plus one line per
        // period, three lines in all, with the first period's time unchanged.
        List<String> lines = saveAs("pendulum", "pendulum");
        assertEquals("Event#, Time(ms)", lines.get(0));
        assertEquals("1," + first[1], lines.get(1));
        assertEquals(3, lines.size());
    }
}
