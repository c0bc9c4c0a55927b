package com.pririvo.physicstoolboxsuite;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.achartengine.model.XYSeries;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Base of the barometer ... data tools tests: the screen shown, its bottom navigation, chart points and saved files. */
abstract class SensorScreens extends AppTest {

    /** The screen the launcher shows now. */
    protected Fragment shown() {
        return shown(controller.get());
    }

    /** Taps this item of the shown screen's bottom navigation and returns the screen then shown. */
    protected Fragment bottomNav(int item) {
        BottomNavigationView bottom = shown().requireView().findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(item);
        ShadowLooper.idleMainLooper();
        return shown();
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
        saveAs(typed);
        return Files.readAllLines(new File(context().getFilesDir(), file).toPath());
    }
}
