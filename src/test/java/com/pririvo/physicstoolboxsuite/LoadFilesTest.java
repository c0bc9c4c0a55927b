/*
 * Checks that the load-file menu item lists only the .csv files in the app's files folder, and
 * that tapping one shows a table of its rows split on commas or on semicolons. It also checks that
 * an empty folder gives a dialog and leaves the current screen in place. Tests write fixture files
 * with write before launching, open the list from the menu, then call choose for each file. choose
 * reads the shown table into nested lists and pops back to the list, so the next file can be
 * tapped.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LoadFilesTest extends AppTest {

    /**
     * Creates or overwrites a file of this name directly in the app's files folder; the tests
     * write their files before launching the activity.
     */
    private static void write(String name, String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(context().getFilesDir(), name))) {
            writer.write(text);
        }
    }

    /**
     * Reads the dialog's standard message view; a dialog without android.R.id.message would make
     * the cast target null and getText throw a NullPointerException.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps the list row of this file name and returns the table of rows then shown. */
    private static List<List<String>> choose(MainKotlinActivity activity, RecyclerView list, String name) {
        // Only row views the RecyclerView has already laid out are scanned, so the caller must
        // measure and lay out the list first.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textview)).getText().toString())) {
                row.performClick();
                // Runs the queued fragment transaction, so the display fragment is the one shown
                // before its table is read.
                ShadowLooper.idleMainLooper();
                assertTrue(shown(activity) instanceof FileDisplayFragment);
                TableLayout table = shown(activity).getView().findViewById(R.id.csv_table);
                List<List<String>> rows = new ArrayList<>();
                for (int r = 0; r < table.getChildCount(); r++) {
                    TableRow tableRow = (TableRow) table.getChildAt(r);
                    List<String> cells = new ArrayList<>();
                    // Every child of a table row is read as a TextView; a child of any other view
                    // type would fail the cast.
                    for (int c = 0; c < tableRow.getChildCount(); c++) cells.add(((TextView) tableRow.getChildAt(c)).getText().toString());
                    rows.add(cells);
                }
                // Returns to the list screen so the next choose call starts from it; the Immediate
                // variant runs the pop at once.
                activity.getSupportFragmentManager().popBackStackImmediate();
                return rows;
            }
        }
        // Reached when no laid-out row's text equals the name, including when the list has no
        // child views yet.
        throw new AssertionError(name + " is not listed");
    }

    /** Load file lists the recorded .csv files; choosing one shows its rows, split on "," or on ";". */
    @Test
    public void listsTheCsvFilesAndShowsTheChosenRows() throws IOException {
        // The second file uses semicolons as separators and commas as decimal marks; the .txt file
        // checks that only .csv files are listed, which makes the count 2.
        write("gforce.csv", "time,gFx,gFy\n0.01,0.1,0.2\n0.02,0.3,0.4\n");
        write("sound.csv", "time;dB\n0,01;40,5\n");
        write("notes.txt", "not a recording");
        MainKotlinActivity activity = launcher().get();

        shadowOf(activity).clickMenuItem(R.id.menu_load_file);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof LoadFilesFragment);
        assertEquals(activity.getString(R.string.load), activity.titleView.getText().toString());
        // Opening the list also shows a notice whose message must be the files-moved string; it is
        // dismissed so it no longer sits over the list.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.files_moved), message(notice));
        notice.dismiss();

        RecyclerView list = shown(activity).getView().findViewById(R.id.recycler_view);
        // Gives the list a fixed size of 480 by 800 pixels and lays it out, so the adapter binds
        // row views that choose can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());

        List<List<String>> rows = choose(activity, list, "gforce.csv");
        assertEquals(List.of(List.of("time", "gFx", "gFy"), List.of("0.01", "0.1", "0.2"), List.of("0.02", "0.3", "0.4")), rows);
        rows = choose(activity, list, "sound.csv");
        // Splitting on semicolons keeps the decimal commas intact: "0,01;40,5" gives the cells
        // "0,01" and "40,5".
        assertEquals(List.of(List.of("time", "dB"), List.of("0,01", "40,5")), rows);
    }

    /** With no files in the app's folder, load file shows the empty-folder dialog and keeps the screen. */
    @Test
    public void noFilesShowsTheDialog() {
        MainKotlinActivity activity = launcher().get();
        Fragment before = shown(activity);

        shadowOf(activity).clickMenuItem(R.id.menu_load_file);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_files), message(dialog));
        // This is an identity check: the same fragment instance must still be shown, so the tap
        // must not replace the screen.
        assertTrue(before == shown(activity));
    }
}
