/*
 * Checks the onboarding flow. On a first start, the main activity starts Intro, and every way out
 * of Intro (Skip, Done on the second slide, or getStarted) must start the main activity and finish
 * Intro. Skip must also store FIRSTRUN as false. Buttons are found by their visible label through
 * a recursive walk of the window's view tree, since the test does not use their ids.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class IntroTest extends AppTest {

    /** First start: the launcher opens the intro; its Skip leads back to the main shell. */
    @Test
    public void skipOpensTheMainShell() {
        MainKotlinActivity main = Robolectric.buildActivity(MainKotlinActivity.class).setup().get();
        // With fresh preferences the main activity starts Intro, and that intent is reused to
        // build it.
        Intent intro = shadowOf(main).getNextStartedActivity();
        Intro activity = Robolectric.buildActivity(Intro.class, intro).setup().get();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof IntroFragment);

        button(activity, "SKIP").performClick();

        assertOpensMain(activity);
        // getBoolean defaults to true here, so false shows that the flag was actually written.
        assertFalse(prefs().getBoolean("FIRSTRUN", true));
    }

    /** Next shows the second slide, whose Done opens the main shell; getStarted does the same. */
    @Test
    public void doneOnTheSecondSlideAndGetStartedOpenTheMainShell() {
        Intro activity = Robolectric.buildActivity(Intro.class).setup().get();
        button(activity, "NEXT").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof SecondSlideFragment);

        button(activity, "DONE").performClick();
        assertOpensMain(activity);

        Intro other = Robolectric.buildActivity(Intro.class).setup().get();
        // getStarted is called directly with a null View, the way a layout click handler would be
        // invoked.
        other.getStarted(null);
        assertOpensMain(other);
    }

    private static void assertOpensMain(Intro activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainKotlinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static Button button(Intro activity, String text) {
        return find((ViewGroup) activity.getWindow().getDecorView(), text);
    }

    /**
     * Searches depth-first in child order and returns the first Button whose text equals the label
     * exactly, including case. It returns null when none matches, and a caller's performClick then
     * throws NullPointerException.
     */
    private static Button find(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) return (Button) child;
            if (child instanceof ViewGroup) {
                Button found = find((ViewGroup) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
