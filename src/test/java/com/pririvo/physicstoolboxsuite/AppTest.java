package com.pririvo.physicstoolboxsuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests. The tests of one JVM share static state, so each test gets its
 * own threads for the screens' AsyncTasks (chart tasks loop until their screen pauses) and a clean
 * FileProvider root cache (each test has new app folders); afterwards the fragments of every
 * activity it started are removed, which stops their sensors, threads and tasks, and Koin, which
 * the application (ProtractorApp) starts for every test, is stopped. Sensors are added to and fed
 * through the Android sensor API.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private final List<Activity> activities = new ArrayList<>();
    private final ActivityLifecycleCallbacks tracker = new ActivityLifecycleCallbacks() {
        @Override public void onActivityCreated(Activity activity, Bundle state) { activities.add(activity); }
        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        @Override public void onActivityDestroyed(Activity activity) { activities.remove(activity); }
    };
    private ExecutorService tasks;

    /** The launcher the test opened, paused and stopped after it (a class that closes its own hides this). */
    protected ActivityController<MainKotlinActivity> controller;

    @Before
    public void isolate() throws Exception {
        tasks = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker);
    }

    @After
    public void cleanUp() {
        if (controller != null) controller.pause().stop();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity instanceof FragmentActivity) {
                FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
                FragmentTransaction removal = fragments.beginTransaction();
                for (Fragment fragment : fragments.getFragments()) removal.remove(fragment);
                try {
                    removal.commitNowAllowingStateLoss();
                } catch (RuntimeException alreadyGone) {
                    // a destroyed host keeps no fragments to stop
                }
            }
        }
        ShadowLooper.idleMainLooper();
        tasks.shutdownNow();
        GlobalContext.INSTANCE.stopKoin();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    protected static SensorManager sensorManager() {
        return (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Adds a sensor of this type to the device. */
    protected static Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    /** Sends one reading of the sensor of this type to every registered listener. */
    protected static void feed(int type, float... values) {
        Sensor sensor = sensorManager().getDefaultSensor(type);
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
                        .setTimestamp(System.nanoTime()).build());
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher past the intro (FIRSTRUN=false). */
    protected static ActivityController<MainKotlinActivity> launcher() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        return Robolectric.buildActivity(MainKotlinActivity.class).setup();
    }

    /** Taps this drawer item and idles the main looper. */
    protected static void drawer(MainKotlinActivity activity, int item) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** Starts the launcher past the intro and taps this drawer item. */
    protected static ActivityController<MainKotlinActivity> openFromDrawer(int item) {
        ActivityController<MainKotlinActivity> launcher = launcher();
        drawer(launcher.get(), item);
        return launcher;
    }

    /** The screen in the launcher's fragment frame. */
    protected static Fragment shown(MainKotlinActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    protected static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds (at most 3 s). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The first view of this type in the tree under view, or null. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The dataset the first chart under root draws. */
    protected static XYMultipleSeriesDataset chart(View root) throws Exception {
        Field field = GraphicalView.class.getDeclaredField("dataset");
        field.setAccessible(true);
        return (XYMultipleSeriesDataset) field.get(find(root, GraphicalView.class));
    }

    /** Types this name in the latest file-name dialog and presses OK. */
    protected static void saveAs(String name) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A microphone hearing a sine from this sample on; each read takes a moment, as a real one does. */
    protected static ShadowAudioRecord.AudioRecordSource sine(double amplitude, double hz, long start) {
        return new ShadowAudioRecord.AudioRecordSource() {
            long n = start;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, n++) {
                    data[offset + i] = (short) Math.round(amplitude * Math.sin(2 * Math.PI * hz * n / 44100));
                }
                try {
                    // as long as a microphone takes to hear them, so readers keep real time
                    Thread.sleep(Math.max(5, size * 1000L / 44100));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
    }
}
