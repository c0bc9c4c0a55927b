package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.ArFragment;

import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings.DescriptionActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings.ProjectTeamActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.CameraPermissionActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.CompassActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.LaunchScreenActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.OnBoardClass;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.VisualizerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * The AR field visualizer (drawer magna_ar). The ArCoreApk stand-in always answers supported and
 * has no member to switch it, so only the supported path is run.
 */
public class VisualizerTest extends AppTest {

    private static final float EPS = 1e-3f;

    /** Starts the activity of the intent an activity started last. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static Node placedVector(VisualizerActivity visualizer, int index) {
        ArFragment ar = (ArFragment) visualizer.getSupportFragmentManager().findFragmentById(R.id.ux_fragment);
        Scene scene = ar.getArSceneView().getScene();
        return scene.getChildren().get(index);
    }

    /** The splash of the drawer's magna_ar item, once its delay has passed. */
    private static LaunchScreenActivity splash(MainKotlinActivity main) {
        NavigationView nav = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.magna_ar));
        LaunchScreenActivity splash = follow(main, LaunchScreenActivity.class);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void drawerOpensSplashOnboardingThenVisualizerPlacingVectorsAlongTheField() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainKotlinActivity main = Robolectric.buildActivity(MainKotlinActivity.class).setup().get();

        // the first launch shows the slides; their button leads to the camera check
        OnBoardClass onboarding = follow(splash(main), OnBoardClass.class);
        onboarding.getStarted(new View(onboarding));
        ActivityController<CameraPermissionActivity> permission = Robolectric.buildActivity(
                CameraPermissionActivity.class, shadowOf(onboarding).getNextStartedActivity()).setup();
        // so far only the camera is asked for
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(permission.get()).getNextStartedActivity().getAction());
        assertNull(shadowOf(permission.get()).getNextStartedActivity());
        // the user allows the camera: the visualizer opens once and Back does not return here
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        permission.pause().resume();
        VisualizerActivity visualizer = follow(permission.get(), VisualizerActivity.class);
        assertTrue(permission.get().isFinishing());
        // with the camera allowed before, onCreate opens it and finishes, which on a device skips onResume
        CameraPermissionActivity allowed = Robolectric.buildActivity(CameraPermissionActivity.class).create().get();
        assertEquals(VisualizerActivity.class.getName(), shadowOf(allowed).getNextStartedActivity().getComponent().getClassName());
        assertTrue(allowed.isFinishing());
        // later launches go straight to the visualizer
        follow(splash(main), VisualizerActivity.class);

        feed(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f);
        TextView strength = visualizer.findViewById(R.id.field_strength);
        assertEquals("50.0 µT", strength.getText().toString());
        visualizer.findViewById(R.id.place_vector).performClick();
        feed(Sensor.TYPE_MAGNETIC_FIELD, 0f, 100f, 0f);
        visualizer.findViewById(R.id.place_vector).performClick();

        // First vector: length 1 for 50 µT, its y axis turned onto (0.6, 0, -0.8), 0.3 m ahead.
        Node first = placedVector(visualizer, 0);
        assertEquals(1f, first.getLocalScale().y, EPS);
        Vector3 axis = Quaternion.rotateVector(first.getWorldRotation(), Vector3.up());
        assertEquals(0.6f, axis.x, EPS);
        assertEquals(0f, axis.y, EPS);
        assertEquals(-0.8f, axis.z, EPS);
        assertEquals(-0.3f, first.getWorldPosition().z, EPS);
        // Second: twice as long, pointing up.
        Node second = placedVector(visualizer, 1);
        assertEquals(2f, second.getLocalScale().y, EPS);
        assertEquals(1f, Quaternion.rotateVector(second.getWorldRotation(), Vector3.up()).y, EPS);
    }

    @Test
    public void menuOpensDescriptionTeamAndCompass() {
        Sensor sensor = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensor).setName("AK09918 Magnetometer");
        ReflectionHelpers.setField(sensor, "mVendor", "AKM");
        VisualizerActivity visualizer = Robolectric.buildActivity(VisualizerActivity.class).setup().get();

        visualizer.onOptionsItemSelected(new RoboMenuItem(R.id.visualizer_description));
        DescriptionActivity description = follow(visualizer, DescriptionActivity.class);
        assertEquals(description.getString(R.string.sensor_name) + " AK09918 Magnetometer",
                ((TextView) description.findViewById(R.id.sensorName)).getText().toString());
        assertEquals(description.getString(R.string.vendor) + ": AKM",
                ((TextView) description.findViewById(R.id.vendor)).getText().toString());
        assertTrue(links(description.findViewById(R.id.textView16)) > 0);

        visualizer.onOptionsItemSelected(new RoboMenuItem(R.id.visualizer_team));
        assertTrue(links(follow(visualizer, ProjectTeamActivity.class).findViewById(R.id.textView4)) > 0);

        visualizer.onOptionsItemSelected(new RoboMenuItem(R.id.visualizer_compass));
        follow(visualizer, CompassActivity.class);
    }

    private static int links(View view) {
        Spanned text = (Spanned) ((TextView) view).getText();
        return text.getSpans(0, text.length(), URLSpan.class).length;
    }

    /** Heading on the compass screen once its easing has settled. */
    private static String heading(CompassActivity compass) {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return ((TextView) compass.findViewById(R.id.headingTextView)).getText().toString();
    }

    @Test
    public void compassShowsHeadingAndCardinalFromTheOrientationSensor() {
        addSensor(Sensor.TYPE_ORIENTATION);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // The heading is truncated and the easing comes up to 90 from above, so 90.5 reads 90.
        feed(Sensor.TYPE_ORIENTATION, 90.5f, 0f, 0f);
        assertEquals("90° E", heading(compass));
        feed(Sensor.TYPE_ORIENTATION, 225.5f, 0f, 0f);
        assertEquals("225° SW", heading(compass));
    }

    @Test
    public void compassWithoutOrientationSensorUsesGravityAndField() {
        addSensor(Sensor.TYPE_GRAVITY);
        addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        CompassActivity compass = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // Lying flat with its top at 120.5° east of north: north is (-sin, cos) of that in its axes.
        feed(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f);
        feed(Sensor.TYPE_MAGNETIC_FIELD, -17.233f, -10.150f, -40f);
        assertEquals("120° SE", heading(compass));
    }
}
