package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.achartengine.model.XYSeries;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The motion-sensor screens as a user reaches them from the launcher: drawer, bottom bar, record button. */
abstract class MotionScreens extends AppTest {
    protected MainKotlinActivity activity;

    /** Starts the launcher past the intro on a device with these sensors. */
    protected void launch(int... sensorTypes) {
        for (int type : sensorTypes) addSensor(type);
        controller = launcher();
        activity = controller.get();
    }

    protected void drawer(int itemId) {
        drawer(activity, itemId);
    }

    protected void bottom(int itemId) {
        BottomNavigationView navigation = screen().requireView().findViewById(R.id.bottom_navigation);
        navigation.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    protected void info() {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_info));
        ShadowLooper.idleMainLooper();
    }

    /** An info screen names the sensor of this type and measures the rate at which it is fed. */
    protected void assertSensorAndRate(int type) throws InterruptedException {
        Sensor sensor = sensorManager().getDefaultSensor(type);
        assertEquals(activity.getString(R.string.sensor_name) + " " + sensor.getName(), text(R.id.sensorName));
        assertEquals(activity.getString(R.string.vendor) + ": " + sensor.getVendor(), text(R.id.vendor));
        assertRate(type);
    }

    protected void assertRate(int type) throws InterruptedException {
        for (int i = 0; i < 4; i++) {
            Thread.sleep(20);
            feed(type, 1f, 2f, 3f);
        }
        String rate = text(R.id.sample_rate);
        assertTrue(rate, rate.matches(java.util.regex.Pattern.quote(activity.getString(R.string.sensor_collection_rate)) + ": [1-9][0-9]* Hz"));
    }

    protected Fragment screen() {
        return shown(activity);
    }

    protected String text(int viewId) {
        return text(screen(), viewId);
    }

    protected void click(int viewId) {
        screen().requireView().findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the chart task tick a few times and hands its points to the main thread. */
    protected static void tick() throws InterruptedException {
        Thread.sleep(350);
        ShadowLooper.idleMainLooper();
    }

    /** The series the chart in this layout draws. */
    protected XYSeries series(int chartLayoutId, int index) throws Exception {
        return chart(screen().requireView().findViewById(chartLayoutId)).getSeriesAt(index);
    }

    protected static double last(XYSeries series) {
        return series.getY(series.getItemCount() - 1);
    }

    /** Taps record, lets the feeding run, taps stop and answers the name dialog with this name. */
    protected void record(String name, Runnable feeding) {
        click(R.id.fab);
        feeding.run();
        click(R.id.fab);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** The file shared through the chooser the stop dialog starts. */
    protected Intent shared() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }
}
