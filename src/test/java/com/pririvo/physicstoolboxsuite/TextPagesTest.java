/*
 * Opens text pages the way a user reaches them, then checks each page's text and links. Play's
 * pages are reached by following the launcher's drawer item play and then an options item of the
 * Play activity. The About page of the settings is reached through its preference's click
 * listener. assertPage checks three things: the text holds a phrase, links react to taps, and each
 * URLSpan, clicked in turn, starts an ACTION_VIEW intent for the expected address.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class TextPagesTest extends AppTest {

    /** Opens the page the menu item of Play (reached from the launcher's drawer) starts. */
    private static Activity fromPlayMenu(int itemId) {
        // Uses commit rather than apply, so the value is written synchronously before the launcher
        // is built on the next line.
        prefs().edit().putBoolean("FIRSTRUN", false).commit();
        MainKotlinActivity main = Robolectric.buildActivity(MainKotlinActivity.class).setup().get();
        NavigationView navigationView = main.findViewById(R.id.navigation_view);
        main.onNavigationItemSelected(navigationView.getMenu().findItem(R.id.play));
        // getNextStartedActivity pops the intent the launcher started, so Play is built from that
        // same intent.
        MainActivityPlay play = Robolectric.buildActivity(MainActivityPlay.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(play).clickMenuItem(itemId);
        Intent started = shadowOf(play).getNextStartedActivity();
        // The page class is read from the intent's component, so any activity the item starts can
        // be built here.
        return Robolectric.buildActivity(classOf(started), started).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Class.forName returns Class<?>, hence the unchecked cast. A class that cannot be
            // loaded becomes an AssertionError, so the test fails without needing a throws clause.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The page shows its text; each link is tappable and opens its address. */
    private static void assertPage(Activity page, int textViewId, String text, String... links) {
        TextView view = page.findViewById(textViewId);
        // The whole text is the failure message, so a missing phrase shows what the page actually
        // held.
        assertTrue(view.getText().toString(), view.getText().toString().contains(text));
        assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class);
        // The link count must match exactly. The user guide passes no addresses, so its text must
        // hold no URLSpan at all.
        assertEquals(links.length, spans.length);
        for (int i = 0; i < links.length; i++) {
            spans[i].onClick(view);
            // getNextStartedActivity consumes each intent, so every pass of the loop reads the
            // intent of its own link.
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(links[i]), started.getData());
        }
    }

    @Test
    public void playMenuPagesShowTheirTextsAndLinks() {
        Activity about = fromPlayMenu(R.id.menu_main_about_us);
        assertTrue(about instanceof AboutActivityPlay);
        assertPage(about, R.id.page_text, "About Play", "https://en.wikipedia.org/wiki/Physics");

        Activity learnMore = fromPlayMenu(R.id.menu_main_learn_more);
        assertTrue(learnMore instanceof LearnMoreActivity);
        assertPage(learnMore, R.id.physics_core_textview, "Physics", "https://en.wikipedia.org/wiki/Physics");
        assertPage(learnMore, R.id.careers_core_textview, "Careers", "https://en.wikipedia.org/wiki/Physicist");

        Activity guide = fromPlayMenu(R.id.menu_main_user_guide);
        assertTrue(guide instanceof UserGuideActivity);
        assertPage(guide, R.id.page_text, "Pick a challenge");
    }

    @Test
    public void aboutUsFromTheSettingsShowsItsTextAndLink() {
        PreferencesAccelerometer settings = Robolectric.buildActivity(PreferencesAccelerometer.class).setup().get();
        // Runs what the main looper has queued after setup, before the preference is looked up.
        ShadowLooper.idleMainLooper();
        // The listener is called directly with the preference, without clicking any view.
        settings.findPreference("aboutus").getOnPreferenceClickListener().onPreferenceClick(settings.findPreference("aboutus"));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertPage(about, R.id.page_text, "Sensor Toolbox", "https://en.wikipedia.org/wiki/Sensor");
    }
}
