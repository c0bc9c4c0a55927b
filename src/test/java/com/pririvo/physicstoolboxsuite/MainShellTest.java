package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainShellTest extends AppTest {

    @Test
    public void firstStartShowsTheIntroOnce() {
        MainKotlinActivity activity = Robolectric.buildActivity(MainKotlinActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intro.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(prefs().getBoolean("FIRSTRUN", true));
    }

    @Test
    public void opensOnTheGForceMeterWithItsTitle() {
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        MainKotlinActivity activity = Robolectric.buildActivity(MainKotlinActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof AccelerometerFragment);
        assertEquals(activity.getString(R.string.g_force_meter), activity.tv.getText().toString());
        assertFalse(activity.isFinishing());
    }
}
