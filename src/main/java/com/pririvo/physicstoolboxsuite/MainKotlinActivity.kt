/*
 * Hosts the app's tools in one activity. A navigation drawer picks a tool; most picks swap a
 * fragment into the fragment_frame container, and a few start other activities. The string field
 * currentScreen links the handlers: drawer taps set it, the options menu reads it to pick a
 * preferences activity or description fragment, and onSaveInstanceState keeps it and the custom
 * title text across recreation. Hardware and permission checks run on each drawer tap and lead to
 * a notice screen, dialog or toast when something is missing. onCreate must run first because it
 * builds the title view and the drawer toggle that the other handlers use.
 */
package com.pririvo.physicstoolboxsuite

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager.getDefaultSharedPreferences
import com.pririvo.physicstoolboxsuite.activities.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.ar.core.ArCoreApk

/**
 * The activity registers itself as the drawer's item listener in onCreate, so every drawer tap
 * reaches onNavigationItemSelected below.
 */
class MainKotlinActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Log tag equal to the class's simple name, used by the AR launch path.
     */
    private val TAG: String = MainKotlinActivity::class.java.simpleName
    /**
     * Answers false for every bottom-navigation item, which tells a BottomNavigationView not to
     * show that item as selected.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        val id = item.itemId
        false
    }
    /**
     * Created in onCreate and consulted first in onOptionsItemSelected, so the toolbar's drawer
     * icon is handled before any menu item.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    /**
     * Assigned only by the proximeter branch and by launchMagnaAr when it shows the ARCore notice.
     */
    private var currentFragment: Fragment? = null
    /**
     * Key naming the active tool, such as "Gyro", or its description page with a "Pref" suffix,
     * such as "GyroPref". onOptionsItemSelected compares it against fixed strings, so a new tool
     * needs matching strings in both handlers.
     */
    private var currentScreen: String? = null
    /**
     * Last analyzer mode chosen from the drawer, "spectrogram" or "spectrum", or null until one of
     * those items is tapped. It is also the value sent with the protractor intent.
     */
    private var currentMode: String? = null
    /**
     * Holds 0 or 1, loaded from the "orientation" preference in onCreate and flipped by the lock
     * menu item.
     */
    private var orientationLock = 0
    /**
     * Assigned at the start of onCreate. Every handler that changes the title writes to this view,
     * not to the action bar title.
     */
    lateinit var titleView: TextView

    //<editor-fold desc="On Create">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must provide drawerLayout, toolbar, navigation_view and fragment_frame, which
        // are looked up by id here and in the handlers.
        setContentView(R.layout.activity_main_kotlin)
        // This plain title is not shown once the display options below drop DISPLAY_SHOW_TITLE;
        // the custom titleView carries the same string instead.
        supportActionBar?.setTitle(R.string.g_force_meter)
        //get title textview so we can change it later dynamically
        titleView = TextView(this)
        titleView.setText(R.string.g_force_meter)
        titleView.setTextColor(Color.WHITE)
        titleView.textSize = 17f
        // setDisplayOptions with a single flag replaces the whole option mask. It must therefore
        // run before the two setters below, which turn home-as-up and the home icon back on.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM)
        // From here on, titles change through titleView.setText rather than setTitle.
        supportActionBar!!.setCustomView(titleView)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        //find drawer layout
        val drawer: DrawerLayout = findViewById(R.id.drawerLayout)
        //setup toolbar, set drawer to toolbar, set drawer to drawer and sync to code in a listener
        drawer.let {
            // Passing the toolbar lets the toggle drive the toolbar's navigation icon. The two
            // strings are the accessibility descriptions for opening and closing the drawer.
            drawerToggle = ActionBarDrawerToggle(this, it, findViewById<Toolbar>(R.id.toolbar), R.string.navigation_drawer_open, R.string.navigation_drawer_close)
            // As a drawer listener, the toggle animates its icon while the drawer slides.
            it.addDrawerListener(drawerToggle!!)
        }
        // Aligns the indicator icon with the drawer's current open or closed state right after
        // setup.
        drawerToggle!!.syncState()
        val navigationView: NavigationView = findViewById(R.id.navigation_view)
        navigationView.setNavigationItemSelectedListener(this)
        // The lock item toggles from the stored orientation, which also survives recreation.
        orientationLock = getDefaultSharedPreferences(this).getInt("orientation", 0)
        //Initially open the Accelerometer fragment
        if (savedInstanceState == null) {
            // Runs only on a fresh start. After recreation the fragment manager restores the
            // fragment it held, and replacing it here would discard that restored screen.
            val fragment: Fragment = AccelerometerFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
            // Same key as the g_force_meter drawer item, so the settings and info menu items work
            // on the default screen.
            currentScreen = "Accelerometer"
        } else {
            // Restores the key saved in onSaveInstanceState. If it comes back null, no settings or
            // info branch matches until a drawer tap sets it.
            currentScreen = savedInstanceState.getString("currentScreen")
            // The title is replaced only when one was saved; otherwise the g_force_meter text set
            // above stays.
            savedInstanceState.getCharSequence("title")?.let { titleView.text = it }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Both values are read back in onCreate's else branch; the fragments themselves are saved
        // by the fragment manager inside super.
        outState.putString("currentScreen", currentScreen)
        outState.putCharSequence("title", titleView.text)
    }

    //</editor-fold>

    //<editor-fold desc="on create option menu">
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    //</editor-fold>

    //<editor-fold desc="Option Menu">
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //handle shared preferences
        val prefs = getDefaultSharedPreferences(this)
        // Only the orientation lock branch below writes through this editor.
        val editor = prefs.edit()
        // The drawer toggle goes first: when it consumes the toolbar home item it opens or closes
        // the drawer, and no menu branch runs.
        if (drawerToggle?.onOptionsItemSelected(item)!!) {
            return true
        }
        // Handle item selection
        when (item.itemId) {
            // Each if stands alone, but the tested strings are all distinct and currentScreen is
            // not changed here, so at most one preferences activity starts. A tool and its
            // description page share one preferences screen: "Sound" and "SoundPref" both open
            // PreferencesSound. ToneGen, Oscilloscope and Compass all share PreferencesColor. Any
            // other key, such as "Wifi" or "DualSensor", starts nothing, and the item still counts
            // as handled.
            R.id.action_settings -> {
                if (currentScreen == "Accelerometer" || currentScreen == "AccelerometerPref") startActivity(Intent(applicationContext, PreferencesAccelerometer::class.java))
                if (currentScreen == "Linear" || currentScreen == "LinearPref") startActivity(Intent(applicationContext, PreferencesLinear::class.java))
                if (currentScreen == "Gyro" || currentScreen == "GyroPref") startActivity(Intent(applicationContext, PreferencesGyroscope::class.java))
                if (currentScreen == "Orientation" || currentScreen == "OrientationPref") startActivity(Intent(applicationContext, PreferencesOrientation::class.java))
                if (currentScreen == "Sound" || currentScreen == "SoundPref") startActivity(Intent(applicationContext, PreferencesSound::class.java))
                if (currentScreen == "Tone" || currentScreen == "TonePref") startActivity(Intent(applicationContext, PreferencesTone::class.java))
                if (currentScreen == "ToneGen" || currentScreen == "ToneGenPref") startActivity(Intent(applicationContext, PreferencesColor::class.java))
                if (currentScreen == "Oscilloscope" || currentScreen == "OscilloscopePref") startActivity(Intent(applicationContext, PreferencesColor::class.java))
                if (currentScreen == "Light" || currentScreen == "LightPref") startActivity(Intent(applicationContext, PreferencesLight::class.java))
                if (currentScreen == "Magnetometer" || currentScreen == "MagnetometerPref") startActivity(Intent(applicationContext, PreferencesMagnetometer::class.java))
                if (currentScreen == "Barometer" || currentScreen == "BarometerPref") startActivity(Intent(applicationContext, PreferencesBarometer::class.java))
                if (currentScreen == "Ruler" || currentScreen == "RulerPref") startActivity(Intent(applicationContext, PreferencesRuler::class.java))
                if (currentScreen == "Compass" || currentScreen == "CompassPref") startActivity(Intent(applicationContext, PreferencesColor::class.java))
                if (currentScreen == "SystemTemp" || currentScreen == "SystemTempPref") startActivity(Intent(applicationContext, PreferencesBatteryTemperatture::class.java))
                if (currentScreen == "GPS" || currentScreen == "GPSPref") startActivity(Intent(applicationContext, PreferencesGPS::class.java))
                // Roller has no description page, so only the plain key is tested.
                if (currentScreen == "Roller") startActivity(Intent(applicationContext, PreferencesRoller::class.java))
                if (currentScreen == "Proximeter" || currentScreen == "ProximeterPref") startActivity(Intent(applicationContext, PreferencesProximeter::class.java))
                return true
            }
            // Opens the current tool's description page and appends "Pref" to the key. No check in
            // this branch tests a Pref value, so once one branch changes the key, the later ifs
            // cannot match and one tap swaps at most one fragment. For example, "Light" becomes
            // "LightPref" and shows LightDescriptionFragment. A second tap on a description page
            // does nothing, and titleView keeps the tool's title.
            R.id.menu_info -> {
                if (currentScreen == "Accelerometer") {
                    val fragment: Fragment = AccelerometerFragment3()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "AccelerometerPref"
                }
                if (currentScreen == "Linear") {
                    val fragment: Fragment = LinearSensorFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "LinearPref"
                }
                if (currentScreen == "Gyro") {
                    val fragment: Fragment = GyroscopeFragment2()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "GyroPref"
                }
                if (currentScreen == "Orientation") {
                    val fragment: Fragment = InclinometerDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "OrientationPref"
                }
                if (currentScreen == "Sound") {
                    val fragment: Fragment = SoundDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "SoundPref"
                }
                if (currentScreen == "Tone") {
                    val fragment: Fragment = ToneDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "TonePref"
                }
                if (currentScreen == "ToneGen") {
                    val fragment: Fragment = ToneGeneratorDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "ToneGenPref"
                }
                if (currentScreen == "Oscilloscope") {
                    val fragment: androidx.fragment.app.Fragment = OscilloscopeDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "OscilloscopePref"
                }
                if (currentScreen == "Light") {
                    val fragment: Fragment = LightDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "LightPref"
                }
                if (currentScreen == "ColorDetector") {
                    val fragment: Fragment = ColorDetectorDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "ColorDetectorPref"
                }
                if (currentScreen == "Proximeter") {
                    val fragment: Fragment = ProximeterDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "ProximeterPref"
                }
                if (currentScreen == "Ruler") {
                    val fragment: Fragment = RulerDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "RulerPref"
                }
                if (currentScreen == "Compass") {
                    val fragment: Fragment = CompassDescriptionFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "CompassPref"
                }
                // The magnetometer's info page is MagnetometerFragment, a different class from the
                // MagnetometerFragment3 that the drawer opens for the tool itself.
                if (currentScreen == "Magnetometer") {
                    val fragment: Fragment = MagnetometerFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    currentScreen = "MagnetometerPref"
                }
                if (currentScreen == "Stroboscope") {
                    // the stroboscope has no description screen
                }
            }
            R.id.menu_load_file -> {
                //app files directory
                val appDir = applicationContext.filesDir
                //check first if there are files in list
                val numberFiles = appDir.list().size
                // list() names every entry in the app's private files directory, files and folders
                // alike. Any entry at all opens the loader: a single entry gives a count of 1 and
                // the LoadFilesFragment, while 0 shows the empty-folder dialog.
                if (numberFiles > 0) {
                    val fragment: Fragment = LoadFilesFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.load)
                    // "LoadFiles" has no settings or info branch, so those items do nothing on the
                    // loader screen.
                    currentScreen = "LoadFiles"
                } else {
                    // The dialog has only a dismiss button and leaves currentScreen and the shown
                    // fragment unchanged.
                    val alertDialog = AlertDialog.Builder(this, R.style.FilePickerAlertDialogTheme)
                    alertDialog.setTitle(getString(R.string.empty_folder))
                    alertDialog.setMessage(getString(R.string.no_files))
                    alertDialog.setPositiveButton("OK", null)
                    alertDialog.show()
                }
            }
            // orientationLock flips between 0 and 1. It starts at the stored "orientation" (0 when
            // unset), so from portrait the tap locks landscape and stores 1 under "orientation".
            // The next tap locks portrait and stores 0. The landscape branch writes with commit,
            // which blocks until stored; the portrait branch uses apply, which writes in the
            // background.
            R.id.menu_portrait_lock -> if (orientationLock == 1) {
                orientationLock = 0
                editor.putInt("orientation", 0)
                editor.apply()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else {
                orientationLock = 1
                editor.putInt("orientation", 1)
                editor.commit()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached after the info, load file and orientation lock branches, so each of them reports
        // the item as handled.
        return true
    }
    //</editor-fold>

    //<editor-fold desc="Navigation OnItemSelected">
    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        //check first if features are activated
        val pm = packageManager
        // Feature flags are read on every drawer tap rather than cached. proximity gates the
        // proximeter item, while ambient holds the light-sensor flag. compass
        // gates both the compass and magnetometer items.
        val baro = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER)
        val gyro = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE)
        val proximity = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)
        val ambient = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)
        val compass = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
        // gps gates the GPS item. When it is false, the tap only closes the drawer.
        val gps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)
        //list of gravity sensor
        val mgr = getSystemService(SENSOR_SERVICE) as SensorManager
        // Sensor.TYPE_ALL returns every sensor on the device, and the scan looks for a
        // gravity-type entry. A device listing only an accelerometer and a magnetometer gives
        // false, which sends the protractor item to the no-sensor screen.
        val list = mgr.getSensorList(Sensor.TYPE_ALL)
        val gravitySensor = list.any { it.type == Sensor.TYPE_GRAVITY }

        // Declared without a value so that each when branch can assign it once. Branches that keep
        // their fragment under another name use their own local val instead.
        val fragment: Fragment
        when (menuItem.itemId) {
            R.id.gps -> {
                // Without GPS hardware, nothing is swapped and currentScreen keeps its previous
                // value.
                if (gps) {
                    currentScreen = "GPS"
                    val permissionCheck =
                        checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    // Granted fine location shows the logger; otherwise NoGpsPermissionFragment is
                    // shown. In both cases currentScreen is "GPS", so settings opens
                    // PreferencesGPS.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        currentScreen = "GPS"
                        val gpsFragment: Fragment = GpsLoggerFragment()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragment_frame,
                                gpsFragment,
                                gpsFragment.javaClass.simpleName
                            )
                            .addToBackStack(null)
                            .commit()
                        titleView.setText(R.string.gps)
                    } else {
                        val gpsPermissionFragment: Fragment = NoGpsPermissionFragment()
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.fragment_frame,
                                gpsPermissionFragment,
                                gpsPermissionFragment.javaClass.simpleName
                            )
                            .addToBackStack(null)
                            .commit()
                        titleView.setText(R.string.gps)
                        currentScreen = "GPS"
                    }
                }
            }
            R.id.barometer -> {
                // When the barometer is missing, the notice fragment is shown and the action bar
                // is hidden, while currentScreen keeps the previous tool's key.
                if (!baro) {
                    fragment = NoBarometerFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.baro)
                    supportActionBar!!.hide()
                } else {
                    fragment = BarometerFragment2()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.baro)
                    currentScreen = "Barometer"
                }
            }
            // ColorDetector has an info page but no settings entry.
            R.id.color_detector -> {
                currentScreen = "ColorDetector"
                fragment = ColorDetectorFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.color_detector))
            }
            // ColorGenerator has neither a settings nor an info branch.
            R.id.color_generator -> {
                currentScreen = "ColorGenerator"
                fragment = ColorGeneratorFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.color_generator))
            }
            R.id.compass -> {
                // Without the compass feature, the dialog only informs the user; the current
                // fragment and key stay as they were.
                if (!compass) {
                    val alertDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    alertDialog.setTitle(getString(R.string.magnetometer_not_detected))
                    alertDialog.setMessage(getString(R.string.no_magnetometer))
                    alertDialog.setPositiveButton("OK", null)
                    alertDialog.show()
                } else {
                    // the compass is shown in portrait only
                    if (this.resources
                            .configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
                    ) {
                        // Requesting portrait turns the screen before the compass fragment is
                        // shown, and the toast explains the rotation. In portrait nothing is
                        // requested, so an earlier lock choice stays in force.
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        Toast.makeText(applicationContext, R.string.compass_portrait, Toast.LENGTH_SHORT).show()
                    }
                    fragment = CompassFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.compass)
                    currentScreen = "Compass"
                }
            }
            // DualSensor opens a selection fragment and has no settings or info branch.
            R.id.dual_sensor -> {
                currentScreen = "DualSensor"
                val dualSensorFragment: Fragment = DualSensorSelectionFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, dualSensorFragment, dualSensorFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.dual_sensor))
            }
            // Same fragment and key as the first screen shown in onCreate.
            R.id.g_force_meter -> {
                currentScreen = "Accelerometer"
                val gForceFragment: Fragment = AccelerometerFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, gForceFragment, gForceFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.g_force_meter)
            }
            R.id.gyroscope -> {
                // The no-gyro screen uses the key "NoGyro", which no menu branch tests, so
                // settings and info do nothing there.
                if (!gyro) {
                    currentScreen = "NoGyro"
                    val noSensorFragment: Fragment = NoSensorFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, noSensorFragment, noSensorFragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.gyroscope)
                } else {
                    currentScreen = "Gyro"
                    val gyroFragment: Fragment = GyroscopeFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, gyroFragment, gyroFragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.gyroscope)
                }
            }
            // The key "Orientation" links this tool to PreferencesOrientation and
            // InclinometerDescriptionFragment.
            R.id.inclinometer -> {
                currentScreen = "Orientation"
                val orientationFragment: Fragment = InclinometerFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, orientationFragment, orientationFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.inclinometer)
            }
            R.id.light_meter -> {
                // The key "Light" links this tool to PreferencesLight and
                // LightDescriptionFragment.
                currentScreen = "Light"
                val lightFragment: Fragment = LightSensorFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, lightFragment, lightFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.light_meter)
            }
            R.id.magnetometer -> {
                if (!compass) {
                    val alertDialog = AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                    alertDialog.setTitle(getString(R.string.magnetometer_not_detected))
                    alertDialog.setMessage(getString(R.string.no_magnetometer))
                    alertDialog.setPositiveButton("OK", null)
                    alertDialog.show()
                } else {
                    fragment = MagnetometerFragment3()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.magnetometer)
                    currentScreen = "Magnetometer"
                }
            }
            // ManualPlot has no settings or info branch.
            R.id.manual_data_plot -> {
                currentScreen = "ManualPlot"
                fragment = ManualDataEntryFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.manual_data_plot))
            }
            // Starts a separate activity; currentScreen and the shown fragment are left as they
            // were.
            R.id.play -> startActivity(Intent(baseContext, MainActivityPlay::class.java))
            R.id.multi_record -> {
                // The key "Multi" has no settings or info branch.
                fragment = PermissionRequestFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.multi_record))
                currentScreen = "Multi"
            }
            R.id.oscilloscope -> {
                // Oscilloscope shares PreferencesColor in the settings branch and has its own
                // description fragment in the info branch.
                currentScreen = "Oscilloscope"
                fragment = OscilloscopeFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.oscilloscope))
            }
            R.id.proximeter -> {
                if (!proximity) {
                    Toast.makeText(applicationContext, "Unfortunately your device does not have a proximity sensor", Toast.LENGTH_LONG).show()
                    currentFragment = AccelerometerFragment()
                } else {
                    // The key "Proximeter" links this tool to PreferencesProximeter and
                    // ProximeterDescriptionFragment.
                    currentScreen = "Proximeter"
                    fragment = ProximeterFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.proximeter)
                }
            }
            R.id.ruler -> {
                // The key "Ruler" opens PreferencesRuler from settings and
                // RulerDescriptionFragment from info.
                currentScreen = "Ruler"
                val rulerFragment: Fragment = RulerFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, rulerFragment, rulerFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.ruler)
            }
            R.id.roller_coaster -> {
                // Roller shows SensorDataFragment; its key is the only one tested without a Pref
                // form in the settings branch.
                currentScreen = "Roller"
                val rollFragment: Fragment = SensorDataFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, rollFragment, rollFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.roller_coaster)
            }
            R.id.sound_meter -> {
                currentScreen = "Sound"
                fragment = SoundMeterFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.sound_meter)
            }
            R.id.spectrogram -> {
                // The extra key differs between the two analyzer items: "spectrogram" here and
                // "spectrum" below, each carrying its own mode string. AnalyzerActivity can
                // therefore tell them apart by key or by value.
                currentMode = "spectrogram"
                val spectrogramIntent = Intent(baseContext, AnalyzerActivity::class.java)
                spectrogramIntent.putExtra("spectrogram", currentMode)
                startActivity(spectrogramIntent)
            }
            R.id.spectrum_analyzer -> {
                currentMode = "spectrum"
                val spectralIntent = Intent(baseContext, AnalyzerActivity::class.java)
                spectralIntent.putExtra("spectrum", currentMode)
                startActivity(spectralIntent)
            }
            R.id.stroboscope -> {
                // The flash check runs only for this item, apart from the flags read at the top.
                // Without a flash, a toast appears and currentScreen is unchanged.
                val flash = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
                if (!flash) {
                    Toast.makeText(applicationContext, "Unfortunately your device does not have a camera flash", Toast.LENGTH_LONG).show()
                } else {
                    fragment = StroboscopeFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.stroboscope)
                    currentScreen = "Stroboscope"
                }
            }
            // SystemTemp maps to PreferencesBatteryTemperatture in settings and has no info
            // branch.
            R.id.system_temperature -> {
                currentScreen = "SystemTemp"
                fragment = BatteryTemperatureFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(getString(R.string.system_temperature))
            }
            R.id.tone_detector -> {
                currentScreen = "Tone"
                // currentScreen is "Tone" whether or not audio recording is allowed, so settings
                // and info reach the tone pages from either fragment.
                val permCheck = checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                if (permCheck == PackageManager.PERMISSION_GRANTED) {
                    val pitchFragment: Fragment = PitchFragment()
                    currentScreen = "Tone"
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, pitchFragment, pitchFragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.tone_detector)
                    // Both tone detector branches hide the action bar.
                    supportActionBar!!.hide()
                } else {
                    val pitchPermissionFragment: Fragment = PitchPermissionFragment()
                    currentScreen = "Tone"
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, pitchPermissionFragment, pitchPermissionFragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.tone_detector)
                    supportActionBar!!.hide()
                }
            }
            R.id.tone_generator -> {
                // The key "ToneGen" maps to PreferencesColor in settings and
                // ToneGeneratorDescriptionFragment in info.
                currentScreen = "ToneGen"
                val toneFragment: Fragment = ToneGeneratorFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, toneFragment, toneFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.tone_generator)
            }
            R.id.wifi -> {
                // Wifi has no settings or info branch.
                currentScreen = "Wifi"
                fragment = WifiDigitalFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.wifi_analyzer)
            }
            // Leaves for another activity when a gravity sensor is listed. The extra carries
            // whatever currentMode holds: "spectrum" after the spectrum item was tapped, or null
            // if neither analyzer was opened.
            R.id.protractor -> if (gravitySensor) {
                currentScreen = "Protractor"
                val protractorIntent = Intent(baseContext, MainActivity::class.java)
                protractorIntent.putExtra("protractor", currentMode)
                startActivity(protractorIntent)
            } else {
                // Without a gravity sensor, the generic no-sensor fragment is shown under the key
                // "NoSensor", which no menu branch tests.
                currentScreen = "NoSensor"
                val noSensorFragment: Fragment = NoSensorFragment()
                supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, noSensorFragment, noSensorFragment.javaClass.simpleName).addToBackStack(null).commit()
                titleView.setText(R.string.protractor)
            }
            R.id.linear_accelerometer -> {
                // Linear acceleration is gated on the gyroscope flag. It shows
                // NoGyroscopeFragment, unlike the gyroscope item's NoSensorFragment, but uses the
                // same "NoGyro" key.
                if (!gyro) {
                    currentScreen = "NoGyro"
                    fragment = NoGyroscopeFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.lineal_accel)
                } else {
                    currentScreen = "Linear"
                    fragment = LinearAccelerationFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                    titleView.setText(R.string.lineal_accel)
                }
            }
            R.id.magna_ar -> {
                Log.v(TAG, "Magna AR tapped")
                // API 24 and newer goes through the ARCore availability check. Older versions show
                // ArcoreFragment directly without changing currentScreen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.v(TAG, "Android N or newer")
                    launchMagnaAr()
                } else {
                    fragment = ArcoreFragment()
                    supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, fragment, fragment.javaClass.simpleName).addToBackStack(null).commit()
                }
            }
            else -> {
            }
        }

        //close the drawer
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
        // Returning true tells the NavigationView to mark the tapped item as selected, including
        // taps that only showed a toast or dialog.
        return true
    }
    //</editor-fold>

    // back opens the drawer and leaves the activity once the drawer is open
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawerLayout)
        drawer.openDrawer(Gravity.START)
        // openDrawer is called before this check, so a press with the drawer already open ends the
        // activity. super is not called, so this handler does not pop the back stack entries added
        // by the fragment transactions.
        if (drawer.isDrawerOpen(Gravity.START)) {
            finish()
        }
    }

    /**
     * Calls itself again through a handler until checkAvailability gives a non-transient answer.
     * It then either starts the visualizer activity or shows the ARCore notice.
     */
    fun launchMagnaAr() {
        //instantiate ar core api class to call checkAvailability
        val availability = ArCoreApk.getInstance().checkAvailability(this)
        //checks first to see if ar core is installed
        // Continue to query availability at 5Hz while compatibility is checked in the background.
        if (availability.isTransient) {
            Log.v(TAG, "is Transient")
            // Handler() uses the calling thread's looper, here the main thread, and postDelayed
            // retries after 200 ms. The guard stops retrying once the activity is finishing or its
            // fragment manager is destroyed, so no transaction is committed on a dead activity.
            Handler().postDelayed({
                if (!isFinishing && !supportFragmentManager.isDestroyed) launchMagnaAr()
            }, 200)
            // Returning here keeps a transient answer out of the unsupported branch below.
            return
        }
        // isSupported is true for every supported state, whether ARCore is installed, outdated or
        // not yet installed. Only unsupported and unknown answers reach the else.
        if (availability.isSupported) {
            Log.v(TAG, "is Supported")
            try {
                // The target is loaded by class name at run time. If that class is absent, the
                // exception is printed and nothing else happens, so the current screen stays
                // shown.
                startActivity(Intent(this, Class.forName("net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer.LaunchScreenActivity")))
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            }
        } else {
            // The ARCore notice screen is shown in the frame.
            currentScreen = "Arcore"
            currentFragment = ArcoreFragment()
            // currentFragment has just been set, so the !! cannot fail. The tag comes from the
            // class rather than the instance.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_frame, currentFragment!!, ArcoreFragment::class.java.simpleName).addToBackStack(null).commit()
        }
    }
}
