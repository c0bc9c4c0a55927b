/*
 * Drives the app's main screen, which has a navigation drawer and a content frame whose fragment
 * selectItem swaps. The drawer list comes from one of two string arrays, picked by whether the
 * device reports an ambient-temperature sensor. onCreate sets up the action bar, inflates the
 * drawer layout, fills the list, applies the stored orientation and shows position 0 on a fresh
 * start. Each selection stores a currentSection string. The info menu, the settings menu and
 * onBackPressed read that string to pick a description fragment, a preferences activity or a
 * drawer row to return to. The position tables in selectItem, onBackPressed and the show methods
 * must stay aligned with the two drawer arrays.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.ar.core.ArCoreApk;

import java.util.List;
import java.util.Objects;

public class MainActivity2 extends AppCompatActivity
{
	// These will hold the menu strings from the resource string array
	// used to populate the navigation drawer
	private String[] menuItems;
	/**
	 * Becomes true once a sensor of type TYPE_AMBIENT_TEMPERATURE is found by populateDrawerMenu
	 * or selectItem, and no shown code sets it back to false. It picks the drawer array and which
	 * switch selectItem runs. It also picks which of two position numbers showLight,
	 * showMagnetometer, showSound and onBackPressed pass to selectItem.
	 */
	private boolean hasThermometer;

	// The drawer and its toggle
	private DrawerLayout drawerLayout;
	/**
	 * Found in setupDrawerToggle, so populateDrawerMenu and selectItem, which set its adapter and
	 * its checked row, depend on setupDrawerToggle having run first.
	 */
	private ListView drawerList;
	/**
	 * Built in setupDrawerToggle with two overrides that swap the action bar title and icon.
	 * onOptionsItemSelected hands every menu item to it before its own switch and returns true at
	 * once when it accepts the item.
	 */
	private b1.a_2 drawerToggle;

	// Titles for the action bar
	private CharSequence drawerTitle;
	/**
	 * Title last passed to setTitle. It is saved under "currentTitle" in onSaveInstanceState and
	 * put back on the action bar by the toggle's second override.
	 */
	private CharSequence currentTitle;

	/**
	 * Key shared by selectItem, the info and settings menus and onBackPressed. selectItem stores a
	 * plain name such as "Gyro". The info menu rewrites most names with a "Pref" suffix while a
	 * description is shown, and onBackPressed maps those suffixed names back to a drawer position.
	 */
	String currentSection;
	/**
	 * Hardware level read from the first camera in the two strobe branches of selectItem; only
	 * those branches read it.
	 */
	int cameraHardwareLevel = 0;
	/**
	 * Flipped on every tap of the info menu item, whichever section is showing; this class does
	 * not read it.
	 */
	public boolean infoVisible = false;

	/**
	 * Set to "spectrum" or "spectrogram" just before AnalyzerActivity starts. The same word serves
	 * as both the extra's key and its value.
	 */
	String analyzerType;

	/* The click listener for the drawer list
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position is the row index in the adapter, which equals the index into menuItems, so
			// it lines up with the switch that selectItem runs for this device.
			MainActivity2.this.selectItem(position);
		}
	}

	/**
	 * Must run after setupDrawerToggle has found drawerList. A sensor of type
	 * TYPE_AMBIENT_TEMPERATURE loads R.array.drawer_menu, otherwise
	 * R.array.drawer_menu_no_thermometer is loaded. The chosen array becomes both the adapter's
	 * rows and menuItems, which selectItem later indexes for the title.
	 */
	private void populateDrawerMenu()
	{
	    SensorManager sensorManager =
                (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

        // The loop stops at the first ambient-temperature sensor; an empty sensor list leaves
        // hasThermometer as it was.
        for (int i = 0; i < sensorList.size(); i++)
        {
            if (sensorList.get(i).getType() == Sensor.TYPE_AMBIENT_TEMPERATURE)
            {
                hasThermometer = true;
                break;
            }
        }
	   if(hasThermometer)
	   {
           menuItems = getResources().getStringArray(R.array.drawer_menu);}

	       else {
               menuItems = getResources().getStringArray(R.array.drawer_menu_no_thermometer);}


	    /* Use an array adapter for the list view
		 * fills in the list with elements from menuItems
		 * uses a layout resource that provides TextViews for each item in the list
		 */
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, menuItems);

		drawerList.setAdapter(adapter); // ListView sets the data
		drawerList.setOnItemClickListener(new DrawerItemClickListener()); // set the click listener
	}

	/* Swap the fragments based on the selection in the drawer
	 * setup the fragment, close the drawer, set the new title and the current fragment title
	 */
	private void selectItem(int position)
	{
        // Features are queried on every call. Each sensor-backed entry below checks one of these
        // flags and, when the feature is missing, falls back to a toast with another screen or to
        // a placeholder fragment.
        PackageManager packageManager = getPackageManager();

        // FEATURE_SENSOR_COMPASS gates both the magnetometer and compass entries, and in the
        // no-thermometer table the orientation entry as well.
        boolean hasBarometer = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
        boolean hasGyroscope = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);
        boolean hasProximetry = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);

        boolean hasLight = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT);
        boolean hasCompass = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        boolean hasGps = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
        SensorManager sensorManager =
                (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);

        // Repeats the scan from populateDrawerMenu and can only set hasThermometer to true. While
        // the sensor list is unchanged, the switch chosen below matches the array already in the
        // drawer.
        for (int i = 0; i < sensorList.size(); i++)
        {
            if (sensorList.get(i).getType() == Sensor.TYPE_AMBIENT_TEMPERATURE)
            {
                hasThermometer = true;
                break;
            }
        }

        getActionBar();
        // Positions in this switch follow R.array.drawer_menu. A branch that shows a screen sets
        // currentFragment and currentSection. The code after both switches then puts that fragment
        // in the content frame, checks the row and sets the title from menuItems.
        if (hasThermometer)
            switch (position)
        {
            // Switch the fragment based on the selection
            // And set the title and current section
            case 0:
                currentFragment = new AccelerometerFragment();
                currentSection = "Accelerometer";
                getSupportActionBar().E();
                break;
            case 1:
                currentFragment = new LinearAccelerationFragment();
                currentSection = "Linear";
                getSupportActionBar().E();
                break;
            case 2:
                // Gyro fragment
                if (!hasGyroscope) {
                    // With no gyroscope the user gets a toast and the accelerometer screen.
                    // currentSection becomes "Accelerometer" so the info and settings menus act on
                    // the screen actually shown.
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a gyroscope", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                    currentSection = "Accelerometer";
                } else {
                    currentFragment = new GyroscopeFragment();
                    currentSection = "Gyro";
                }
                getSupportActionBar().E();
                break;
            case 3:
                if (!hasBarometer) {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a barometer", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                } else {
                    currentFragment = new BarometerFragment2();
                    currentSection = "Barometer";
                }
                getSupportActionBar().E();
                break;
            case 4:
                currentFragment = new SensorDataFragment();
                currentSection = "Roller";
                getSupportActionBar().E();
                break;
            case 5:
                if (!hasThermometer) {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a hygrometer sensor", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                } else
                {

                    currentFragment = new HygrometerFragment2();
                    currentSection = "Hygrometer";
                }
                getSupportActionBar().E();
                break;
            case 6:
                if (!hasThermometer) {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have an ambient temperature sensor", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    currentFragment = new ThermometerFragment();
                    currentSection = "Thermometer";
                }
                getSupportActionBar().E();
                break;
            case 7:
                if (!hasProximetry) {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a proximity sensor", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                } else {
                    currentFragment = new ProximeterFragment();
                    currentSection = "Proximeter";
                }
                getSupportActionBar().E();
                break;
            case 8:
                currentFragment = new RulerFragment2();
                currentSection = "Ruler";
                getSupportActionBar().E();
                break;
            case 9:
                if (!hasCompass)
                {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a magnetometer", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                } else {
                    currentFragment = new MagnetometerFragment3();
                    currentSection = "Magnetometer";
                }
                getSupportActionBar().E();
                break;
            // Compass and magnetometer entries both depend on FEATURE_SENSOR_COMPASS; the compass
            // fallback here also names the section "Accelerometer".
            case 10:
                if (!hasCompass)
                {
                    Toast.makeText(getApplicationContext(), "Unfortunately your device does not have a magnetometer", Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                    currentSection = "Accelerometer";
                } else {
                    currentFragment = new CompassFragment();
                    currentSection = "Compass";
                    drawerLayout.f(drawerList);
                }
                getSupportActionBar().E();
                break;
            case 11:
                // Only the FEATURE_LOCATION_GPS feature is tested here. The no-thermometer table
                // also checks ACCESS_FINE_LOCATION before showing GpsLoggerFragment.
                if(hasGps)
                {
                    currentSection = "GPS";
                    currentFragment = new GpsLoggerFragment();
                    currentSection ="GPS";
                } else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.sensor_not_available), Toast.LENGTH_LONG).show();;
                }
                getSupportActionBar().E();
                break;
            case 12:
                // In this table the orientation entry has no sensor check, while position 10 of
                // the other table needs the compass feature.
                currentFragment = new InclinometerFragment();
                currentSection = "Orientation";
                getSupportActionBar().E();
                break;
            case 13:
                if (!hasLight) {
                    Toast.makeText(getApplicationContext(), getString(R.string.light_sensor_not), Toast.LENGTH_LONG).show();
                    currentFragment = new AccelerometerFragment();
                } else {
                    currentFragment = new LightSensorFragment();
                    currentSection = "Light";
                }
                getSupportActionBar().E();
                break;
            case 14:
                currentFragment = new ColorDetectorFragment();
                currentSection = "ColorDetector";
                getSupportActionBar().E();
                break;
            case 15:
                currentFragment = new SoundMeterFragment();
                currentSection = "Sound";
                getSupportActionBar().E();
                break;
            case 16:
                currentFragment = new PitchFragment();
                currentSection = "Tone";
                getSupportActionBar().E();
                break;
            case 17:
                currentFragment = new OscilloscopeFragment();
                currentSection = "Oscilloscope";
                getSupportActionBar().E();
                break;
            case 18:
                // Starts AnalyzerActivity with extra key "spectrum" holding "spectrum". Position
                // 19 does the same with "spectrogram", so the two entries differ only in that
                // word.
                analyzerType = "spectrum";
                Intent spectrumIntent = new Intent(getBaseContext(),
                        AnalyzerActivity.class);
                spectrumIntent.putExtra("spectrum", analyzerType);
                startActivity(spectrumIntent);
                getSupportActionBar().E();
                break;
            case 19:
                 analyzerType = "spectrogram";
                Intent spectrogramIntent = new Intent(getBaseContext(),
                        AnalyzerActivity.class);
                spectrogramIntent.putExtra("spectrogram", analyzerType);
                startActivity(spectrogramIntent);
                break;
            case 20:
                currentFragment = new MultiSensorFragment();
                currentSection = "Multi";
                getSupportActionBar().E();
                break;
            case 21:
                currentFragment = new ToneGeneratorFragment();
                currentSection = "ToneGen";
                getSupportActionBar().E();
                break;
            case 22:
                currentFragment = new ColorGeneratorFragment();
                currentSection = "Color";
                getSupportActionBar().l();
                break;
            case 23:
                if (!(getPackageManager().hasSystemFeature
                        (PackageManager.FEATURE_CAMERA_FLASH)))
                {
                    Toast.makeText(getApplicationContext(),
                                    "Unfortunately your device does not have a camera flash",
                                    Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Below API 23 the camera hardware level is not checked and the older
                    // StroboscopeFragment is shown directly.
                    if (Build.VERSION.SDK_INT >= 23)
                    {
                        CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                        try
                        {
                            String[] cameraIdList = manager.getCameraIdList();
                            // Only the first camera in getCameraIdList, the one whose torch
                            // StroboscopeFragment2 switches, decides. LEVEL_3, LIMITED and FULL
                            // are accepted, as at the no-thermometer position 21.
                            for (String cameraID: cameraIdList)
                            {
                                CameraCharacteristics characteristics =
                                        manager.getCameraCharacteristics(cameraID);
                                Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL "
                                        + characteristics.get
                                        (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                                // characteristics.get returns an Integer, which is unboxed into
                                // the int field here.
                                cameraHardwareLevel =
                                        characteristics.get
                                                (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                                if (cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 ||
                                        cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ||
                                        cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL)
                                {
                                    currentFragment = new StroboscopeFragment2();
                                } else
                                    {
                                    Toast.makeText(getApplicationContext(),
                                            getString(R.string.camera_api_2_not_supported), Toast.LENGTH_LONG).show();
                                    currentFragment = new StroboscopeFragment();
                                }
                                break;
                            }
                        }
                        catch (CameraAccessException ignored){}
                    }
                    else
                    {
                        currentFragment = new StroboscopeFragment();
                    }
                    // currentSection becomes "Strobe" on every path that passes the flash check,
                    // which lets the info and settings menus find the strobe screens.
                    currentSection = "Strobe";
                    getSupportActionBar().E();}
                break;
            case 24:
                // MainActivityPlay opens as a separate activity. The code after the switch still
                // runs and sets the title from this entry's menu text.
                Intent playIntent = new Intent(this.getBaseContext(),
                        MainActivityPlay.class);
                this.startActivity(playIntent);
                break;
            case 25:
                // These two entries store the section "Color". While they are showing, the info
                // menu loads ColorGeneratorDescriptionFragment and settings open PreferencesColor.
                currentFragment = new ManualDataEntryFragment();
                currentSection = "Color";
                break;
            case 26:
                currentFragment = new DualSensorSelectionFragment();
                currentSection = "Color";
                break;
            // Positions past the end of this table return before menuItems is indexed, so the
            // checked row and title stay unchanged.
            default:
                return;
        }
        else switch (position)
        {
            // Switch the fragment based on the selection
            // And set the title and current section
            case 0:
                // Positions here follow R.array.drawer_menu_no_thermometer. A missing sensor leads
                // to a No* placeholder fragment that keeps the entry's own section name, so info
                // and settings behave as they do for the real screen.
                currentFragment = new AccelerometerFragment();
                currentSection = "Accelerometer";
                getSupportActionBar().E();
                break;
            case 1:
                if (!hasGyroscope) {
                    currentFragment = new NoGyroscopeFragment();
                    currentSection = "Linear";
                    getSupportActionBar().E();
                    break;
                } else
                    currentFragment = new LinearAccelerationFragment();
                currentSection = "Linear";
                getSupportActionBar().E();
                break;
            case 2:
                // Gyro
                if (!hasGyroscope) {
                    currentFragment = new NoGyroscopeFragment2();
                    currentSection = "Gyro";
                    getSupportActionBar().E();
                    break;
                } else
                    currentFragment = new GyroscopeFragment();
                currentSection = "Gyro";
                getSupportActionBar().E();
                break;
            case 3:
                if (!hasBarometer) {
                    currentFragment = new NoBarometerFragment();
                    currentSection = "Barometer";
                    getSupportActionBar().E();
                    break;
                } else
                    currentFragment = new BarometerFragment2();
                currentSection = "Barometer";
                getSupportActionBar().E();
                break;
            case 4:
                // Roller
                currentFragment = new SensorDataFragment();
                currentSection = "Roller";
                getSupportActionBar().E();
                break;
            case 5:
                currentFragment = new ProximeterFragment();
                currentSection = "Proximeter";
                getSupportActionBar().E();
                break;
            case 6:
                // Ruler
                currentFragment = new RulerFragment();
                currentSection = "Ruler";
                getSupportActionBar().E();
                break;
            case 7:
                // Magnetometer
                if (!hasCompass) {
                    currentFragment = new NoMagnetometerFragment();
                } else
                    currentFragment = new MagnetometerFragment3();
                currentSection = "Magnetometer";
                getSupportActionBar().E();
                break;
            case 8:
                // Compass fragment
                if (!hasCompass) {
                    // Without a magnetometer, an alert with an OK button and no click listener is
                    // shown in place of a new fragment.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                    builder.p(getString(R.string.magnetometer_not_detected));
                    builder.h(getString(R.string.no_magnetometer));
                    builder.m("OK", null);
                    builder.r();
                } else
                {
                    int orientation = this.getResources().getConfiguration().orientation;
                    // Configuration orientation 2 is ORIENTATION_LANDSCAPE. The compass then
                    // forces portrait and shows a toast, overriding the orientation set in
                    // onCreate or by the lock menu until something sets it again.
                    if(orientation == 2)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Toast.makeText(this.getApplicationContext(),
                                R.string.compass_portrait, Toast.LENGTH_SHORT).show();
                    }
                    currentFragment = new CompassFragment();
                    currentSection = "Compass";
                    getSupportActionBar().E();
                    drawerLayout.f(drawerList);
                }
                break;
            case 9:
                if (hasGps)
                {
                    // Without ACCESS_FINE_LOCATION an explanation dialog appears and NoGpsFragment
                    // fills the frame. The permission is requested only if the user taps OK.
                    if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED)
                    {
                        currentFragment = new GpsLoggerFragment();
                        currentSection = "GPS";
                        getSupportActionBar().E();
                    }
                    else
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,
                                R.style.AppCompatAlertDialogStyle);
                        builder.p(getString(R.string.permission_required));
                        builder.g(R.string.this_mode_requires_the_gps_permission_to_be_enabled_to_display_the_latitude_and_longitude);
                        builder.m("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Request code 1 is shared with the RECORD_AUDIO and CAMERA
                                // requests made further down in this method.
                                ActivityCompat.requestPermissions(
                                        MainActivity2.this,
                                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        1);
                            }
                        });
                        builder.r();
                        currentFragment = new NoGpsFragment();
                        currentSection = "GPS";
                    }
                    getSupportActionBar().E();
                }
                break;
            case 10:
                if (!hasCompass) {
                    currentFragment = new NoMagnetometerFragment();
                    currentSection = "Orientation";
                    getSupportActionBar().E();
                    break;
                } else
                    currentFragment = new InclinometerFragment();
                currentSection = "Orientation";
                getSupportActionBar().E();
                break;
            case 11:
                if (!hasLight) {
                    currentFragment = new NoLightFragment();
                    currentSection = "Light";
                    getSupportActionBar().E();
                    break;
                } else
                    currentFragment = new LightSensorFragment();
                currentSection = "Light";
                getSupportActionBar().E();
                break;
            case 12:
                currentFragment = new ColorDetectorFragment();
                currentSection = "ColorDetector";
                getSupportActionBar().E();
                break;
            case 13:
                // The sound and pitch entries need RECORD_AUDIO. Without it they show
                // SoundPermissionFragment or PitchPermissionFragment under the same section name,
                // so info and settings still work from there.
                if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    currentFragment = new SoundMeterFragment();
                    currentSection = "Sound";
                    getSupportActionBar().E();
                }
                else
                {
                    currentFragment = new SoundPermissionFragment();
                    currentSection = "Sound";
                    getSupportActionBar().E();
                }
                break;
            case 14:
                if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    currentFragment = new PitchFragment();
                    currentSection = "Tone";
                    getSupportActionBar().E();
                }
                else
                {
                    currentFragment = new PitchPermissionFragment();
                    currentSection = "Tone";
                    getSupportActionBar().E();
                }
                break;
            case 15:
                // Oscilloscope
                if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    currentFragment = new OscilloscopeFragment();
                    currentSection = "Oscilloscope";
                    getSupportActionBar().E();
                }
                else
                {
                    // Unlike the sound and pitch entries, the oscilloscope shows a permission
                    // dialog and still installs OscilloscopeFragment while RECORD_AUDIO is
                    // missing.
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,
                            R.style.Theme_MaterialComponents_Light_Dialog_Alert);
                    builder.p(getString(R.string.permission_required));
                    builder.g(R.string.permission_explanation_recorder);
                    builder.m("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            ActivityCompat.requestPermissions(
                                    MainActivity2.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO},
                                    1);
                        }
                    });
                    builder.r();
                    currentFragment = new OscilloscopeFragment();
                    currentSection = "Oscilloscope";
                    getSupportActionBar().E();
                }
                break;
            case 16:
                analyzerType = "spectrum";
                 Intent spectrumIntent2 =
                        new Intent(getBaseContext(),
                        AnalyzerActivity.class);
                spectrumIntent2.putExtra("spectrum", analyzerType);
                startActivity(spectrumIntent2);
                getSupportActionBar().E();
                break;
            case 17:
                analyzerType = "spectrogram";
                Intent spectrogramIntent2 =
                        new Intent(getBaseContext(),
                                AnalyzerActivity.class);
                spectrogramIntent2.putExtra("spectrogram", analyzerType);
                startActivity(spectrogramIntent2);
                break;
            case 18:
               // This table shows PermissionRequestFragment for the Multi entry, where the
               // thermometer table shows MultiSensorFragment; the section is "Multi" either way.
               currentFragment = new PermissionRequestFragment();
                currentSection = "Multi";
                getSupportActionBar().E();
                break;
            case 19:
                currentFragment = new ToneGeneratorFragment();
                currentSection = "ToneGen";
                getSupportActionBar().E();
                break;
            case 20:
                currentFragment = new ColorGeneratorFragment();
                currentSection = "Color";
                getSupportActionBar().l();
                break;
            case 21:
                if (!(getPackageManager().hasSystemFeature
                        (PackageManager.FEATURE_CAMERA_FLASH)))
                {
                    Toast.makeText(getApplicationContext(),
                                    "Unfortunately your device does not have a camera flash", Toast.LENGTH_LONG).show();
                } else
                {
                    // The CAMERA permission is checked before the hardware level. Without it, the
                    // dialog offers the request and FlashFragment is shown under the section
                    // "Strobe".
                    if (checkCallingOrSelfPermission(Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        if (Build.VERSION.SDK_INT >= 23)
                        {
                            CameraManager manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                            try
                            {
                                String[] cameraIdList = manager.getCameraIdList();
                                for (String cameraID: cameraIdList)
                                {
                                    CameraCharacteristics characteristics =
                                            manager.getCameraCharacteristics(cameraID);
                                    Log.d("Img", "INFO_SUPPORTED_HARDWARE_LEVEL "
                                            + characteristics.get
                                                (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
                                    cameraHardwareLevel =
                                            characteristics.get
                                                    (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                                    // Devices at LEGACY or another level not in this list get the
                                    // toast and the older StroboscopeFragment, so the Strobe entry
                                    // still opens. Only the first camera decides.
                                    if (cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3 ||
                                            cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED ||
                                            cameraHardwareLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL) {
                                        currentFragment = new StroboscopeFragment2();
                                        break;
                                    } else
                                        {
                                        Toast.makeText(getApplicationContext(), getString(R.string.camera_api_2_not_supported),
                                                Toast.LENGTH_LONG).show();

                                        currentFragment = new StroboscopeFragment();
                                    }
                                    break;
                                }
                            }
                            catch (CameraAccessException ignored){}
                        }
                        else{
                            currentFragment = new StroboscopeFragment();}
                        currentSection = "Strobe";
                        getSupportActionBar().E();
                    }
                    else
                    {
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this,
                                R.style.AppCompatAlertDialogStyle);
                        builder.p(getString(R.string.permission_required));
                        builder.g(R.string.camera_permission_stroboscope);
                        builder.m("OK", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                ActivityCompat.requestPermissions(
                                        MainActivity2.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        1);
                            }
                        });
                        builder.r();
                        currentFragment = new FlashFragment();
                        currentSection = "Strobe";
                    }
                    getSupportActionBar().E();
                }
                break;
            case 22:
                Intent playIntent2 = new Intent(this.getBaseContext(), MainActivityPlay.class);
                this.startActivity(playIntent2);
                break;
            case 23:
                currentFragment = new ManualDataEntryFragment();
                currentSection = "Color";
                break;
            case 24:
                currentFragment = new DualSensorSelectionFragment();
                currentSection = "Color";
                break;
            case 25:
                // ARCore availability is queried only on API 24 (N) and up; older devices get
                // ArcoreFragment directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {

                    ArCoreApk.Availability availability =
                            ArCoreApk.getInstance().checkAvailability(this);
                    if (availability.isTransient()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 200);
                    }
                    // When ARCore is supported, the visualizer starts as a separate activity whose
                    // class is looked up by name at run time. If that class cannot be loaded, the
                    // stack trace is printed and the branch does nothing more.
                    if (availability.isSupported()) {

                        try {
                            startActivity(new Intent
                                    (this,
                                     Class.forName("net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.LaunchScreenActivity")));
                        } catch (ClassNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    } else { // The device is unsupported or unknown.
                        currentFragment = new ArcoreFragment();
                        currentSection = "Color";
                    }
                }
                else
                {
                    currentFragment = new ArcoreFragment();
                    currentSection = "Color";
                }
                break;
            case 26:
                // These two entries exist only in the no-thermometer table. From settings,
                // "SystemTemp" opens PreferencesBatteryTemperatture, and from the info menu "WiFi"
                // gets its own description.
                currentFragment = new BatteryTemperatureFragment();
                currentSection = "SystemTemp";
                break;
            case 27:
                currentFragment = new WifiChartFragment();
                currentSection = "WiFi";
                break;
            default:
                return;
        }
		// Insert the fragment by replacing any existing fragment
		FragmentManager fragmentManager = getSupportFragmentManager();
        if (null != fragmentManager)
        {
            // currentFragment is null before the first selection and again after a recreation from
            // savedInstanceState. In that case a branch that assigns no fragment skips this step
            // instead of passing null.
            if (currentFragment != null)
            {
                fragmentManager.l()
                        .p(R.id.content_frame, currentFragment).g();
            }
        }
		// Highlight the selected item, update the title, and close the drawer
		drawerList.setItemChecked(position, true);
		// Every position that reaches here was accepted by the active switch. The index stays in
		// range as long as each table has no more cases than its array has rows. setTitle is this
		// class's override, which also records currentTitle.
		setTitle(menuItems[position]);
		drawerLayout.f(drawerList);
	}

	private void setupActionBar()
	{
		getSupportActionBar().u(true);
		getSupportActionBar().z(true);
	}

	/* Set up the drawer layout and its action bar toggle
	 */
	private void setupDrawerToggle()
	{
		// Inflates R.layout.drawer. The findViewById calls below, and the use of drawerList in
		// populateDrawerMenu, depend on this running first.
		setContentView(R.layout.drawer);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);
		// set a custom shadow that overlays the main content when the drawer opens
		drawerLayout.U(R.drawable.drawer_shadow, GravityCompat.START);


		// Create an ActionBarDrawerToggle that will handle opening/closing of the drawer
		drawerTitle = getTitle();
		// drawerTitle keeps the activity's title from before any setTitle call; currentTitle
		// starts equal to it and then follows setTitle.
		currentTitle = drawerTitle;

		// The toggle starts with the white menu icon. Its first override shows drawerTitle with
		// the back-arrow icon, and its second restores currentTitle with the menu icon. The two
		// overrides must keep swapping the same pair.
		drawerToggle = new b1.a_2(this, drawerLayout,
				R.drawable.ic_menu_white_24dp, R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void a(View view )
			{
				super.a(view);
				getSupportActionBar().C(drawerTitle);
				getSupportActionBar().x(R.drawable.ic_action_navigation_arrow_back);
			}

			@Override
			public void b(View view )
			{
				super.b(view);
				getSupportActionBar().C(currentTitle);
				getSupportActionBar().x(R.drawable.ic_menu_white_24dp);
			}
		};

		drawerToggle.j();
		drawerLayout.a(drawerToggle);
	}

	/**
	 * The positions follow whichever drawer list hasThermometer picked. The currentSection set first is
	 * overwritten whenever selectItem assigns one.
	 */
	public void showLight()
	{
		// Switch light sensor fragment
		currentSection = "Light";
		// Positions 13 and 11 are the light rows in the two tables.
		selectItem(hasThermometer ? 13 : 11);
	}

	public void showMagnetometer()
	{
		// Switch magnetometer fragment
		currentSection = "Magnetometer";
		// Positions 9 and 7 are the magnetometer rows in the two tables.
		selectItem(hasThermometer ? 9 : 7);
	}

	public void showSound()
	{
		// Sound fragment
		currentSection = "Sound";
		// Positions 15 and 13 are the sound rows. In the no-thermometer table, 13 shows
		// SoundPermissionFragment when RECORD_AUDIO is missing.
		selectItem(hasThermometer ? 15 : 13);
	}

	int spareCounter = 0;
	/**
	 * 1 while landscape is locked, 0 for portrait. It mirrors the "orientation" preference written
	 * in onOptionsItemSelected and read in onCreate.
	 */
	int orientationLock = 0;
	/**
	 * Fragment last chosen by selectItem and passed to the content frame after its switch; null
	 * until the first choice.
	 */
	Fragment currentFragment = null;

	/**
	 * super.onBackPressed is never called here. A "Pref" section returns to its drawer row, whose
	 * position differs between tables: "StrobePref" leads to 23 with a thermometer and 21 without.
	 * selectItem never stores a Pref name, so at most one of these checks fires per press. Other
	 * sections, such as "WiFiPref" or a plain name, reach only the drawer check at the end.
	 */
	@Override
	public final void onBackPressed()
	{
        drawerLayout.M(drawerList);
        // Return from a description screen to the matching drawer item
        if (Objects.equals(currentSection, "LightPref"))
        {
            selectItem(hasThermometer ? 13 : 11);
        }
        if (Objects.equals(currentSection, "AccelerometerPref"))
        {
            selectItem(0);
        }
        if (Objects.equals(currentSection, "LinearPref"))
        {
            selectItem(1);
        }
        if (Objects.equals(currentSection, "GyroPref"))
        {
            selectItem(2);
        }
        if (Objects.equals(currentSection, "BarometerPref"))
        {
            selectItem(3);
        }
        if (Objects.equals(currentSection, "RollerPref"))
        {
            selectItem(4);
        }
        if (Objects.equals(currentSection, "ProximeterPref"))
        {
            selectItem(hasThermometer ? 7 : 5);
        }
        if (Objects.equals(currentSection, "RulerPref"))
        {
            selectItem(hasThermometer ? 8 : 6);
        }
        if (Objects.equals(currentSection, "MagnetometerPref"))
        {
            selectItem(hasThermometer ? 9 : 7);
        }
        if (Objects.equals(currentSection, "CompassPref"))
        {
            selectItem(hasThermometer ? 10 : 8);
        }
        if (Objects.equals(currentSection, "GPSPref"))
        {
            selectItem(hasThermometer ? 11 : 9);
        }
        if (Objects.equals(currentSection, "OrientationPref"))
        {
            selectItem(hasThermometer ? 12 : 10);
        }
        if (Objects.equals(currentSection, "ColorDetectorPref"))
        {
            selectItem(hasThermometer ? 14 : 12);
        }
        if (Objects.equals(currentSection, "SoundPref"))
        {
            selectItem(hasThermometer ? 15 : 13);
        }
        if (Objects.equals(currentSection, "TonePref"))
        {
            selectItem(hasThermometer ? 16 : 14);
        }
        if (Objects.equals(currentSection, "OscilloscopePref"))
        {
            selectItem(hasThermometer ? 17 : 15);
        }
        if (Objects.equals(currentSection, "MultiPref"))
        {
            selectItem(hasThermometer ? 20 : 18);
        }
        if (Objects.equals(currentSection, "ToneGenPref"))
        {
            selectItem(hasThermometer ? 21 : 19);
        }
        if (Objects.equals(currentSection, "StrobePref"))
        {
            selectItem(hasThermometer ? 23 : 21);
        }
        // The activity finishes when this check on the START drawer is true, whether or not a Pref
        // mapping above has already run.
        if (drawerLayout.C(GravityCompat.START))
        {
            MainActivity2.this.finish();
        }
	}



	/**
	 * Order matters. setupDrawerToggle inflates the layout that populateDrawerMenu fills, and both
	 * must finish before selectItem(0) checks a row and reads menuItems for the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setupActionBar();
		setupDrawerToggle();
		populateDrawerMenu();

		// A stored "orientation" of 1 locks landscape. 0, which is the default when the key is
		// missing, and any other value give portrait.
		int userPreferredOrientation =
		PreferenceManager.getDefaultSharedPreferences(this).
				getInt("orientation", 0);

		if (userPreferredOrientation == 1)
		{
			orientationLock = 1;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// On a fresh start the first row, the accelerometer in both tables, is shown. After a
		// recreation only the section and title are restored here, and currentFragment stays null
		// until the next selection.
		if (savedInstanceState == null)
		{
			selectItem(0);
		}
		else
		{
			currentSection = savedInstanceState.getString("currentSection");
			CharSequence savedTitle = savedInstanceState.getCharSequence("currentTitle");
			// Skipped when the bundle holds no title, leaving the activity's own title in place.
			if (savedTitle != null) setTitle(savedTitle);
		}
		getSupportActionBar().x(R.drawable.ic_menu_white_24dp);
        y9.a_2.c(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The keys must match the ones read back in onCreate.
		outState.putString("currentSection", currentSection);
		outState.putCharSequence("currentTitle", currentTitle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		// Returning true makes the inflated R.menu.main visible.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Items the toggle accepts end here. The orientation lock, info and load-file items return
	 * true, while settings and any other id fall through to super after the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		// Pass the event to ActionBarDrawerToggle first
		if (drawerToggle.g(item))
		{
			return true;
		}

		// An editor is created on every call, though only the orientation lock writes to it.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();

		switch (item.getItemId())
		{
			case R.id.menu_portrait_lock:
				// The portrait path stores 0 with apply, which writes asynchronously. The
				// landscape path stores 1 with commit, which writes before returning. onCreate
				// reads this value on the next launch.
				if (orientationLock == 1)
				{
					orientationLock = 0;
					editor.putInt("orientation", 0);
					editor.apply();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				else
				{
					orientationLock = 1;
					editor.putInt("orientation", 1);
					editor.commit();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				return true;
			case R.id.menu_info:
				// Each tap replaces the frame with the description matching currentSection, then
				// adds a "Pref" suffix to the section so back and settings know a description is
				// showing. A Pref name matches no check, so tapping again while a description
				// shows only flips infoVisible. Hygrometer, Thermometer and Color keep their
				// names, so each tap reloads their description.
				infoVisible = !infoVisible;
				if (Objects.equals(currentSection, "ColorDetector"))
				{ ColorDetectorDescriptionFragment df = new ColorDetectorDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"ColorDetectorPref";
				}
				if (Objects.equals(currentSection, "Gyro"))
				{ GyroscopeDescriptionFragment df = new GyroscopeDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"GyroPref";
				}
				if (Objects.equals(currentSection, "Barometer"))
				{ BarometerDescriptionFragment df = new BarometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"BarometerPref";
				}
				if (Objects.equals(currentSection, "Light"))
				{
					LightSensorDescriptionFragment df = new LightSensorDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"LightPref";
				}
				if (Objects.equals(currentSection, "Hygrometer"))
				{ HygrometerDescriptionFragment df = new HygrometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
				}
				if (Objects.equals(currentSection, "Thermometer"))
				{ ThermometerDescriptionFragment df = new ThermometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
				}
				if (Objects.equals(currentSection, "Magnetometer"))
				{
					MagnetometerDescriptionFragment df = new MagnetometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "MagnetometerPref";
				}
				if (Objects.equals(currentSection, "Accelerometer"))
				{
					AccelerometerDescriptionFragment df = new AccelerometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "AccelerometerPref";
				}
				if (Objects.equals(currentSection, "Proximeter"))
				{ ProximeterDescriptionFragment df = new ProximeterDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"ProximeterPref";
				}
				if (Objects.equals(currentSection, "Linear"))
				{ LinearDescriptionFragment df = new LinearDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection =
							"LinearPref";
				}
				if (Objects.equals(currentSection, "Tone"))
				{ PitchDescriptionFragment df = new PitchDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "TonePref";
				}
				if (Objects.equals(currentSection, "Sound"))
				{ SoundMeterDescriptionFragment df = new SoundMeterDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "SoundPref";
				}
				if (Objects.equals(currentSection, "Multi"))
				{ MultiSensorDescriptionFragment df = new MultiSensorDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "MultiPref";
				}
				if (Objects.equals(currentSection, "Orientation"))
				{ InclinometerDescriptionFragment df = new InclinometerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "OrientationPref";
				}
				if (Objects.equals(currentSection, "GPS"))
				{ GpsLoggerDescriptionFragment df = new GpsLoggerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g(); currentSection
							= "GPSPref";
				}
				if (Objects.equals(currentSection, "Strobe"))
				{ StroboscopeDescriptionFragment df = new StroboscopeDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "StrobePref";
				}
				if (Objects.equals(currentSection, "Roller"))
				{ RollerDescriptionFragment df = new RollerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "RollerPref";
				}
				if (Objects.equals(currentSection, "Color"))
				{ ColorGeneratorDescriptionFragment df = new ColorGeneratorDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
				}
				if (Objects.equals(currentSection, "Ruler"))
				{
					RulerDescriptionFragment df = new RulerDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "RulerPref";
				}
				if (Objects.equals(currentSection, "Compass"))
				{
					CompassDescriptionFragment df = new CompassDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "CompassPref";
				}
				if (Objects.equals(currentSection, "Oscilloscope"))
				{ OscilloscopeDescriptionFragment df = new OscilloscopeDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "OscilloscopePref";}
				// These checks are separate ifs, not else-ifs, and each branch renames
				// currentSection. None of the new names matches another check, so one tap shows
				// only one description.
				if (Objects.equals(currentSection, "ToneGen"))
				{ ToneGeneratorDescriptionFragment df = new ToneGeneratorDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "ToneGenPref";
				}
				if (Objects.equals(currentSection, "WiFi"))
				{
					WifiChartDescriptionFragment df = new WifiChartDescriptionFragment();
					getSupportFragmentManager().l().p(R.id.content_frame,df).g();
					currentSection = "WiFiPref";
				}
				return true;
			case R.id.menu_load_file:
				// Consumes the tap without any further action.
				return true;
			case R.id.action_settings:
				// Each check accepts both the plain and the "Pref" name, so settings open from the
				// live screen or from its description. Every name appears in only one check, so
				// one tap starts at most one activity.
				if (Objects.equals(currentSection, "Gyro") ||
						Objects.equals(currentSection, "GyroPref"))
				{
					Intent gyroPrefsIntent = new Intent(getApplicationContext(),
							PreferencesGyroscope.class);
					startActivity(gyroPrefsIntent);
				}
				if (Objects.equals(currentSection, "Barometer") ||
						Objects.equals(currentSection, "BarometerPref"))
				{
					Intent baroPrefsIntent = new Intent(getApplicationContext(),
							PreferencesBarometer.class);
					startActivity(baroPrefsIntent);
				}
				if (Objects.equals(currentSection, "Light") ||
						Objects.equals(currentSection, "LightPref"))
				{
					Intent lightPrefsIntent = new Intent(getApplicationContext(),
							PreferencesLight.class);
					startActivity(lightPrefsIntent);
				}
				if (Objects.equals(currentSection, "Hygrometer"))
				{
					Intent hygrometerPrefsIntent = new Intent(getApplicationContext(),
							PreferencesHygrometer.class);
					startActivity(hygrometerPrefsIntent);
				}
				if (Objects.equals(currentSection, "Thermometer"))
				{
					Intent thermometerPrefsIntent =
							new Intent(getApplicationContext(), PreferencesThermometer.class);
					startActivity(thermometerPrefsIntent);
				}
				if (Objects.equals(currentSection, "Magnetometer") ||
						Objects.equals(currentSection, "MagnetometerPref"))
				{
					Intent magnetometerPrefsIntent = new Intent(getApplicationContext(),
							PreferencesMagnetometer.class);
					startActivity(magnetometerPrefsIntent);
				}
				if (Objects.equals(currentSection, "Accelerometer") ||
						Objects.equals(currentSection, "AccelerometerPref"))
				{
					Intent accelerometerPrefsIntent =
							new Intent(getApplicationContext(), PreferencesAccelerometer.class);
					startActivity(accelerometerPrefsIntent);
				}
				if (Objects.equals(currentSection, "Proximeter") ||
						Objects.equals(currentSection, "ProximeterPref"))
				{
					Intent proximeterPrefsIntent =
							new Intent(getApplicationContext(), PreferencesProximeter.class);
					startActivity(proximeterPrefsIntent);
				}
				if (Objects.equals(currentSection, "Linear") ||
						Objects.equals(currentSection, "LinearPref"))
				{
					Intent linearPrefsIntent = new Intent(getApplicationContext(),
							PreferencesLinear.class);
					startActivity(linearPrefsIntent);
				}
				if (Objects.equals(currentSection, "Tone") ||
						Objects.equals(currentSection, "TonePref"))
				{
					Intent tonePrefsIntent = new Intent(getApplicationContext(),
							PreferencesTone.class);
					startActivity(tonePrefsIntent);
				}
				if (Objects.equals(currentSection, "Sound") ||
						Objects.equals(currentSection, "SoundPref"))
				{
					Intent soundPrefsIntent = new Intent(getApplicationContext(),
							PreferencesSound.class);
					startActivity(soundPrefsIntent);
				}
				if (Objects.equals(currentSection, "Multi") ||
						Objects.equals(currentSection, "MultiPref"))
				{
					Intent multiPrefsIntent = new Intent(getApplicationContext(),
							PreferencesActivity.class);
					startActivity(multiPrefsIntent);
				}
				if (Objects.equals(currentSection, "Orientation") ||
						Objects.equals(currentSection, "OrientationPref"))
				{
					Intent orientationPrefsIntent = new Intent(getApplicationContext(),
							PreferencesOrientation.class);
					startActivity(orientationPrefsIntent);
				}
				if (Objects.equals(currentSection, "GPS") ||
						Objects.equals(currentSection, "GPSPref"))
				{
					Intent gpsPrefsIntent = new Intent(getApplicationContext(),
							PreferencesGPS.class);
					startActivity(gpsPrefsIntent);
				}
				if (Objects.equals(currentSection, "Strobe") ||
						Objects.equals(currentSection, "StrobePref"))
				{
					// Strobe shares PreferencesActivity with Multi.
					Intent strobePrefsIntent = new Intent(getApplicationContext(),
							PreferencesActivity.class);
					startActivity(strobePrefsIntent);
				}
				if (Objects.equals(currentSection, "Roller") ||
						Objects.equals(currentSection, "RollerPref"))
				{
					Intent rollerPrefsIntent = new Intent(getApplicationContext(),
							PreferencesRoller.class);
					startActivity(rollerPrefsIntent);
				}
				// "ColorDetectorPref" opens PreferencesColor, and "ColorDetector" itself opens
				// PreferencesColor in the check further below.
				if (Objects.equals(currentSection, "Color") ||
						Objects.equals(currentSection, "ColorDetectorPref"))
				{
					Intent colorPrefsIntent = new Intent(getApplicationContext(),
							PreferencesColor.class);
					startActivity(colorPrefsIntent);
				}
				if (Objects.equals(currentSection, "Ruler") ||
						Objects.equals(currentSection, "RulerPref"))
				{
					Intent rulerPrefsIntent = new Intent(getApplicationContext(),
							PreferencesRuler.class);
					startActivity(rulerPrefsIntent);
				}
				if (Objects.equals(currentSection, "Compass") ||
						Objects.equals(currentSection, "CompassPref"))
				{
					// Compass, Oscilloscope and ToneGen open PreferencesColor, as both color
					// sections do.
					Intent compassPrefsIntent = new Intent(getApplicationContext(),
							PreferencesColor.class);
					startActivity(compassPrefsIntent);
				}
				if (Objects.equals(currentSection, "Oscilloscope") ||
						Objects.equals(currentSection, "OscilloscopePref"))
				{
					Intent oscilloscopePrefsIntent = new Intent(getApplicationContext(),
							PreferencesColor.class);
					startActivity(oscilloscopePrefsIntent);
				}
				if (Objects.equals(currentSection, "ToneGen") ||
						Objects.equals(currentSection, "ToneGenPref"))
				{
					Intent toneGenPrefsIntent = new Intent(getApplicationContext(),
							PreferencesColor.class);
					startActivity(toneGenPrefsIntent);
				}
				if (Objects.equals(currentSection, "Altimeter"))
				{
					Intent altimeterPrefsIntent = new Intent(getApplicationContext(),
							PreferencesAltimeter.class);
					startActivity(altimeterPrefsIntent);
				}
				if (Objects.equals(currentSection, "ColorDetector") ||
						Objects.equals(currentSection, "ColorPref"))
				{
					Intent color2PrefsIntent = new Intent(getApplicationContext(),
							PreferencesColor.class);
					startActivity(color2PrefsIntent);
				}
				if (Objects.equals(currentSection, "SystemTemp"))
				{
					Intent systemTempPrefsIntent = new Intent(getApplicationContext(),
							PreferencesBatteryTemperatture.class);
					startActivity(systemTempPrefsIntent);
				}
		}

		// Settings taps reach here after starting their activity, and so do ids that this switch
		// does not handle.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	public void setTitle(CharSequence title)
	{
		// All title changes in this class pass through here, both from selectItem and from the
		// restore in onCreate. currentTitle therefore holds what onSaveInstanceState saves and
		// what the toggle's second override redisplays.
		currentTitle = title;
		getSupportActionBar().C(currentTitle);
	}
}
