package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainShellTest extends AppTest {

    @Test
    public void firstStartShowsTheIntroOnce() {
        ActivityController<MainKotlinActivity> controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("FIRSTRUN", true));
        controller.pause().stop().destroy();
    }

    @Test
    public void opensOnTheGForceMeterWithItsTitle() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        ActivityController<MainKotlinActivity> controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof AccelerometerFragment);
        assertEquals(activity.getString(R.string.g_force_meter), activity.tv.getText().toString());
        assertFalse(activity.isFinishing());
        controller.pause().stop().destroy();
    }
}
