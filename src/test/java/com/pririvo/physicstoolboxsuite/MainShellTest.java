/*
 * Tests the main activity's shell. The first start forwards to the intro, and later starts open on
 * the g-force meter. The orientation-lock menu item is checked across recreation, as is whether a
 * recreated activity keeps the drawer tool that was chosen. The stored FIRSTRUN preference decides
 * between the intro and the normal start; the last two tests use launcher() to start past the
 * intro.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

public class MainShellTest extends AppTest {

    @Test
    public void firstStartShowsTheIntroOnce() {
        // With no FIRSTRUN stored, the activity starts the intro, finishes itself and stores
        // FIRSTRUN as false, so the intro is shown only once.
        ActivityController<MainKotlinActivity> controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("FIRSTRUN", true));
        // This controller is a local variable, so the test takes the activity through the rest of
        // its lifecycle itself.
        controller.pause().stop().destroy();
    }

    @Test
    public void opensOnTheGForceMeterWithItsTitle() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        ActivityController<MainKotlinActivity> controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof AccelerometerFragment);
        assertEquals(activity.getString(R.string.g_force_meter), activity.titleView.getText().toString());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Locking landscape recreates the launcher; the lock item then goes back to portrait. */
    @Test
    public void orientationLockReturnsToPortraitAfterRecreation() {
        controller = launcher();
        // The first tap locks landscape, and the lock survives recreate. The second tap, on the
        // new activity, must return to portrait, which is stored as 0 under the orientation
        // preference.
        shadowOf(controller.get()).clickMenuItem(R.id.menu_portrait_lock);
        MainKotlinActivity activity = controller.recreate().get();
        shadowOf(activity).clickMenuItem(R.id.menu_portrait_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, prefs().getInt("orientation", -1));
    }

    /** A rotation keeps the tool shown, with its title, instead of the first screen. */
    @Test
    public void recreationKeepsTheToolShown() {
        controller = launcher();
        drawer(controller.get(), R.id.ruler);
        // recreate plays a configuration change such as a rotation; idling the looper lets any
        // restored fragment transaction finish before the checks.
        MainKotlinActivity activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof RulerFragment);
        assertEquals(activity.getString(R.string.ruler), activity.titleView.getText().toString());
    }
}
