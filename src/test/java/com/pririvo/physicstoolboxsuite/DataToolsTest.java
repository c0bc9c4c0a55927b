/*
 * Robolectric tests for the data tools in the drawer: the manual data plot, the dual-sensor
 * grapher and the multi-sensor recorder. The helpers drive the views directly. type writes into a
 * field, pick clicks the chip whose label matches a string resource, and plot presses the plot
 * button and returns whichever screen is then shown. plotted reads the chart's own line data
 * through reflection, so the tests check the points that were actually plotted and not the text
 * that was typed. Recording tests start and stop with the fab, feed sensor values in between, and
 * read the saved CSV back line by line.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class DataToolsTest extends SensorScreens {

    /**
     * Sets the text straight on the EditText, with no key events. This is enough for screens that
     * read the fields when the plot button is clicked.
     */
    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    /** The points of the plot's line, as its chart holds them. */
    private static List<String> plotted(Fragment plot) throws Exception {
        // The chart's field named data is not public, so it is made accessible through reflection.
        Field data = LineChart.class.getDeclaredField("data");
        data.setAccessible(true);
        // Only the first data set is read. Each entry becomes an "x,y" string of floats, for
        // example "2.0,4.5".
        ILineDataSet set = ((LineData) data.get(find(plot.requireView(), LineChart.class))).getDataSets().get(0);
        List<String> points = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            points.add(e.getX() + "," + e.getY());
        }
        return points;
    }

    private Fragment plot(Fragment entry) {
        entry.requireView().findViewById(R.id.plot_button).performClick();
        // Idling the looper lets the fragment transaction started by the click finish, so shown()
        // returns the new screen, or the same one if nothing was replaced.
        ShadowLooper.idleMainLooper();
        return shown();
    }

    @Test
    public void manualDataIsPlottedSortedByXWithItsTitlesAndUnits() throws Exception {
        controller = openFromDrawer(R.id.manual_data_plot);
        Fragment entry = shown();
        assertTrue(entry instanceof ManualDataEntryFragment);
        type(entry, R.id.x_edit_text1, "3");
        type(entry, R.id.y_edit_text1, "9");
        type(entry, R.id.x_edit_text2, "1");
        type(entry, R.id.y_edit_text2, "1");
        type(entry, R.id.x_edit_text3, "5");
        type(entry, R.id.y_edit_text3, "25");
        type(entry, R.id.x_edit_text4, "2");
        type(entry, R.id.y_edit_text4, "4.5");
        type(entry, R.id.x_text_view, "t");
        type(entry, R.id.y_text_view, "d");
        type(entry, R.id.unitx_text_view, "s");
        type(entry, R.id.unity_text_view, "m");

        Fragment plot = plot(entry);
        assertTrue(plot instanceof ManualDataPlotFragment);
        // The rows were typed as (3,9), (1,1), (5,25) and (2,4.5), and come out sorted by x as 1,
        // 2, 3, 5. The title is built as the y label, then "vs", then the x label. Each axis label
        // has its unit in parentheses.
        assertEquals("[1.0,1.0, 2.0,4.5, 3.0,9.0, 5.0,25.0]", plotted(plot).toString());
        assertEquals("d vs t", text(plot, R.id.textView8));
        assertEquals("t (s)", text(plot, R.id.textViewUnitXBottom));
        assertEquals("d (m)", text(plot, R.id.textViewUnitYSide));
    }

    @Test
    public void emptyRowsFourToEightAreLeftOutButTheFirstThreeStay() throws Exception {
        controller = openFromDrawer(R.id.manual_data_plot);
        Fragment entry = shown();
        // Only rows 2 and 6 are filled. Empty rows 1 and 3 still become (0,0) points, while empty
        // rows 4, 5, 7 and 8 are dropped.
        type(entry, R.id.x_edit_text2, "2");
        type(entry, R.id.y_edit_text2, "-1");
        type(entry, R.id.x_edit_text6, "0");
        type(entry, R.id.y_edit_text6, "7");
        type(entry, R.id.x_text_view, "x:");
        type(entry, R.id.y_text_view, "y:");

        Fragment plot = plot(entry);
        // Sorting by x puts the three x = 0 points first: the two empty rows, then (0,7). After
        // them comes (2,-1). The trailing colons typed in the labels do not appear in the title.
        assertEquals("[0.0,0.0, 0.0,0.0, 0.0,7.0, 2.0,-1.0]", plotted(plot).toString());
        assertEquals("y vs x", text(plot, R.id.textView8));
    }

    @Test
    public void aLoneDecimalPointKeepsTheFormInsteadOfPlotting() {
        controller = openFromDrawer(R.id.manual_data_plot);
        Fragment entry = shown();
        type(entry, R.id.x_edit_text1, ".");
        // A lone "." in a field does not parse as a number, so the click leaves the entry form on
        // screen.
        assertTrue(plot(entry) instanceof ManualDataEntryFragment);
    }

    private static void pick(Fragment fragment, int group, int text) {
        ChipGroup chips = fragment.requireView().findViewById(group);
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            if (chip.getText().toString().equals(context().getString(text))) chip.performClick();
        }
    }

    @Test
    public void dualSensorChartsAndRecordsTheTwoPickedSensors() throws Exception {
        addSensor(Sensor.TYPE_PRESSURE);
        addSensor(Sensor.TYPE_LIGHT);
        controller = openFromDrawer(R.id.dual_sensor);
        Fragment selection = shown();
        assertTrue(selection instanceof DualSensorSelectionFragment);
        // With one sensor picked, the plot button only shows the two_sensors_selected toast and
        // stays on the selection screen.
        pick(selection, R.id.chipGroup2, R.string.barometer);
        selection.requireView().findViewById(R.id.plot_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(context().getString(R.string.two_sensors_selected), ShadowToast.getTextOfLatestToast());

        pick(selection, R.id.chipGroup1, R.string.light_meter);
        Fragment graph = plot(selection);
        assertTrue(graph instanceof DualGraphFragment);
        // The two picked sensor names are saved under sensorOne and sensorTwo, in the order of the
        // two chip groups.
        assertEquals(context().getString(R.string.barometer), prefs().getString("sensorOne", ""));
        assertEquals(context().getString(R.string.light_meter), prefs().getString("sensorTwo", ""));

        View fab = graph.requireView().findViewById(R.id.fab);
        // The first fab click starts recording and the second click, further down, stops it and
        // leads to the save prompt.
        fab.performClick();
        feed(Sensor.TYPE_PRESSURE, 1000f);
        feed(Sensor.TYPE_LIGHT, 300f);
        ViewGroup charts = (ViewGroup) graph.requireView();
        XYSeries pressure = awaitPoint(chart(charts.findViewById(R.id.chart)).getSeriesAt(0));
        // A pressure of 1000 is charted and recorded as 100000. This is a factor of 100 over the
        // sensor value, checked to within 0.01.
        assertEquals(100000.0, pressure.getY(pressure.getItemCount() - 1), 0.01);

        fab.performClick();
        List<String> lines = saveAs("dual", "dual");
        assertEquals("time,p,I,", lines.get(1));
        // The dual recorder writes two decimals per value, with a trailing comma after the last
        // column.
        assertTrue(lines.get(3), lines.get(3).endsWith(",100000.00,300.00,"));
    }

    @Test
    public void dualSensorRecordsTheInclinometersAngles() throws Exception {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        addSensor(Sensor.TYPE_LIGHT);
        controller = openFromDrawer(R.id.dual_sensor);
        Fragment selection = shown();
        pick(selection, R.id.chipGroup2, R.string.inclinometer);
        pick(selection, R.id.chipGroup1, R.string.light_meter);
        Fragment graph = plot(selection);

        View fab = graph.requireView().findViewById(R.id.fab);
        fab.performClick();
        // top edge raised by 30 degrees, pointing to magnetic north
        feed(Sensor.TYPE_ACCELEROMETER, 0f, 4.905f, 8.4957f);
        // A field with no x component, along with the tilt, gives an azimuth of zero.
        feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 20f, -40f);
        feed(Sensor.TYPE_LIGHT, 300f);
        fab.performClick();
        List<String> lines = saveAs("tilt", "tilt");
        assertEquals("time,Azimuth,Pitch,Roll,I,", lines.get(1));
        String last = lines.get(lines.size() - 1);
        // The regex allows "-0.000" for the zero angles and either -30.000 or -29.999 for the
        // pitch, to absorb float rounding.
        assertTrue(last, last.matches(".*,-?0\\.000,-(30\\.000|29\\.999),-?0\\.000,300\\.00,"));
    }

    @Test
    public void dualSensorKeepsChartingTheFirstSensorWhenTheSecondAddsNoLine() throws Exception {
        // Only a pressure sensor is added, so the inclinometer picked as the second sensor has
        // nothing to chart.
        addSensor(Sensor.TYPE_PRESSURE);
        controller = openFromDrawer(R.id.dual_sensor);
        Fragment selection = shown();
        pick(selection, R.id.chipGroup2, R.string.barometer);
        pick(selection, R.id.chipGroup1, R.string.inclinometer);
        Fragment graph = plot(selection);
        feed(Sensor.TYPE_PRESSURE, 1000f);
        XYSeries pressure = chart(graph.requireView().findViewById(R.id.chart)).getSeriesAt(0);
        // await polls until the first series holds more than two points. This shows pressure keeps
        // being charted even though the second sensor adds no line.
        await(() -> pressure.getItemCount() > 2);
        assertTrue("points: " + pressure.getItemCount(), pressure.getItemCount() > 2);
    }

    @Test
    public void multiRecordAsksForPermissionsFirst() {
        // No permissions are granted here, so the recorder opens the permission request screen
        // first.
        controller = openFromDrawer(R.id.multi_record);
        assertTrue(shown() instanceof PermissionRequestFragment);
    }

    @Test
    public void multiRecordSavesTheChosenSensorsAndRecordsTheirColumns() throws Exception {
        // Granting location and audio permission, and declaring the barometer and light features,
        // lets the drawer open the setup screen and offer those chips.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT, true);
        addSensor(Sensor.TYPE_ACCELEROMETER);
        addSensor(Sensor.TYPE_PRESSURE);
        addSensor(Sensor.TYPE_LIGHT);
        controller = openFromDrawer(R.id.multi_record);
        Fragment setup = shown();
        assertTrue(setup instanceof MultiSensorSetupFragment);
        // Only the barometer and light chips are picked. The fab saves every choice to the shared
        // preferences before it moves on.
        setup.requireView().findViewById(R.id.baroChip).performClick();
        setup.requireView().findViewById(R.id.lightChip).performClick();
        setup.requireView().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs().getBoolean("multiBarometer", false));
        assertTrue(prefs().getBoolean("multiLight", false));
        // The default of true makes this pass only if the unpicked accelerometer was saved as
        // false, and not simply left unset.
        assertFalse(prefs().getBoolean("multiAccelerometer", true));

        Fragment data = shown();
        assertTrue(data instanceof MultiDataFragment);
        // The picked sensors take fixed slots on the data screen: the barometer in slot 5 and the
        // light meter in slot 7.
        assertEquals(context().getString(R.string.baro), text(data, R.id.sensorName1TextView5));
        assertEquals(context().getString(R.string.light_meter), text(data, R.id.sensorName1TextView7));
        feed(Sensor.TYPE_PRESSURE, 1000f);
        feed(Sensor.TYPE_LIGHT, 50f);

        data.requireView().findViewById(R.id.fab).performClick();
        List<String> lines = saveAs("multi", "multi.csv");
        assertTrue(lines.toString(), lines.contains("time,p,I,"));
        // The multi recorder writes four decimals per value, so 1000 becomes 1000.0000 and not the
        // 100000 seen in the dual grapher.
        assertTrue(lines.get(lines.size() - 1), lines.get(lines.size() - 1).endsWith(",1000.0000,50.0000,"));
    }

    @Test
    public void multiRecordLeftWithoutStopKeepsItsRowsInTheLog() throws Exception {
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER, true);
        addSensor(Sensor.TYPE_PRESSURE);
        controller = openFromDrawer(R.id.multi_record);
        shown().requireView().findViewById(R.id.baroChip).performClick();
        shown().requireView().findViewById(R.id.fab).performClick();
        ShadowLooper.idleMainLooper();
        feed(Sensor.TYPE_PRESSURE, 1000f);

        // Leaving through the drawer without pressing stop must still leave the rows in
        // accelerometer_log.csv in the app's files directory.
        drawer(controller.get(), R.id.manual_data_plot);
        List<String> lines = Files.readAllLines(new File(context().getFilesDir(), "accelerometer_log.csv").toPath());
        assertTrue(lines.toString(), lines.contains("time,p,"));
        assertTrue(lines.toString(), lines.get(lines.size() - 1).endsWith(",1000.0000,"));
    }
}
