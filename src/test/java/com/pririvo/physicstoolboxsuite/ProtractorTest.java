/*
 * Tests the protractor reached from the launcher drawer. With a gravity sensor the drawer starts a
 * separate activity hosting the protractor fragment, which shows a tilt from gravity and an arm
 * angle from a touch. Without the sensor the drawer shows the no-sensor screen under the
 * protractor title. The angle formatters that Koin provides are checked for folding into 0 to 180
 * and under a comma-decimal locale. The ViewUtilsKt point-angle functions are checked with small
 * fixed points.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pririvo.physicstoolboxsuite.activities.MainActivity;

import org.junit.Test;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import app.format.AngleFormatter;
import app.format.DegreeFormatter;
import app.ui.ProtractorFragment;

import java.util.Locale;

public class ProtractorTest extends AppTest {

    private static MainKotlinActivity launcherOnProtractor() {
        MainKotlinActivity main = launcher().get();
        drawer(main, R.id.protractor);
        return main;
    }

    /**
     * Reads a text view from the protractor activity, which is separate from the launcher
     * activity.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerOpensProtractorShowingTiltAndArmAngle() {
        addSensor(Sensor.TYPE_GRAVITY);
        MainKotlinActivity main = launcherOnProtractor();
        // Robolectric records the started intent without running it, so the test builds the
        // protractor activity from that intent itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity protractor = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(protractor.getSupportFragmentManager().findFragmentById(R.id.root_layout) instanceof ProtractorFragment);

        // Gravity 30° off the device's y axis in the screen plane.
        feed(Sensor.TYPE_GRAVITY, 4.905f, 8.496f, 0f);
        // 4.905 and 8.496 are 9.81·sin 30° and 9.81·cos 30°, so gravity lies 30° off the y axis.
        assertEquals("30.0 °", text(protractor, R.id.tilt_angle));
        feed(Sensor.TYPE_GRAVITY, -9.81f, 0f, 0f);
        // Gravity entirely along negative x is 90° from the y axis.
        assertEquals("90.0 °", text(protractor, R.id.tilt_angle));

        // An arm dragged from the vertex (bottom centre) up and to the right, 60° above the
        // horizontal: 120° from the left-hand reference.
        View area = protractor.findViewById(R.id.protractor_area);
        // The touch is 100 px right of the bottom centre and 173.205 px above it; 173.205/100 is
        // tan 60°, and 180 − 60 gives 120° from the left reference.
        float x = area.getWidth() / 2f + 100f, y = area.getHeight() - 173.205f;
        area.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0));
        assertEquals("120.0 °", text(protractor, R.id.arm_angle));
    }

    @Test
    public void withoutGravitySensorTheDrawerShowsNoSensor() {
        MainKotlinActivity main = launcherOnProtractor();
        ShadowLooper.idleMainLooper();
        // Without a gravity sensor no activity is started; the launcher shows the no-sensor
        // fragment but keeps the protractor title.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof NoSensorFragment);
        assertEquals(main.getString(R.string.protractor), main.titleView.getText().toString());
    }

    @Test
    public void anglesKeepTheirValueWhereTheDecimalSeparatorIsAComma() {
        AngleFormatter angle = KoinJavaComponent.get(AngleFormatter.class);
        // The default locale is global state, so it is restored in finally even if the assertion
        // fails, leaving other tests unaffected.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // Under the German locale the output still uses a dot; -12.34 becomes 12.34 and is
            // shown with one decimal.
            assertEquals("12.3 °", angle.format(-12.34));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void formattersFromKoinFoldTheAngleIntoZeroTo180() {
        // The application started Koin with di.AppModules.
        AngleFormatter angle = KoinJavaComponent.get(AngleFormatter.class);
        DegreeFormatter degree = KoinJavaComponent.get(DegreeFormatter.class);
        // The expected values match taking the angle modulo 360 and mirroring anything above 180.
        // For example, 270 gives 90, -200 gives 160, 720 gives 0, and -12.34 gives 347.66, which
        // mirrors to 12.3.
        assertEquals("90.0 °", angle.format(270.0));
        assertEquals("160.0 °", angle.format(-200.0));
        assertEquals("0.0 °", angle.format(720.0));
        assertEquals("12.3 °", angle.format(-12.34));
        // The degree formatter folds the same way: 540.1 reduces to 180.1 and mirrors to 179.9,
        // and -45.66 gives 45.66, rounded to 45.7.
        assertEquals("180.0 °", degree.format(180.0));
        assertEquals("179.9 °", degree.format(540.1));
        assertEquals("45.7 °", degree.format(-45.66));
    }

    @Test
    public void armAngleIsMeasuredInDegreesAtTheVertexFromTheLeftHorizontal() {
        // Right angle at P1 between P2 and P3.
        assertEquals(90f, Math.abs(ViewUtilsKtKt.angleOfThreePoints(new PointF(0f, 0f), new PointF(10f, 0f), new PointF(0f, 10f))), 1e-3f);
        // An arm 45° up to the left of the vertex is 45° from the left-hand reference (up to a turn).
        double arm = ViewUtilsKtKt.angleBetween(new PointF(200f, 400f), new PointF(100f, 300f));
        // IEEEremainder brings the result into the range -180 to 180, so an answer off by whole
        // turns still compares with 45, and abs accepts either sign.
        assertEquals(45.0, Math.abs(Math.IEEEremainder(arm, 360.0)), 1e-3);
    }
}
