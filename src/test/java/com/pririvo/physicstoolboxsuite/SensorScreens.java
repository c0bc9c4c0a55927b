package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

/** Helpers of the barometer ... data tools tests: the launcher, its screens, charts and saved files. */
final class SensorScreens {

    private SensorScreens() {
    }

    /** Starts the launcher past the intro and picks this drawer item. */
    static ActivityController<MainKotlinActivity> openFromDrawer(int item) {
        AppTest.prefs().edit().putBoolean("FIRSTRUN", false).commit();
        ActivityController<MainKotlinActivity> controller = Robolectric.buildActivity(MainKotlinActivity.class).setup();
        MainKotlinActivity activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
        return controller;
    }

    static Fragment shown(ActivityController<MainKotlinActivity> controller) {
        return controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    /** Taps this item of the shown screen's bottom navigation and returns the screen then shown. */
    static Fragment bottomNav(ActivityController<MainKotlinActivity> controller, int item) {
        BottomNavigationView bottom = shown(controller).requireView().findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return shown(controller);
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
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
    static XYMultipleSeriesDataset chart(View root) throws Exception {
        Field field = GraphicalView.class.getDeclaredField("dataset");
        field.setAccessible(true);
        return (XYMultipleSeriesDataset) field.get(find(root, GraphicalView.class));
    }

    /** Waits (at most 3 s, for the chart's background task) until this series holds a point. */
    static XYSeries awaitPoint(XYSeries series) throws Exception {
        for (int i = 0; i < 60 && series.getItemCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return series;
    }

    /**
     * Types this name in the file-name dialog of a stopped recording, presses OK, reads the file.
     */
    static List<String> saveAs(String typed, String file) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return Files.readAllLines(new File(AppTest.context().getFilesDir(), file).toPath());
    }
}
