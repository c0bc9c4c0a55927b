package helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pririvo.physicstoolboxsuite.R;

/**
 * Counts the launches of the chart screens and, once the app has been installed for at least
 * firstLimit days and opened at least secondLimit times, asks the user once to rate it in the
 * store. "Later" starts both counts again; "No thanks" and rating end the asking.
 */
public final class ChartHelper {

    private static final String PREFS = "helpers.ChartHelper";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static int firstLimit = 7;
    private static int secondLimit = 10;

    private ChartHelper() {
    }

    /**
     * Days since the first launch before the request may show.
     */
    public static void setFirstLimit(int days) {
        firstLimit = days;
    }

    /**
     * Launches before the request may show.
     */
    public static void setSecondLimit(int launches) {
        secondLimit = launches;
    }

    public static void onLaunch(final Activity activity) {
        if (activity == null) return;
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONE, false)) return;
        long now = System.currentTimeMillis();
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, now);
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putLong(KEY_FIRST_LAUNCH, firstLaunch).putInt(KEY_LAUNCHES, launches).apply();
        if (launches < secondLimit || now - firstLaunch < firstLimit * DAY_MS) return;

        new AlertDialog.Builder(activity)
                .setTitle(R.string.chart_helper_rate_title)
                .setMessage(R.string.chart_helper_rate_message)
                .setPositiveButton(R.string.chart_helper_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + activity.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // No store app on the device: nothing to open.
                        }
                    }
                })
                .setNeutralButton(R.string.chart_helper_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove(KEY_FIRST_LAUNCH).remove(KEY_LAUNCHES).apply();
                    }
                })
                .setNegativeButton(R.string.chart_helper_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                })
                .show();
    }
}
