/*
 * Opens the light meter from the drawer, feeds light sensor values, and checks the reading label
 * and the chart. It also covers the digital view reached through the bottom navigation, the
 * foot-candle preference, and recording to CSV. Most tests register a light sensor first, while
 * one opens the meter with no sensor at all.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.achartengine.model.XYSeries;
import org.junit.Test;

import java.util.List;

public class LightMeterTest extends SensorScreens {

    private Fragment openLightMeter() {
        addSensor(Sensor.TYPE_LIGHT);
        controller = openFromDrawer(R.id.light_meter);
        return shown();
    }

    /**
     * Selects the digital item in the bottom navigation and returns the fragment shown after it.
     */
    private Fragment toDigital(Fragment chart) {
        return bottomNav(R.id.digital);
    }

    @Test
    public void chartShowsAndPlotsTheLuxReading() throws Exception {
        Fragment fragment = openLightMeter();
        assertTrue(fragment instanceof LightSensorFragment);
        feed(Sensor.TYPE_LIGHT, 250f);
        assertEquals("250.00 lx", text(fragment, R.id.light_value));
        XYSeries series = chart(fragment.requireView()).getSeriesAt(0);
        // One reading adds exactly one point to the first series.
        assertEquals(1, series.getItemCount());
        assertEquals(250.0, series.getY(0), 1e-6);
    }

    @Test
    public void lightMeterOpensOnADeviceWithoutALightSensor() {
        // No light sensor is registered, yet the drawer must still open the chart fragment.
        controller = openFromDrawer(R.id.light_meter);
        assertTrue(shown() instanceof LightSensorFragment);
    }

    @Test
    public void footCandlePrefConvertsTheChartAndTheDigitalReading() throws Exception {
        prefs().edit().putBoolean("footcandle", true).commit();
        Fragment chart = openLightMeter();
        feed(Sensor.TYPE_LIGHT, 250f);
        // 250 lx divided by 10.7639 lx per foot-candle is about 23.2258 fc. The label rounds that
        // to 23.23, while the chart keeps the unrounded value.
        assertEquals("23.23 fc", text(chart, R.id.light_value));
        assertEquals(23.2258, chart(chart.requireView()).getSeriesAt(0).getY(0), 1e-3);

        Fragment digital = toDigital(chart);
        feed(Sensor.TYPE_LIGHT, 250f);
        assertEquals("23.23 fc", text(digital, R.id.lux_text_view));
    }

    @Test
    public void digitalMeterShowsLuxAndRecordsTimeAndIlluminance() throws Exception {
        Fragment digital = toDigital(openLightMeter());
        assertTrue(digital instanceof DigitalFragment);
        View fab = digital.requireView().findViewById(R.id.record_fab);

        fab.performClick();
        feed(Sensor.TYPE_LIGHT, 120.5f);
        assertEquals("120.50 lx", text(digital, R.id.lux_text_view));
        fab.performClick();
        List<String> lines = saveAs("light", "light.csv");
        // The header names time and I, and each row has exactly two columns, with the illuminance
        // to two decimals.
        assertEquals("time,I", lines.get(0));
        String[] row = lines.get(1).split(",");
        assertEquals(lines.get(1), 2, row.length);
        assertEquals("120.50", row[1]);
    }
}
