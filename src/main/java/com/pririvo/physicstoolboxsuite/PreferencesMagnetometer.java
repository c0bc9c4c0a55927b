/*
 * Runs the magnetometer settings screen: it builds the preference list from an XML resource,
 * attaches click handlers that open store pages, mail, web pages and dialogs, and keeps groups of
 * checkboxes mutually exclusive. It also listens to the magnetic field sensor itself, so it can
 * show the measured collection rate beside the rate option. registerSensorListeners reads the
 * stored rate flags and registers this activity as listener. onCreate and onResume call it, and so
 * do the fastest and normal checkbox handlers after a change. Each sensor event passes through
 * updateSampleRate, which shares its counters with registerSensorListeners, and every ninth event
 * onSensorChanged writes the rate into the row summaries.
 */
package com.pririvo.physicstoolboxsuite;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The activity is its own SensorEventListener, so the same object is passed to every register and
 * unregister call and receives every magnetometer event.
 */
public class PreferencesMagnetometer extends PreferenceActivity implements SensorEventListener{

	/**
	 * Localized prefix for the rate summary. It is loaded in onCreate and read only in
	 * onSensorChanged.
	 */
	String collectionRateText;

	/**
	 * Written on each sample but not read anywhere in this class.
	 */
	private float lastSampleTime = 0;
	/**
	 * Used only as a started flag: zero means no sample has been seen since the last registration.
	 * A float cannot hold a nanosecond clock value exactly, which is why the exact start is kept
	 * separately in firstSampleNanos.
	 */
	private float firstSampleTime = 0;
	private long firstSampleNanos = 0;
	/**
	 * Samples per second since the first sample, rounded for display in onSensorChanged.
	 */
	protected float sampleRate = 0;

	/**
	 * sensorManager takes the fastest-rate registration and is the only manager unregistered in
	 * registerSensorListeners and onPause. The other three take the game, UI and normal
	 * registrations.
	 */
	private SensorManager sensorManager;
	private SensorManager sensorManagerGame;
	private SensorManager sensorManagerUi;
	private SensorManager sensorManagerNormal;

	Sensor sensor;

	/**
	 * Copies of the stored rate flags, refreshed on each registerSensorListeners call.
	 */
	private boolean fastestEnabled;
	private boolean gameEnabled;
	private boolean uiEnabled;
	private boolean normalEnabled;

	
	/**
	 * Preference rows whose summaries onSensorChanged rewrites with the measured rate.
	 */
	Preference fastestPref;
	Preference gamePref, uiPref, normalPref;

/**
 * Timestamp options (elapsed-from-zero and local time) kept mutually exclusive in onCreate.
 */
CheckBoxPreference zeroCheckPref, localCheckPref;

	CheckBoxPreference fastestCheckbox, normalCheckbox,gaussCheckbox, microteslaCheckbox;
	CheckBoxPreference lineSmallCheckbox, lineMediumCheckbox, lineLargeCheckbox;


	Preference gameProPref, changelogPref;
	
	/**
	 * Wall-clock time in milliseconds at which onCreate ran.
	 */
	double startTime;
	
	/**
	 * Events counted since the last registration. It is post-incremented, so the rate uses the
	 * number of intervals between the first and the current event.
	 */
	private int sampleCount = 0;
	
	/**
	 * Rate is intervals divided by elapsed seconds. On the first event 0 / 0.0 gives NaN, which
	 * Math.round in onSensorChanged turns into 0. Example: if the 10th event (count 9 before the
	 * increment) arrives 0.18 s after the first, the rate is 9 / 0.18 = 50 Hz.
	 */
	public void updateSampleRate()
	{
		long now = System.nanoTime();
		// A zero here marks a fresh start, which registerSensorListeners forces by resetting this
		// field.
		if (firstSampleTime == 0){
			firstSampleTime = now;
			firstSampleNanos = now;
		}
		lastSampleTime = now;
		// Dividing the nanosecond difference by 1e9 gives seconds as a double, so the division is
		// done in floating point.
		sampleRate = (float) ((sampleCount++)/ ((now-firstSampleNanos)/1e9));

	}

	//unregisters, then registers again at the rates selected in the preferences
	public void registerSensorListeners()
	{
		sensorManager.unregisterListener(this);

		// Resetting the counters makes the next rate measure only events from the new
		// registration.
		firstSampleTime = 0;
		sampleRate = 0;

		sampleCount = 0;

      

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// These keys are the same ones the checkboxes in onCreate store under. A missing key reads
		// as false, so nothing is registered until an option has been stored.
		fastestEnabled = preferences.getBoolean("fastest", false);
		gameEnabled = preferences.getBoolean("game", false);
		uiEnabled = preferences.getBoolean("ui", false);
		normalEnabled = preferences.getBoolean("normal", false);

		// When every flag is false, no listener is added, so onSensorChanged never runs and the
		// summaries keep the text from the XML.
		if (fastestEnabled || normalEnabled || uiEnabled || gameEnabled){
			if (fastestEnabled){
				// The default magnetic field sensor is looked up again for each registration, and
				// each flag selects its own delay constant.
				sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_FASTEST);
			}

			if (gameEnabled){
				sensorManagerGame.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_GAME);
			}

			if (uiEnabled){
				sensorManagerUi.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_UI);
			}

			if (normalEnabled){
				sensorManagerNormal.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		}


	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

  // A window feature must be requested before any content is set, and addPreferencesFromResource
  // sets the content below.
  requestWindowFeature(Window.FEATURE_NO_TITLE);
  
		super.onCreate(savedInstanceState);

		// Every findPreference call below relies on a key defined in this resource.
		addPreferencesFromResource(R.xml.preferencesmagnetometer);

		// Record when the screen was created.
		startTime = System.currentTimeMillis();

		/////////THIS IS TO HANDLE RATE APP DIALOG CLICK
		Preference rateAppPref = findPreference("rate_app");

		rateAppPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens the suite's store listing. On a device with no store app,
				// ActivityNotFoundException is thrown and swallowed, so the tap does nothing.
				Uri uri = Uri.parse("market://details?id=com.example.physicstoolboxsuite");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri );
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// No store app installed; nothing to open.
				}
				// Returning true tells the framework the click is handled.
				return true;
			}

		});

		/////////THIS IS TO HANDLE EMAIL DEVELPER CLICK////////////////////////////////////////////////
		Preference emailPref = findPreference("email_developer");

		emailPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//email dialog code


				final Intent emailIntent = new Intent(Intent.ACTION_SEND);

				// The plain-text type lets mail and messaging apps offer to handle the intent,
				// with recipient and subject filled in.
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { 
						"support@northwindsoftware.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						"Physics Toolbox Suite");               


				// The chooser lets the user pick which app sends the message.
				startActivity(Intent.createChooser(emailIntent, "Share via"));
				return true;
			}

		});

		/////////THIS IS TO HANDLE WEBSITE CLICK//////////////////////////////////////////////
		Preference websitePref = findPreference("website");

		websitePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//website dialog code
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://www.northwindsoftware.example"));
				// Opens the developer website in whatever app handles web links.
				startActivity(viewIntent);   
				return true;
			}

		});



		/////////THIS IS TO HANDLE COMMUNITY CLICK//////////////////////////////////////////////
		Preference communityPref = findPreference("community");

		communityPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//website dialog code
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://social.northwindsoftware.example/community/"));
				// Opens the community page in a web handler.
				startActivity(viewIntent);   
				return true;
			}

		});
		
		/////////THIS IS TO HANDLE TWITTER CLICK//////////////////////////////////////////////
		Preference twitterPref = findPreference("twitt");

		twitterPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				//website dialog code
				Intent viewIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://microblog.northwindsoftware.example/news"));
				// Opens the news feed page in a web handler.
				startActivity(viewIntent);   
				return true;
			}

		});

		/////////THIS IS TO HANDLE mutual exclusivity of local and elapsed time stamps//////////////////////////////////////////////
		localCheckPref = (CheckBoxPreference)findPreference("checkboxPrefLocal");

		zeroCheckPref = (CheckBoxPreference)findPreference("checkboxPref0");

		zeroCheckPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Each handler in a pair checks its own box and unchecks the other, so the two
				// boxes exclude each other. Returning newValue stores only a checked value, so a
				// tapped box that is already checked stays so.
				zeroCheckPref.setChecked(true);
				localCheckPref.setChecked(false);
				return (Boolean) newValue;
			}
		});

		// Mirror of the handler above, with the roles of the two boxes swapped.
		localCheckPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				localCheckPref.setChecked(true);
				zeroCheckPref.setChecked(false);
				return (Boolean) newValue;
			}
		});

		///////////ABOUT US CLICK///////////////////////////////////////////////
		Preference aboutUsPref = findPreference("aboutus");
		aboutUsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {



			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the about screen as a separate activity.
				startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
				return true;
			}

		});

		/////////THIS IS TO HANDLE mutual exclusivity of fastest and normal update rates//////////////////////////////////////////////
		fastestCheckbox = (CheckBoxPreference) findPreference("fastest");

		// The "game" row is not toggled here. Its click shows the upgrade dialog.
		// registerSensorListeners still reads a "game" flag from storage.
		gameProPref = findPreference("game");
		gameProPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {


				// Builds the upgrade dialog. The positive button opens the pro app's store
				// listing, and the negative button only closes the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesMagnetometer.this);
				builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) { 
						Uri uri = Uri.parse("market://details?id=" + "com.example.physicstoolboxsuitepro");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(goToMarket);
					}
				});
				builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {


					}
				});

				// The dialog is created first so its view, window feature and show listener can be
				// set before show is called.
				final AlertDialog dialog = builder.create();
				// The custom layout holds the promotional image sized in onShow.
				dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
				// Like the activity's title request, this must come before the dialog is shown.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// The image view's width is known only after the dialog is laid out, so sizing
				// happens on show.
				dialog.setOnShowListener( new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialogInterface) {

						ImageView imageview = dialog.findViewById(R.id.goProDialogImage);
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
						// Height keeps the bitmap's aspect ratio. For example, a 300 x 200 bitmap
						// in a 540 px wide view gets 540 * 200 / 300 = 360 px.
						float imageWidthInPX = imageview.getWidth();

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								Math.round(imageWidthInPX), 
								Math.round(imageWidthInPX * bitmap.getHeight() / bitmap.getWidth()));
						imageview.setLayoutParams(layoutParams);

						// Dialog buttons exist only once the dialog is shown, so their text is
						// styled here.
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);

						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
						dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);

					}
				});
				// Sets the dialog window background to the app's primary color.
				dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
				dialog.show();
				return true;
			}
		});

		// The fastest and normal rate boxes exclude each other like the timestamp pair. Their
		// handlers also re-register the sensor.
		normalCheckbox = (CheckBoxPreference) findPreference("normal");

		fastestCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// setChecked stores the new value at once, so registerSensorListeners, called
				// next, reads the updated flags. The order of these calls matters.
				fastestCheckbox.setChecked(true);
				normalCheckbox.setChecked(false);

				registerSensorListeners();
				// The cast assumes a checkbox always delivers a Boolean value.
				return (Boolean) newValue;
			}

		});

		normalCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Same sequence as the fastest handler: store both flags first, then re-register
				// at the chosen rate.
				fastestCheckbox.setChecked(false);
				normalCheckbox.setChecked(true);

				registerSensorListeners();
				return (Boolean) newValue;
			}

		});


		/////////THIS IS TO HANDLE gauss/microtesla exclusive menu options //////////////////////////////////////////////
		gaussCheckbox = (CheckBoxPreference) findPreference("gauss");

		// The gauss and microtesla unit boxes exclude each other. Only the stored flags change
		// here.
		microteslaCheckbox = (CheckBoxPreference) findPreference("microtesla");

		microteslaCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Checking microtesla clears gauss before the new value is stored.
				gaussCheckbox.setChecked(false);
				microteslaCheckbox.setChecked(true);
				return (Boolean) newValue;
			}

		});

		gaussCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Checking gauss clears microtesla.
				gaussCheckbox.setChecked(true);
				microteslaCheckbox.setChecked(false);
				return (Boolean) newValue;
			}

		});
		
		/////////THIS IS TO HANDLE line width//////////////////////////////////////////////
		lineSmallCheckbox = (CheckBoxPreference) findPreference("linesmall");

		// The three line-width boxes form a one-of-three group.
		lineMediumCheckbox = (CheckBoxPreference) findPreference("linemedium");

		lineLargeCheckbox = (CheckBoxPreference) findPreference("linelarge");


		// Each line-width handler checks its own box and clears the other two.
		lineSmallCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallCheckbox.setChecked(true);
				lineMediumCheckbox.setChecked(false);
				lineLargeCheckbox.setChecked(false);
				return (Boolean) newValue;
			}

		});

		lineMediumCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallCheckbox.setChecked(false);
				lineMediumCheckbox.setChecked(true);
				lineLargeCheckbox.setChecked(false);
				return (Boolean) newValue;
			}

		});

		lineLargeCheckbox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallCheckbox.setChecked(false);
				lineMediumCheckbox.setChecked(false);
				lineLargeCheckbox.setChecked(true);
				return (Boolean) newValue;
			}

		});


		//THIS IS TO DISPLAY PRIVACY POLICY
		Preference privacyPolicy = findPreference("privacypolicy");

		privacyPolicy.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// The privacy policy is shown in an AppCompat dialog with the app's alert style.
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesMagnetometer.this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle("Privacy Policy");
				builder.setMessage("Downloading our apps does not require any registration of personal information with Northwind Software. Northwind Software does not collect any personally-identifying data on you or your use of any of our applications. However, Northwind Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Northwind Software does not access a user's sensor data of any type.\n \n" +
						"After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n\n" +
						"App Permissions Explained\n \n" +
						"Each Northwind Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n" +
						"\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n \n" +
						"\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n \n" +
						"\u2022\tStorage: to save and/or read recorded sensor data\n \n" +
						"\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n \n" +
						"\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n \n" +
						"\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n \n");

				// A null listener means the OK button only closes the dialog.
				builder.setPositiveButton("OK", null);
				builder.show();
				return true;
			}});

		// These use the same keys as the checkboxes above, so they are the same rows, kept under
		// the names onSensorChanged uses for summaries.
		fastestPref = findPreference("fastest");
		gamePref = findPreference("game");
		uiPref = findPreference("ui");
		normalPref = findPreference("normal");

		// The managers must be assigned before registerSensorListeners runs below, since it calls
		// methods on each of them.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		sensorManagerGame = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManagerUi = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManagerNormal = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


		// Kept in the sensor field. getDefaultSensor returns null on a device without a
		// magnetometer.
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// Starts sampling at once using the stored flags. onResume calls this again when the
		// screen becomes visible.
		registerSensorListeners();


		// Listeners registered without a handler get events on the main thread, which is busy
		// until onCreate returns. This text is therefore set before the first event runs.
		collectionRateText = getString(R.string.sensor_collection_rate);



		// Same upgrade dialog as the "game" row, opened from the magnet alert option.
		Preference prefMagnet = findPreference("alertmagnet");
		prefMagnet.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesMagnetometer.this);
			    builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) { 
			            	   Uri uri = Uri.parse("market://details?id=" + "com.example.physicstoolboxsuitepro");
								Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(goToMarket);
						
					           }
					});
			    builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			           
			            	   
			               }
			           });
			       
			    final AlertDialog dialog = builder.create();
			    dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
				     @Override
				     public void onShow(DialogInterface dialogInterface) {

				    	 ImageView imageview = dialog.findViewById(R.id.goProDialogImage);
				    	 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
				    	   float imageWidthInPX = imageview.getWidth();

				    	   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				    	     Math.round(imageWidthInPX), 
				    	     Math.round(imageWidthInPX * bitmap.getHeight() / bitmap.getWidth()));
				    	   imageview.setLayoutParams(layoutParams);
				    	   
				    	   dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
				    	   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
				    	   
				    	   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
				    	   dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
				    	   
				       }
				   });
			    dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
			    dialog.show();
				return true;
			}});
		
		
		
		// The calibration row also shows the upgrade dialog instead of calibrating.
		Preference prefCalibrate = findPreference("calibratemagnetometer");
		prefCalibrate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {

				AlertDialog.Builder builder = new AlertDialog.Builder(PreferencesMagnetometer.this);
			    builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) { 
					       Uri uri = Uri.parse("market://details?id=" + "com.example.physicstoolboxsuitepro");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(goToMarket);
					           }
					});
			    builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			           
			            	   
			               }
			           });
			       
			    final AlertDialog dialog = builder.create();
			    dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setOnShowListener( new DialogInterface.OnShowListener() {
				     @Override
				     public void onShow(DialogInterface dialogInterface) {

				    	 ImageView imageview = dialog.findViewById(R.id.goProDialogImage);
				    	 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
				    	   float imageWidthInPX = imageview.getWidth();

				    	   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				    	     Math.round(imageWidthInPX), 
				    	     Math.round(imageWidthInPX * bitmap.getHeight() / bitmap.getWidth()));
				    	   imageview.setLayoutParams(layoutParams);
				    	   
				    	   dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
				    	   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
				    	   
				    	   dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
				    	   dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(18);
				    	   
				       }
				   });
			    dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
			    dialog.show();
				return true;
			}});

		// Shows the changelog text from resources in an AppCompat dialog.
		changelogPref = findPreference("changelog");
		changelogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(PreferencesMagnetometer.this, R.style.AppCompatAlertDialogStyle);
				builder.setTitle(getString(R.string.changelog));
				builder.setMessage(R.string.changelog_notes);

				builder.setPositiveButton("OK", null);
				builder.show();

				return true;
			}

		});

	}

	@Override
	public void onPause() {
		
		// Stops events while the screen is hidden. onResume registers again and resets the rate
		// counters.
		sensorManager.unregisterListener(this);

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registration restarts the rate measurement from zero.
		registerSensorListeners();
	}
	

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The counter is updated before rounding, so the rate includes this event. For example,
		// 49.6 rounds to 50.
		updateSampleRate();
		int rate = Math.round(sampleRate);

		// refresh the summaries every ninth sample
		if (sampleCount%9==0){

			// With fastest selected, its row shows the measured rate, such as ": 50 Hz", and the
			// normal row shows its fixed description.
			if (fastestCheckbox.isChecked()){
				fastestPref.setSummary(collectionRateText + ": " + rate + " Hz");
				normalPref.setSummary(getString(R.string.ui_collect));
			}

			// With normal selected, the text is a fixed 1 Hz rather than the measured value. If
			// neither box is checked, no summary changes.
			if (normalCheckbox.isChecked()){
				normalPref.setSummary(collectionRateText + ": 1 Hz");
				fastestPref.setSummary(getString(R.string.fastest_collection));
			}

		}


	}

	/**
	 * Accuracy changes are ignored. Only the event count matters for the rate.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	
	
}
