/*
 * Shows the Play suite's challenge list and acts as the ChallengeHost for its ChallengeAdapter,
 * giving the adapter UI-thread posting, view inflation, bitmaps, strings and the progress
 * preferences. onCreate must run initChallengeList before anything notifies the adapter. Progress
 * is kept in one private preferences file, which resetProgress clears and getProgressPreferences
 * returns. A separate flag in the default preferences makes the welcome dialog appear on the first
 * run only. Menu items open the info screens or reset progress, and startChallenge launches
 * ChallengeActivity with the challenge's enum ordinal.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import challenge.ChallengeAdapter;
import challenge.ChallengeHost;

/**
 * MainActivityPlay is the main Activity for the Play
 * suite.
 * <ul>
 * <li>It takes inputs from the User and passes them to appropriate Activities
 * <li>It implements a variable which persists between launches of the app
 * </ul>
 */
public class MainActivityPlay extends AppCompatActivity implements ChallengeHost {
    /**
     * Stays null until initChallengeList runs, which is why onResume checks it before notifying.
     */
    ChallengeAdapter adapter;
    /**
     * Set only when the first-run dialog is built, and kept so that onDestroy can dismiss it.
     */
    private AlertDialog dialog;

    /**
     * Uses the same file name as getProgressPreferences, so once this clears it the adapter reads
     * empty progress; notifying the adapter then redraws every row.
     */
    private void resetProgress() {
        SharedPreferences progress = getApplicationContext().getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", MODE_PRIVATE);
        Log.d("MainActivity", "Shared data: " + progress.getAll());
        progress.edit().clear().apply();
        adapter.notifyDataSetChanged();
    }

    private void initChallengeList() {
        ListView challengeList = findViewById(R.id.challenge_menulist);

        SensorManager manager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // initSensors is given the SensorManager before the adapter is created, and this order is
        // kept.
        ChallengeType.initSensors(manager);

        challengeList.setAdapter(adapter = new ChallengeAdapter(this));
    }

    @Override
    public void runOnUi(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public View inflateView(int layout, ViewGroup parent) {
        return ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
    }

    @Override
    public SharedPreferences getProgressPreferences() {
        return getSharedPreferences("net.examplevendor.physicstoolboxplay.PROGRESS", MODE_PRIVATE);
    }

    /**
     * Decodes the resource using the screen's dpi as the target density, so the bitmap is scaled
     * for this display. The outHeight and outWidth fields are filled in again by the decoder.
     */
    @Override
    public Bitmap loadBitmap(int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        options.inScreenDensity = displayMetrics.densityDpi;
        options.outHeight = displayMetrics.heightPixels;
        options.outWidth = displayMetrics.widthPixels;
        return BitmapFactory.decodeResource(getResources(), resourceId, options);
    }

    @Override
    public String getStringResource(int resourceId) {
        return getString(resourceId);
    }

    /**
     * This initiates the activity.
     * <p>Creates the User interface (by loading a .xml layout)
     * <p>Fills the challenge list and shows a welcome dialog on the first run
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_play);

        initChallengeList();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default of true makes a missing key count as the first run. The flag is then written
        // as false before the dialog is built, so the welcome message appears only once.
        if(sp.getBoolean("FIRSTRUNPLAY",true))
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("FIRSTRUNPLAY",false);
            editor.apply();

            SpannableString title = new SpannableString(getString(R.string.startup_welcome_title));
            // The span covers the whole text, so the title is black whatever the theme's text
            // colour.
            title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), 0);

            SpannableString message = new SpannableString(getResources().getText(R.string.startup_welcome_message));
            message.setSpan(new ForegroundColorSpan(Color.BLACK), 0, message.length(), 0);

            // The dialog is built only on a fresh start, not when the activity is being recreated
            // from a saved state.
            if(savedInstanceState == null) {
                dialog = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setTitle(title)
                        .setPositiveButton(R.string.startup_welcome_positivebutton, new DialogInterface.OnClickListener() {
                            // Has no action of its own; pressing the button simply closes the
                            // dialog.
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // OK button pressed
                            }
                        })
                        .create();
                 dialog.show();
            }
        }
    }// ----------------------------------- End onCreate -----------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_play, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        if (dialog != null) {
            dialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids not listed here fall through to the superclass handler.
        switch (item.getItemId()) {
            case R.id.menu_main_about_us:
                Intent aboutIntent = new Intent(getApplicationContext(),
                        AboutActivityPlay.class);
                startActivity(aboutIntent);
                return true;
            case R.id.menu_main_learn_more:
                Intent learnMoreIntent = new Intent(getApplicationContext(),
                        LearnMoreActivity.class);
                startActivity(learnMoreIntent);
                return true;
            // Clears progress at once, with no confirmation step.
            case R.id.menu_main_reset_progress:
                resetProgress();
                return true;
            case R.id.menu_main_user_guide:
                Intent userGuideIntent = new Intent(getApplicationContext(),
                        UserGuideActivity.class);
                startActivity(userGuideIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and whenever the user returns, for example from
        // a challenge, so the rows are refreshed to match the stored progress.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startChallenge(ChallengeType type) {
        Intent i = new Intent(this, ChallengeActivity.class);
        // Only the ordinal is passed, so whatever reads this extra must map it back using the same
        // enum order. Reordering the ChallengeType constants would change which challenge a given
        // ordinal means.
        i.putExtra("net.examplevendor.physicstoolboxplay.CHALLENGE", type.ordinal());
        startActivity(i);
    }

}// ------------------- End MainActivityPlay -----------------------
