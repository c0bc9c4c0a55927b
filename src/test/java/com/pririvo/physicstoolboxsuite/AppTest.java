package com.pririvo.physicstoolboxsuite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
}
