/*
 * Runs the app's main screen: a navigation drawer that switches sensor and tool fragments into the
 * content_frame view. setupDrawerList loads one of two menu arrays, depending on whether an
 * ambient temperature sensor exists, and selectItem turns a position in that array into a fragment
 * after checking hardware features and permissions. The string currentScreen records the shown
 * mode and is what links the methods. The info item swaps in a "...Pref" fragment, back press maps
 * that name to a drawer position again, and the settings item starts a preferences activity for
 * the mode. The orientation lock lives in the default shared preferences under "orientation".
 */
package com.pririvo.physicstoolboxsuite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.nononsenseapps.filepicker.FilePickerActivity;
import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.List;

import shortbread.Shortbread;

public class MainActivity extends AppCompatActivity {

    protected static boolean active, visible;

    private ListView drawerList;
    /**
     * Set to "spectrum" or "spectrogram" just before AnalyzerActivity is started, and passed as an
     * extra whose key is the same text as its value.
     */
    String analyzerMode;
    /**
     * Set only to true, by the sensor scans in setupDrawerList and selectItem, and never cleared.
     * It picks both the drawer array and which switch numbering selectItem uses, so the two must
     * agree.
     */
    private boolean hasThermometer;
    /**
     * Filled by onActivityResult from the file picker result and read by showLoadedFile, which
     * turns it into a string argument.
     */
    File selectedFile;
    /**
     * Every comparison against currentScreen uses == with a string literal. That matches only
     * because equal literals are interned to one instance. Assign it only from literals or from
     * interned strings. A string
     * built at run time, or read from storage, with the same text would match none of the
     * branches.
     */
    String currentScreen;
    private static boolean shown, ready = false;
    /**
     * drawerOpenTitle is fixed to the activity title once, in setupDrawer. currentTitle follows
     * every setTitle call, is shown again by one drawer toggle callback and is saved across
     * recreation.
     */
    private CharSequence drawerOpenTitle, currentTitle;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Entry texts from the chosen menu array. selectItem uses the clicked position as an index
     * into it for the title, so the order of the array entries is the numbering each switch case
     * relies on.
     */
    private String[] drawerItems;
    /**
     * Flipped on every tap of the info item, whatever screen is showing.
     */
    public boolean infoVisible = false;
    /**
     * orientationLock is 1 for landscape and 0 for portrait. It mirrors the "orientation"
     * preference, which onCreate reads and the lock menu item writes.
     */
    int counter = 0, orientationLock = 0;
    /**
     * Holds the fragment chosen by the last selectItem call and is kept between calls. Cases that
     * only start an activity, toast or show a dialog leave it unchanged, so the transaction at the
     * end of selectItem gets whatever fragment it already held.
     */
    Fragment currentFragment = null;

    /**
     * The order in onCreate matters. setupDrawer sets the content view and finds drawerList,
     * setupDrawerList fills that list and drawerItems, and only then can selectItem index
     * drawerItems and use drawerLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setupDrawer();
        setupDrawerList();
        // A stored value of 1 means landscape. A missing key gives the default 0, so a first
        // launch is locked to portrait.
        SharedPreferences sensorPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        if(sensorPrefs.getInt("orientation", 0) == 1){
            orientationLock = 1;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A fresh start opens position 0, which is Accelerometer in both menus. On recreation
        // selectItem is not called; only currentScreen and the title are restored. The saved
        // string is interned because a Bundle gives back a new String object, and the == tests
        // elsewhere need the interned instance.
        if (savedInstanceState == null) {
            selectItem(0);
        } else {
            String savedScreen = savedInstanceState.getString("currentScreen");
            currentScreen = savedScreen == null ? null : savedScreen.intern();
            CharSequence savedTitle = savedInstanceState.getCharSequence("currentTitle");
            if (savedTitle != null) {
                setTitle(savedTitle);
            }
        }

        this.getSupportActionBar().b(R.drawable.ic_menu_white_24dp);

        Shortbread.create(this);
    }



    /**
     * Stores the two values that onCreate reads back under the same keys. currentScreen can be
     * null here, and onCreate handles that case.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentScreen", currentScreen);
        outState.putCharSequence("currentTitle", currentTitle);
    }

    private void setupActionBar() {
        this.getSupportActionBar().a(true);
        this.getSupportActionBar().b(true);
    }

    /**
     * setContentView must run before the findViewById calls, or drawerLayout and drawerList would
     * be null. Both titles start as the activity's own title.
     */
    private void setupDrawer() {
        setContentView(R.layout.drawer);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        drawerLayout.a(R.drawable.drawer_shadow,
                GravityCompat.START);
        drawerOpenTitle = currentTitle = getTitle();
        // One override shows drawerOpenTitle with the back-arrow icon. The other shows
        // currentTitle with the menu icon again, so a title set by setTitle while that callback
        // was pending comes back when it fires.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_menu_white_24dp, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void a(View view) {
                super.a(view);
                MainActivity.this.getSupportActionBar().a(drawerOpenTitle);
                MainActivity.this.getSupportActionBar().b(R.drawable.ic_action_navigation_arrow_back);
            }
            @Override
            public void b(View view) {
                super.b(view);
                MainActivity.super.getSupportActionBar().a(currentTitle);
                MainActivity.super.getSupportActionBar().b(R.drawable.ic_menu_white_24dp);
            }
        };
        drawerToggle.a();
        drawerLayout.a(drawerToggle);
    }

    /**
     * Builds the drawer list. The menu with the thermometer has two more entries from position 5
     * on, which shifts every later position by two; drawerPosition and the two switches in
     * selectItem depend on that offset.
     */
    private void setupDrawerList() {
        SensorManager mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorError = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Stops at the first sensor of type TYPE_AMBIENT_TEMPERATURE. An empty sensor list leaves
        // hasThermometer false, and the shorter menu is used.
        for(int i=0; i<sensorError.size(); i++)
            if (sensorError.get(i).getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
                hasThermometer = true;
                break;
            }
        if(hasThermometer)
            drawerItems = getResources().getStringArray(R.array.drawer_menu);
        else
            drawerItems = getResources().getStringArray(R.array.drawer_menu_no_thermometer);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.drawer_list_item, drawerItems);


        drawerList.setAdapter(adapter);
        // The click listener passes the raw list position on to selectItem, so list order and the
        // switch cases must stay matched.
        drawerList.setOnItemClickListener(new DrawerItemClickListener());


    }

    // Convert abstracted navigational choices to actual fragments
    private void selectItem(int position) {

        // Hardware features are queried again on each call, not cached, so each pick checks them
        // afresh. These flags only choose between a real fragment, a fallback fragment, a toast or
        // a dialog.
        PackageManager pm = getPackageManager();
        boolean hasBarometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
        boolean hasGyro = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        boolean hasProx = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
        boolean hasLight = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        boolean hasMagnetometer = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);

        // Repeats the thermometer scan from setupDrawerList. It can only set the flag to true, so
        // the branch below always matches the menu array that was loaded.
        SensorManager mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorError = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for(int i=0; i<sensorError.size(); i++){
            if(sensorError.get(i).getType() == Sensor.TYPE_AMBIENT_TEMPERATURE){
                hasThermometer = true;
                break;
            }
        }
        getActionBar();

        // This numbering runs 0 to 25. In this menu a missing sensor mostly leads to a toast and
        // an AccelerometerFragment rather than to a fallback fragment.
        if(hasThermometer){
            switch (position) {
                case 0: // 0
                    currentFragment = new AccelerometerFragment();
                    currentScreen = "Accelerometer";
                    getSupportActionBar().b();
                    break;
                case 1: // 1

                    currentFragment = new LinearFragment();

                    currentScreen = "Linear";
                    getSupportActionBar().b();
                    break;
                case 2: // 2
                    
                    // In the other fallback branches of this switch, currentScreen is not
                    // reassigned and keeps its previous value.
                    if (hasGyro) {
                        currentFragment = new GyroFragment();
                        currentScreen = "Gyro";
                    }
                    else {Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a gyroscope", Toast.LENGTH_LONG).show(); currentFragment = new AccelerometerFragment(); currentScreen = "Accelerometer"; }
                    getSupportActionBar().b();
                    break;
                case 3: // 3
                    if (hasBarometer) {
                        currentFragment = new BarometerFragment();
                        currentScreen = "Barometer";
                    } else {
                        Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a barometer", Toast.LENGTH_LONG).show(); currentFragment = new AccelerometerFragment(); }
                    getSupportActionBar().b();
                    break;
                case 4: // 4
                    currentFragment = new RollerFragment();
                    currentScreen = "Roller";
                    getSupportActionBar().b();
                    break;
                case 5: // 5
                    if (!hasThermometer) {
                        Toast.makeText(getApplicationContext(),
                                "Unfortunately your device does not have a hygrometer sensor", Toast.LENGTH_LONG)
                                .show();
                        currentFragment = new AccelerometerFragment();
                    } else {
                        currentFragment = new HygrometerFragment();
                        currentScreen = "Hygrometer";
                    }
                    getSupportActionBar().b();
                    break;
                case 6: // 6
                    if (!hasThermometer) {
                        Toast.makeText(getApplicationContext(),
                                "Unfortunately your device does not have an ambient temperature sensor",
                                Toast.LENGTH_LONG).show();
                    } else {
                        currentFragment = new ThermometerFragment();
                        currentScreen = "Thermometer";
                        getSupportActionBar().b();
                    }
                    break;
                case 7: // 7
                    if (hasProx) {
                        currentFragment = new ProximeterFragment();
                        currentScreen = "Proximeter";
                    }
                    else {Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a proximity sensor", Toast.LENGTH_LONG).show(); currentFragment = new AccelerometerFragment(); }
                    getSupportActionBar().b();
                    break;
                case 8: // 8
                    // Ruler needs API level 21 or higher. On older devices only an error dialog
                    // appears, and currentFragment and currentScreen keep their earlier values.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        currentFragment = new RulerFragment();
                        currentScreen = "Ruler";
                        getSupportActionBar().b();
                    } else {
                        // Alert user that they need a device running Android 5.0 (Lollipop) to use this
                        // mode
                        AlertDialog.Builder ruler = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                        ruler.a(getString(R.string.error));
                        ruler.b(getString(R.string.android_five_or_nwere));
                        ruler.a(getString(R.string.ok), null);
                        ruler.c();
                    }
                    break;
                case 9: // 9
                    if (hasMagnetometer) {
                        currentFragment = new MagnetometerFragment();
                        currentScreen = "Magnetometer";
                    }
                    else {Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a magnetometer", Toast.LENGTH_LONG).show(); currentFragment = new AccelerometerFragment(); }
                    getSupportActionBar().b();
                    break;
                case 10: // 10

                    // Both outcomes set currentScreen. Without a magnetometer the screen becomes
                    // "Accelerometer", so the info and settings items then act as they do for
                    // Accelerometer.
                    if (hasMagnetometer) {
                        currentFragment = new CompassFragment();
                        currentScreen = "Compass";

                        drawerLayout.i(drawerList);
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a magnetometer", Toast.LENGTH_LONG).show();
                        currentFragment = new AccelerometerFragment();
                        currentScreen = "Accelerometer";
                    }
                    getSupportActionBar().b();
                    break;

                case 11: // 11
                    // This menu checks only the GPS feature, not the location permission. Without
                    // GPS only a toast appears, and currentFragment and currentScreen are left as
                    // they were.
                    if (hasGps) {
                        currentScreen = "GPS";

                    currentFragment = new GpsFragment();

                    currentScreen = "GPS";

                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.sensor_not_available), Toast.LENGTH_LONG).show();
                    }
                    getSupportActionBar().b();
                    break;

                case 12: // 12
                    currentFragment = new OrientationFragment();
                    currentScreen = "Orientation";
                    getSupportActionBar().b();
                    break;
                case 13: // 13
                    if (hasLight) {
                        currentFragment = new LightFragment();
                        currentScreen = "Light";
                    }
                    else {
                        Toast.makeText(getApplicationContext(), getString(R.string.light_sensor_not), Toast.LENGTH_LONG).show();
                        currentFragment = new AccelerometerFragment();
                    }
                    getSupportActionBar().b();
                    break;

                case 14: // 14
                    currentFragment = new ColorDetectorFragment();
                    currentScreen = "ColorDetector";
                    getSupportActionBar().b();
                    break;
                case 15: // 15
                    currentFragment = new SoundFragment();
                    currentScreen = "Sound";
                    getSupportActionBar().b();
                    break;
                case 16: // 16
                    currentFragment = new ToneFragment();
                    currentScreen = "Tone";
                    getSupportActionBar().b();
                    break;
                case 17: // 17
                    currentFragment = new OscilloscopeFragment();
                    currentScreen = "Oscilloscope";
                    getSupportActionBar().b();
                    break;
                // No fragment is assigned here. After AnalyzerActivity starts, the code below
                // still hands the earlier currentFragment to the transaction and sets the title
                // from this entry.
                case 18: // 18
                    analyzerMode = "spectrum";
                    Intent i = new Intent(getBaseContext(), AnalyzerActivity.class);
                    i.putExtra("spectrum", analyzerMode);
                    startActivity(i);
                    getSupportActionBar().b();
                    break;
                case 19: // 19
                    analyzerMode = "spectrogram";
                    Intent k = new Intent(getBaseContext(), AnalyzerActivity.class);
                    k.putExtra("spectrogram", analyzerMode);
                    startActivity(k);
                    break;
                case 20: // 20
                    currentFragment = new MultiFragment();
                    currentScreen = "Multi";
                    getSupportActionBar().b();
                    break;
                case 21: // 21
                    currentFragment = new ToneGenFragment();
                    currentScreen = "ToneGen";
                    getSupportActionBar().b();
                    break;
                case 22: // 22
                    currentFragment = new ColorFragment();
                    currentScreen = "Color";
                    getSupportActionBar().c();
                    break;
                case 23: // 23
                    // Strobe needs a camera flash. This menu makes no camera-permission check,
                    // unlike the no-thermometer menu.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        currentFragment = new StrobeFragment();
                        currentScreen = "Strobe";
                        getSupportActionBar().b();

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a camera flash", Toast.LENGTH_LONG).show();
                    }
                    break;
                // Starts MainActivityPlay without changing currentFragment or currentScreen.
                case 24:
                    Intent intentPlay = new Intent(getBaseContext(), MainActivityPlay.class);
                    startActivity(intentPlay);
                    break;
                // Uses the screen name "Color", so the info and settings items treat the results
                // fragment as the Color screen.
                case 25:
                    currentFragment = new ColorResultsFragment();
                    currentScreen = "Color";
                    break;
                // Any other position returns at once and skips the transaction, the list highlight
                // and the drawerItems lookup below.
                default:
                    return;
            }
        }
        else {
            // This numbering runs 0 to 23. A missing sensor here mostly leads to a fallback
            // fragment, and currentScreen is set in both cases, so the info and settings items
            // still find the mode.
            switch (position) {
                case 0: // 0
                    currentFragment = new AccelerometerFragment();
                    currentScreen = "Accelerometer";
                    getSupportActionBar().b();
                    break;
                case 1: // 1
                    if (!hasGyro) {
                        currentFragment = new LinearFallbackFragment();
                    } else {
                        currentFragment = new LinearFragment();
                    }
                    currentScreen = "Linear";
                    getSupportActionBar().b();
                    break;
                case 2: // 2
                    
                    if (!hasGyro) {
                        currentFragment = new GyroFallbackFragment();
                    } else {
                        currentFragment = new GyroFragment();
                    }
                    currentScreen = "Gyro";
                    getSupportActionBar().b();
                    break;
                case 3: // 3
                    if (!hasBarometer) {
                        currentFragment = new BarometerFallbackFragment();
                    } else {
                        currentFragment = new BarometerFragment(); }
                    currentScreen = "Barometer";
                    getSupportActionBar().b();
                    break;
                case 4: // 4
                    currentFragment = new RollerFragment();
                    currentScreen = "Roller";
                    getSupportActionBar().b();
                    break;
                case 5: // 5
                    currentFragment = new ProximeterFragment();
                    currentScreen = "Proximeter";
                    getSupportActionBar().b();
                    break;
                case 6: // 6
                    // The same API 21 limit as in the other menu, written with the named version
                    // constant.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        currentFragment = new RulerFragment();
                        currentScreen = "Ruler";
                        getSupportActionBar().b();
                    } else {
                        // Alert user that they need a device running Android 5.0 (Lollipop) to use this
                        // mode
                        AlertDialog.Builder ruler = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                        ruler.a(getString(R.string.error));
                        ruler.b(getString(R.string.android_five_or_nwere));
                        ruler.a(getString(R.string.ok), null);
                        ruler.c();
                    }
                    break;
                case 7: // 7
                    if (!hasMagnetometer) {
                        currentFragment = new MagnetometerFallbackFragment();
                    } else {
                        currentFragment = new MagnetometerFragment(); }
                    currentScreen = "Magnetometer";
                    getSupportActionBar().b();
                    break;
                case 8: // 8

                    // Without a magnetometer only a dialog appears, and currentFragment and
                    // currentScreen keep their earlier values.
                    if (!hasMagnetometer) {
                        AlertDialog.Builder ruler = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                        ruler.a(getString(R.string.magnetometer_not_detected));
                        ruler.b(getString(R.string.no_magnetometer));
                        ruler.a("OK", null);
                        ruler.c();
                    } else {
                        currentFragment = new CompassFragment();
                        currentScreen = "Compass";
                        getSupportActionBar().b();

                        drawerLayout.i(drawerList);
                    }
                    break;

                case 9: // 9
                    // If the device has no GPS feature, nothing here changes and the case just
                    // breaks.
                    if (hasGps) {
                        // The GPS mode needs the fine location permission
                        int permissionCheckStartGps = checkCallingOrSelfPermission(
                                "android.permission.ACCESS_FINE_LOCATION");
                        if (permissionCheckStartGps == PackageManager.PERMISSION_GRANTED) {
                            currentFragment = new GpsFragment();
                            currentScreen = "GPS";
                            getSupportActionBar().b();
                            getSupportActionBar().b();
                        } else {
                            AlertDialog.Builder prompt = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                            prompt.a(getString(R.string.permission_required));
                            prompt.b(
                                    R.string.this_mode_requires_the_gps_permission_to_be_enabled_to_display_the_latitude_and_longitude);
                            // The permission is requested only when OK is pressed. Request code 1
                            // is shared with the audio, camera and storage requests.
                            prompt.a("OK", new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this,

                                            new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 1);
                                }
                            });
                            prompt.c();
                            // Shown while the fine location permission is not granted. The screen
                            // name is still "GPS", so the GPS preference screens stay reachable.
                            currentFragment = new GpsPermissionFragment();
                            currentScreen = "GPS";
                            getSupportActionBar().b();
                        }
                    }
                    
                    break;

                case 10: // 10
                    // Orientation falls back to the magnetometer fallback fragment when no
                    // magnetometer exists, but the screen name stays "Orientation".
                    if (!hasMagnetometer) {
                        currentFragment = new MagnetometerFallbackFragment();
                    }
                    else {
                        currentFragment = new OrientationFragment();
                    }

                    currentScreen = "Orientation";
                    getSupportActionBar().b();
                    break;
                case 11: // 11
                    if (!hasLight) {
                        currentFragment = new LightFallbackFragment();
                    } else {
                        currentFragment = new LightFragment();
                    }
                    currentScreen = "Light";
                    getSupportActionBar().b();
                    break;

                case 12: // 12
                    currentFragment = new ColorDetectorFragment();
                    currentScreen = "ColorDetector";
                    getSupportActionBar().b();
                    break;

                case 13: // 13
                    // Sound and Tone do not prompt for the permission. Without RECORD_AUDIO they
                    // only switch to their fallback fragments.
                    if (checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        currentFragment = new SoundFragment();
                    }
                    else {
                        currentFragment = new SoundFallbackFragment();
                    }
                    currentScreen = "Sound";
                    getSupportActionBar().b();
                    break;
                case 14: // 14
                    if (checkCallingOrSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED) {
                        currentFragment = new ToneFragment();
                    }
                    else {
                        currentFragment = new ToneFallbackFragment();
                    }
                    currentScreen = "Tone";
                    getSupportActionBar().b();
                    break;
                case 15: // 15
                    // Unlike Sound and Tone, this case prompts for RECORD_AUDIO.
                    // OscilloscopeFragment is shown whether or not the permission is granted yet.
                    int permissionCheckStartRecorder = checkCallingOrSelfPermission("android.permission.RECORD_AUDIO");
                    if (permissionCheckStartRecorder == PackageManager.PERMISSION_GRANTED) {
                        currentFragment = new OscilloscopeFragment();
                        currentScreen = "Oscilloscope";
                        
                    } else {
                        AlertDialog.Builder rec = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                        rec.a(getString(R.string.permission_required));
                        rec.b(R.string.permission_explanation_recorder);
                        rec.a("OK", new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]

                                        {"android.permission.RECORD_AUDIO"}, 1);
                            }
                        });
                        rec.c();
                        currentFragment = new OscilloscopeFragment();
                        currentScreen = "Oscilloscope";
                    }
                    getSupportActionBar().b();
                    break;
                case 16: // 16
                    // Same as the analyzer cases of the thermometer menu: no fragment changes, and
                    // the spectrogram case below does not touch the action bar.
                    analyzerMode = "spectrum";
                    Intent i = new Intent(getBaseContext(), AnalyzerActivity.class);
                    i.putExtra("spectrum", analyzerMode);
                    startActivity(i);
                    getSupportActionBar().b();
                    break;
                case 17: // 17
                    analyzerMode = "spectrogram";
                    Intent k = new Intent(getBaseContext(), AnalyzerActivity.class);
                    k.putExtra("spectrogram", analyzerMode);
                    startActivity(k);
                    break;
                case 18: // 18
                    // In this menu, Multi always uses the fallback fragment, without any hardware
                    // check.
                    currentFragment = new MultiFallbackFragment();
                    currentScreen = "Multi";
                    getSupportActionBar().b();
                    break;
                case 19: // 19
                    currentFragment = new ToneGenFragment();
                    currentScreen = "ToneGen";
                    getSupportActionBar().b();
                    break;
                case 20: // 20
                    currentFragment = new ColorFragment();
                    currentScreen = "Color";
                    getSupportActionBar().c();
                    break;
                case 21: // 21
                    // Two gates: no flash gives only a toast, leaving the fragment as it was; a
                    // flash without camera permission gives a prompt plus StrobePermissionFragment
                    // as a placeholder.
                    if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                        if (checkCallingOrSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                            currentFragment = new StrobeFragment();
                            currentScreen = "Strobe";
                            getSupportActionBar().b();
                            getSupportActionBar().b();
                        } else {
                            AlertDialog.Builder getCam = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                            getCam.a(getString(R.string.permission_required));
                            getCam.b(R.string.camera_permission_stroboscope);
                            getCam.a("OK", new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]

                                            {"android.permission.CAMERA"}, 1);
                                }
                            });
                            getCam.c();
                            currentFragment = new StrobePermissionFragment();

                            currentScreen = "Strobe";
                            getSupportActionBar().b();
                        }
                    }

                    else {
                        Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a camera flash", Toast.LENGTH_LONG).show();
                    }

                    break;
                case 22:
                    Intent intentPlay = new Intent(getBaseContext(), MainActivityPlay.class);
                    startActivity(intentPlay);
                    break;
                // Uses the same screen name, "Color", as the ColorFragment entry two positions up.
                case 23:
                    currentFragment = new ColorResultsFragment();
                    currentScreen = "Color";
                    break;
                default:
                    return;
            }
        }

        // Insert the fragment into the content frame
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Needed because currentFragment can still be null: after a restore onCreate does not call
        // selectItem, so picking an analyzer entry first leaves it unset.
        if (fragmentManager != null && currentFragment != null) {
            fragmentManager.a().a(R.id.content_frame, currentFragment).c();
        }


        // Highlight the selected item, update the title, and close the drawer
        drawerList.setItemChecked(position, true);
        // Reached by every handled case, including ones that picked no new fragment, so the title
        // always follows the tapped entry. drawerItems[position] matches the switch only if the
        // branch taken above fits the loaded array.
        setTitle(drawerItems[position]);
        drawerLayout.i(drawerList);

    }

    // Navigation choice handler
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        /**
         * The list position is the index into whichever menu array setupDrawerList loaded.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);

        }

    }

    /**
     * These helpers pass fixed positions in the no-thermometer numbering, where 7, 13 and 11 are
     * Magnetometer, Sound and Light, and drawerPosition converts them for the loaded menu.
     * selectItem overwrites currentScreen again in the branch it
     * takes.
     */
    public void showMagnetometer (){
        currentScreen = "Magnetometer";
        selectItem(drawerPosition(7));
    }
    
    public void showSound (){
        currentScreen = "Sound";
        selectItem(drawerPosition(13));
    }
    
    public void showLight (){
        currentScreen = "Light";
        selectItem(drawerPosition(11));
    }

    // Converts a position in the no-thermometer numbering to the loaded menu, which has two more
    // entries from position 5 on when a thermometer is present.
    private int drawerPosition(int position) {
        // Example: Magnetometer is 7 without a thermometer. With a thermometer, 7 >= 5 gives 9,
        // the Magnetometer case of that menu. Roller at 4 stays 4 in both menus.
        return hasThermometer && position >= 5 ? position + 2 : position;
    }
    
    /**
     * Shows the chosen file without touching currentScreen, so the info and settings items
     * afterwards still act on the mode shown before.
     */
    public void showLoadedFile(){
        Fragment fFragment = new LoadFileFragment();
        Bundle bundle = new Bundle();
        // The file is passed as its string form. If selectedFile is null the concatenation gives
        // the text "null" rather than throwing.
        bundle.putString("file", selectedFile + "");
        fFragment.setArguments(bundle);
        this.setTitle(getString(R.string.load));
        getSupportFragmentManager().a().a(R.id.content_frame, fFragment).d();
    }

    /**
     * Returns at once after showing the dialog. The request itself starts only when OK is tapped,
     * so a caller that checks the permission right afterwards still sees the old state.
     */
    public void requestStoragePermission(){
        int permissionStoragePermission = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
        if (permissionStoragePermission != PackageManager.PERMISSION_GRANTED){
            AlertDialog.Builder prompt = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            prompt.a(getString(R.string.permission_required));
            prompt.b(R.string.write_file_permission);
            prompt.a("OK", new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]

                            {"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                }
            });
            prompt.c();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the picker started from the load-file menu item. If the result
        // holds several URIs, each one is shown in turn and the last one stays in selectedFile and
        // on screen.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK){
            List<Uri> uris = Utils.getSelectedFilesFromResult(data);
            for (Uri uri : uris) {
                selectedFile = Utils.getFileForUri(uri);
                showLoadedFile();
            }

        }
    }

    /**
     * super.onBackPressed is never called, so this method alone decides what back does.
     */
    @Override
    public final void onBackPressed() {
        drawerLayout.h(drawerList);

        // Each Pref screen set by the info item maps back to a fixed drawer position in the
        // no-thermometer numbering, which drawerPosition converts for the loaded menu. The tests
        // are separate ifs, not else-ifs. Each selectItem call
        // either leaves currentScreen as it was or sets a name without the Pref suffix, and in
        // both cases no later test here matches again.
        if (currentScreen == "LightPref") {
            selectItem(drawerPosition(11));

        }

        if (currentScreen == "AccelerometerPref") {
            selectItem(0);

        }

        if (currentScreen == "LinearPref") {
            selectItem(1);

        }

        if (currentScreen == "GyroPref") {
            selectItem(2);

        }

        if (currentScreen == "BarometerPref") {
            selectItem(3);

        }

        if (currentScreen == "RollerPref") {
            selectItem(4);

        }

        if (currentScreen == "ProximeterPref") {
            selectItem(drawerPosition(5));

        }

        // Example with a thermometer: drawerPosition(6) is 8, which is the Ruler case of that
        // numbering. Without one, 6 is used as it is.
        if (currentScreen == "RulerPref") {
            selectItem(drawerPosition(6));

        }

        if (currentScreen == "MagnetometerPref") {
            selectItem(drawerPosition(7));

        }

        if (currentScreen == "CompassPref") {
            selectItem(drawerPosition(8));

        }

        if (currentScreen == "GPSPref") {
            selectItem(drawerPosition(9));

        }

        if (currentScreen == "OrientationPref") {
            selectItem(drawerPosition(10));

        }

        if (currentScreen == "ColorDetectorPref") {
            selectItem(drawerPosition(12));

        }

        if (currentScreen == "SoundPref") {
            selectItem(drawerPosition(13));

        }

        if (currentScreen == "TonePref") {
            selectItem(drawerPosition(14));

        }

        if (currentScreen == "OscilloscopePref") {
            selectItem(drawerPosition(15));

        }

        if (currentScreen == "MultiPref") {
            selectItem(drawerPosition(18));

        }

        if (currentScreen == "ToneGenPref") {
            selectItem(drawerPosition(19));

        }

        if (currentScreen == "StrobePref") {
            selectItem(drawerPosition(21));

        }

        // finish runs only when this check on the start-side drawer is true. Otherwise back press
        // only does the drawer call and any Pref return above.
        if (drawerLayout.g(GravityCompat.START) == true) {
            finish();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    // Sets the activity's title
    @Override
    public void setTitle(CharSequence title) {
        // Keeps currentTitle in step with the action bar title. The drawer toggle callback and
        // onSaveInstanceState both read that field.
        currentTitle = title;
        getSupportActionBar().a(currentTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    // When user clicks options menu or taps action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // The drawer toggle handles the home button first. The editor is created for every other
        // item, but only the orientation lock uses it.
        SharedPreferences.Editor orientationEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Separate ifs, not a switch. Each one sets a "...Pref" name that no later test
            // checks, so at most one preference fragment is added per tap. On a Pref screen no
            // test matches, and the tap only flips infoVisible.
            case R.id.menu_info:
                infoVisible = !infoVisible;
                if (currentScreen == "ColorDetector") {
                    ColorDetectorPrefFragment pref = new ColorDetectorPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "ColorDetectorPref";

                }
                if (currentScreen == "Gyro") {
                    GyroPrefFragment pref = new GyroPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "GyroPref";

                }

                if (currentScreen == "Barometer") {
                    BarometerPrefFragment pref = new BarometerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "BarometerPref";

                }
                if (currentScreen == "Light") {
                    LightPrefFragment pref = new LightPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "LightPref";

                }
                // Hygrometer, Thermometer and Color keep their screen names after their preference
                // fragment is shown. So a second tap adds it again, and onBackPressed has no
                // matching Pref test for them.
                if (currentScreen == "Hygrometer") {
                    HygrometerPrefFragment pref = new HygrometerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                }
                if (currentScreen == "Thermometer") {
                    ThermometerPrefFragment pref = new ThermometerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                }
                if (currentScreen == "Magnetometer") {
                    MagnetometerPrefFragment pref = new MagnetometerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "MagnetometerPref";
                }
                if (currentScreen == "Accelerometer") {
                    AccelerometerPrefFragment pref = new AccelerometerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "AccelerometerPref";
                }
                if (currentScreen == "Proximeter") {
                    ProximeterPrefFragment pref = new ProximeterPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "ProximeterPref";
                }
                if (currentScreen == "Linear") {
                    LinearPrefFragment pref = new LinearPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "LinearPref";
                }

                if (currentScreen == "Tone") {
                    TonePrefFragment pref = new TonePrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "TonePref";
                }
                if (currentScreen == "Sound") {
                    SoundPrefFragment pref = new SoundPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "SoundPref";
                }

                if (currentScreen == "Multi") {
                    MultiPrefFragment pref = new MultiPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "MultiPref";
                }



                if (currentScreen == "Orientation") {
                    OrientationPrefFragment pref = new OrientationPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "OrientationPref";
                }

                if (currentScreen == "GPS") {
                    GpsPrefFragment pref = new GpsPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "GPSPref";
                }

                if (currentScreen == "Strobe") {
                    StrobePrefFragment pref = new StrobePrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "StrobePref";
                }

                if (currentScreen == "Roller") {
                    RollerPrefFragment pref = new RollerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "RollerPref";
                }

                if (currentScreen == "Color") {
                    ColorPrefFragment pref = new ColorPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                }

                if (currentScreen == "Ruler") {
                    RulerPrefFragment pref = new RulerPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "RulerPref";
                }

                if (currentScreen == "Compass") {
                    CompassPrefFragment pref = new CompassPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "CompassPref";
                }

                if (currentScreen == "Oscilloscope") {
                    OscilloscopePrefFragment pref = new OscilloscopePrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "OscilloscopePref";
                }
                if (currentScreen == "ToneGen") {
                    ToneGenPrefFragment pref = new ToneGenPrefFragment();
                    getSupportFragmentManager().a().a(R.id.content_frame, pref).c();

                    currentScreen = "ToneGenPref";
                }
                return true;
            // Flips between the two locks and stores the new value under "orientation" for
            // onCreate. apply writes in the background and commit writes at once; both store the
            // same key.
            case R.id.menu_portrait_lock:
                if (orientationLock == 1) {
                    orientationLock = 0;
                    orientationEditor.putInt("orientation", orientationLock);
                    orientationEditor.apply();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                }
                else {
                    orientationLock = 1;
                    orientationEditor.putInt("orientation", orientationLock);
                    orientationEditor.commit();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                }

                return true;

            case R.id.menu_load_file:
                {


                    // From API 23 on, requestStoragePermission may only show its dialog. The check
                    // just below runs right away, so after the first grant the user has to tap
                    // this item again.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestStoragePermission();
                    }

                    int permissionStoragePermission = checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");

                    if (permissionStoragePermission == PackageManager.PERMISSION_GRANTED){
                        // Creates the folder if it is missing, so a first run opens the
                        // empty-folder dialog instead of the picker.
                        File f = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
                        if (!f.exists()) {
                            f.mkdir();
                        }

                        File list = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite");
                        String[] entries = list.list();
                        // list() returns null when the path is not a readable directory. Counting
                        // that as 0 gives the same empty-folder dialog.
                        int length = entries == null ? 0 : entries.length;

                        if(length > 0){
                            // Opens the picker on that folder for a single file, with folder
                            // creation turned off. The result comes back through onActivityResult
                            // with request code 0.
                            final Intent intentPicker = new Intent(getApplicationContext(), FilePickerActivity.class);
                            intentPicker.putExtra("android.intent.extra.ALLOW_MULTIPLE", false);
                            intentPicker.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false);
                            intentPicker.putExtra("nononsense.intent.MODE", 0);
                            intentPicker.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite");

                            startActivityForResult(intentPicker, 0);
                        }else{
                            AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this, R.style.FilePickerAlertDialogTheme);

                            alert.a(getString(R.string.empty_folder));
                            alert.b(getString(R.string.no_files));
                            alert.a("OK", null);
                            alert.c();
                        }
                    }
                }
                return true;
            // Each settings activity matches both the mode name and its "...Pref" name, so the
            // same activity opens from either screen. Hygrometer, Thermometer and Altimeter match
            // only the plain name.
            case R.id.action_settings:
                Context context = getApplicationContext();
                if (currentScreen == "Gyro" || currentScreen == "GyroPref") {
                    Intent i = new Intent(context, PreferencesGyroscope.class);
                    startActivity(i);
                }
                if (currentScreen == "Barometer" || currentScreen == "BarometerPref") {
                    Intent i = new Intent(context, PreferencesBarometer.class);
                    startActivity(i);
                }

                if (currentScreen == "Light" || currentScreen == "LightPref") {
                    Intent i = new Intent(context, PreferencesLight.class);
                    startActivity(i);
                }

                if (currentScreen == "Hygrometer") {
                    Intent i = new Intent(context, PreferencesHygrometer.class);
                    startActivity(i);
                }

                if (currentScreen == "Thermometer") {
                    Intent i = new Intent(context, PreferencesThermometer.class);
                    startActivity(i);
                }

                if (currentScreen == "Magnetometer" || currentScreen == "MagnetometerPref") {
                    Intent i = new Intent(context, PreferencesMagnetometer.class);
                    startActivity(i);
                }

                if (currentScreen == "Accelerometer" || currentScreen == "AccelerometerPref") {
                    Intent i = new Intent(context, PreferencesAccelerometer.class);
                    startActivity(i);
                }

                if (currentScreen == "Proximeter" || currentScreen == "ProximeterPref") {
                    Intent i = new Intent(context, PreferencesProximeter.class);
                    startActivity(i);
                }

                if (currentScreen == "Linear" || currentScreen == "LinearPref") {
                    Intent i = new Intent(context, PreferencesLinear.class);
                    startActivity(i);

                }
                if (currentScreen == "Tone" || currentScreen == "TonePref") {
                    Intent i = new Intent(context, PreferencesTone.class);
                    startActivity(i);

                }

                if (currentScreen == "Sound" || currentScreen == "SoundPref") {
                    Intent i = new Intent(context, PreferencesSound.class);
                    startActivity(i);

                }

                if (currentScreen == "Multi" || currentScreen == "MultiPref") {
                    Intent i = new Intent(context, PreferencesActivity.class);
                    startActivity(i);
                }

                if (currentScreen == "Orientation" || currentScreen == "OrientationPref") {
                    Intent i = new Intent(context, PreferencesOrientation.class);
                    startActivity(i);
                }

                if (currentScreen == "GPS" || currentScreen == "GPSPref") {
                    Intent i = new Intent(context, PreferencesGPS.class);
                    startActivity(i);
                }

                if (currentScreen == "Strobe" || currentScreen == "StrobePref") {
                    Intent i = new Intent(context, PreferencesActivity.class);
                    startActivity(i);
                }

                if (currentScreen == "Roller" || currentScreen == "RollerPref") {
                    Intent i = new Intent(context, PreferencesRoller.class);
                    startActivity(i);
                }

                if (currentScreen == "Color" || currentScreen == "ColorPref") {
                    Intent i = new Intent(context, PreferencesColor.class);
                    startActivity(i);
                }

                if (currentScreen == "Ruler" || currentScreen == "RulerPref") {
                    Intent i = new Intent(context, PreferencesRuler.class);
                    startActivity(i);
                }

                if (currentScreen == "Compass" || currentScreen == "CompassPref") {
                    Intent i = new Intent(context, PreferencesColor.class);
                    startActivity(i);
                }

                if (currentScreen == "Oscilloscope" || currentScreen == "OscilloscopePref") {
                    Intent i = new Intent(context, PreferencesColor.class);
                    startActivity(i);

                }

                if (currentScreen == "ToneGen" || currentScreen == "ToneGenPref") {
                    Intent i = new Intent(context, PreferencesColor.class);
                    startActivity(i);
                }

                if (currentScreen == "Altimeter") {
                    Intent i = new Intent(context, PreferencesAltimeter.class);
                    startActivity(i);
                }
                if (currentScreen == "ColorDetector" || currentScreen == "ColorDetectorPref") {
                    Intent i = new Intent(context, PreferencesTone.class);
                    startActivity(i);
                }

        }

        // Reached by the settings item (there is no return in its case) and by any item this
        // method does not handle.
        return super.onOptionsItemSelected(item);
    }


}
