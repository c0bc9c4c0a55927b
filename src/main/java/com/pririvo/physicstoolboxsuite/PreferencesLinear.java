/*
 * Runs the settings screen for the linear acceleration mode. It loads the preference layout, wires
 * click handlers that open links, dialogs and other screens, and keeps groups of checkboxes
 * mutually exclusive. It also listens to the linear acceleration sensor itself, but only to
 * measure how fast events arrive and to show that rate in the summaries of the collection-rate
 * preferences. reloadSensorListeners reads the stored rate flags and registers the listener. It
 * runs from onCreate, onResume and the rate checkboxes' change handlers, while onPause
 * unregisters. updateSampleRate and onSensorChanged share the counters that reloadSensorListeners
 * resets.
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

public class PreferencesLinear extends PreferenceActivity implements
		SensorEventListener {

	/**
	 * Timing state for the measured event rate. A firstSampleTime of zero means the next event
	 * opens a new measurement window, and reloadSensorListeners sets it back to zero to restart
	 * the measurement.
	 */
	private float firstSampleTime = 0;
	private long firstSampleNanos = 0;
	private float lastSampleTime = 0;
	protected float sampleRate = 0;
	private int sampleCount = 0;
	public float rateScale = 0;

	/**
	 * Called once per sensor event. It divides the number of earlier events by the seconds since
	 * the window opened. For example, on the eleventh event half a second in, sampleCount is 10
	 * before the increment, so the rate is 10 / 0.5 = 20 Hz.
	 */
	public void updateSampleRate() {

		if (firstSampleTime == 0) {
			firstSampleNanos = System.nanoTime();
			firstSampleTime = firstSampleNanos;
		}

		long nowNanos = System.nanoTime();
		lastSampleTime = nowNanos;
		// The post-increment divides by the count before this event and then counts it, so the
		// first event of a window always yields a rate of zero.
		sampleRate = sampleCount++ / ((nowNanos - firstSampleNanos) / 1000000000.0f);

	}// END sample rate method

	/**
	 * One SensorManager per delay setting. All four are fetched from the sensor system service in
	 * onCreate, and reloadSensorListeners and onPause unregister through sensorManager.
	 */
	private SensorManager sensorManager;
	private SensorManager gameSensorManager;
	private SensorManager uiSensorManager;
	private SensorManager normalSensorManager;

	/**
	 * Copies of the stored flags under the keys "fastest", "game", "ui" and "normal", refreshed on
	 * every reload.
	 */
	private boolean fastestMode;
	private boolean gameMode;
	private boolean uiMode;
	private boolean normalMode;

	// Re-registers the linear acceleration listener with the delay chosen in the preferences
	public void reloadSensorListeners() {

		// Unregistering first keeps a reload from adding a registration on top of the previous
		// one. Zeroing the counters makes the next reported rate cover only events received under
		// the new delay.
		sensorManager.unregisterListener(this);
		firstSampleTime = 0;
		sampleRate = 0;
		sampleCount = 0;

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		fastestMode = prefs.getBoolean("fastest", false);
		gameMode = prefs.getBoolean("game", false);
		uiMode = prefs.getBoolean("ui", false);
		normalMode = prefs.getBoolean("normal", false);



		// With no flag stored as true, nothing is registered, so onSensorChanged stops running and
		// the rate summaries keep their last text.
		if (fastestMode || normalMode || uiMode || gameMode) {

			// Each flag is checked on its own, and each true flag adds its own registration of the
			// same sensor with its own delay constant, so more than one can be active if more than
			// one is stored as true.
			if (fastestMode) {
				sensorManager.registerListener(this, sensorManager
								.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_FASTEST);
			}

			if (gameMode) {
				gameSensorManager.registerListener(this, sensorManager
								.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_GAME);
			}

			if (uiMode) {
				uiSensorManager.registerListener(this, sensorManager
								.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_UI);
			}

			if (normalMode) {
				normalSensorManager.registerListener(this, sensorManager
								.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION),
						SensorManager.SENSOR_DELAY_NORMAL);
			}

		}

	}
	/**
	 * fastestCheckBox and fastestPref both hold the preference found under "fastest", and
	 * normalCheckBox and normalPref both hold "normal". onSensorChanged reads the checked state
	 * through the first of each pair and writes the summary through the second.
	 */
	CheckBoxPreference localCheckBox;
	CheckBoxPreference zeroCheckBox;
	CheckBoxPreference fastestCheckBox;
	CheckBoxPreference normalCheckBox;
	Preference gameDialogPref;
	Preference movingAveragePref;
	CheckBoxPreference lineSmallPref;
	CheckBoxPreference lineMediumPref;
	CheckBoxPreference lineLargePref;
	Preference changelogPref;
	Preference fastestPref;
	Preference gameSummaryPref;
	Preference uiPref;
	Preference normalPref;
	String collectionRateLabel;
	double startTimeMillis;
	Sensor sensor;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and before any preferences are added, since a window
		// feature has to be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferenceslinear);

		startTimeMillis = System.currentTimeMillis();

		// set rate app listener
		Preference rate = findPreference("rate_app");
		// Each findPreference below depends on the XML loaded above. A key absent from that layout
		// returns null, and the listener call on it would throw here in onCreate.
		rate.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Uri uri = Uri
						.parse("market://details?id=com.example.toolboxsuite");
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// Without an app that can handle the store link, startActivity throws
				// ActivityNotFoundException. It is caught, and the click still reports as handled.
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					// No store app installed; nothing to open.
				}
				return true;

			}
		});

		// email developer
		Preference email = findPreference("email_developer");
		email.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// ACTION_SEND with a plain-text type goes through a chooser, so the user picks the
				// sending app. The address and subject arrive prefilled as extras.
				Intent sendEmail = new Intent(Intent.ACTION_SEND);
				sendEmail.setType("text/plain");
				sendEmail.putExtra(Intent.EXTRA_EMAIL,
						new String[]{"support@software.example"});
				sendEmail.putExtra(Intent.EXTRA_SUBJECT,
						"Physics Toolbox Suite");
				startActivity(Intent.createChooser(sendEmail, "Share via"));

				return true;
			}
		});

		// website
		Preference directToWebsite = findPreference("website");
		directToWebsite
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent goToWebsite = new Intent(Intent.ACTION_VIEW);
						goToWebsite.setData(Uri.parse("http://www.software.example"));
						startActivity(goToWebsite);

						return true;

					}
				});

		// Facebook
		Preference directToFacebook = findPreference("community");
		directToFacebook
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent goToFacebook = new Intent(Intent.ACTION_VIEW);
						goToFacebook
								.setData(Uri
										.parse("https://www.facebook.com/ExampleApps/"));
						startActivity(goToFacebook);
						return true;

					}
				});

		// twitter
		Preference directToTwitter = findPreference("twitt");
		directToTwitter
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent goToTwitter = new Intent(Intent.ACTION_VIEW);
						goToTwitter
								.setData(Uri.parse("https://twitter.com/exampleapps"));
						startActivity(goToTwitter);
						return true;

					}
				});

		//calibrate
		Preference calibrate = findPreference("calibratelinear");
		calibrate.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				// Opens the calibration screen for this sensor. Nothing is read back from it here.
				startActivity(new Intent(getApplicationContext(), CalibrateLinearActivity.class));
				return true;
			}
		});

		localCheckBox = (CheckBoxPreference) findPreference("checkboxPrefLocal");
		zeroCheckBox = (CheckBoxPreference) findPreference("checkboxPref0");
		// Makes the two time stamp checkboxes act as a pair: choosing one clears the other.
		// Returning newValue stores only a checked value, so a tapped box that is already checked
		// stays so.
		zeroCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {

				zeroCheckBox.setChecked(true);
				localCheckBox.setChecked(false);
				return (Boolean) newValue;
			}
		});

		localCheckBox.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				localCheckBox.setChecked(true);
				zeroCheckBox.setChecked(false);
				return (Boolean) newValue;
			}
		});

		//get preference
		fastestPref = findPreference("fastest");
		gameSummaryPref = findPreference("game");
		uiPref = findPreference("ui");
		normalPref = findPreference("normal");

		// Each delay setting gets its own manager reference. These must be set before
		// reloadSensorListeners runs just below, since it uses all four.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		gameSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		uiSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		normalSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);


		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

		// First registration. onResume follows onCreate and calls reloadSensorListeners again, and
		// that call's unregister step clears this one before registering anew.
		reloadSensorListeners();

		collectionRateLabel = getString(R.string.sensor_collection_rate);

		//Get preference for collection rate

		fastestCheckBox = (CheckBoxPreference) findPreference("fastest");
		gameDialogPref = findPreference("game");
		normalCheckBox = (CheckBoxPreference) findPreference("normal");

		// Tapping the "game" rate entry does not change the rate. It opens a dialog whose positive
		// button opens the store page for another app and whose negative button only dismisses.
		gameDialogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {


				AlertDialog.Builder builder =
						new AlertDialog.Builder(PreferencesLinear.this);

				builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Uri uri = Uri.parse("market://details?id=com.example.toolboxsuitepro");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(goToMarket);

					}
				});

				builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});


				AlertDialog dialog = builder.create();
				dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				// Sizing and button styling wait for onShow because the dialog's buttons exist
				// only once it is shown. The image height keeps the drawable's proportions: a
				// 600x400 bitmap gives a ratio of 1.5, so a 900-pixel-wide view is set 600 pixels
				// tall.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					public void onShow(DialogInterface dialogInterface) {
						ImageView modalImage = dialog.findViewById(R.id.goProDialogImage);
						Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
						float aspectRatio = image.getWidth() /
								(float) image.getHeight();
						int width = modalImage.getWidth();
						modalImage.setLayoutParams(new LinearLayout.LayoutParams(width, Math.round(width / aspectRatio)));

						dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
						dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
						dialog.getButton(dialog.BUTTON_POSITIVE).setTextSize(18f);
						dialog.getButton(dialog.BUTTON_NEGATIVE).setTextSize(18f);
					}
				});
				// Set before show so the dialog first appears with the primary colour behind it.
				dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
				dialog.show();


				return true;
			}


		});


		// Makes "fastest" and "normal" act as a pair. Choosing either one checks it, clears the
		// other and re-registers the listener with the new delay.
		fastestCheckBox
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						// setChecked stores both values before reloadSensorListeners reads the
						// preferences, so the reload sees the new choice and not the old one.
						fastestCheckBox.setChecked(true);
						normalCheckBox.setChecked(false);

						reloadSensorListeners();

						// Returning false tells the framework not to apply newValue. The box stays
						// as setChecked left it, so tapping an already checked "fastest" box does
						// not clear it.
						return false;
					}
				});

		normalCheckBox
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
													  Object newValue) {
						fastestCheckBox.setChecked(false);
						normalCheckBox.setChecked(true);

						reloadSensorListeners();

						// A tapped "normal" box that is already checked gets newValue false, so
						// the framework leaves it checked as setChecked set it.
						return (Boolean) newValue;
					}
				});


		// Privacy Policy
		Preference privacy = findPreference("privacypolicy");
		privacy.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Shows the policy text in a styled dialog. The OK button has a null listener, so
				// it only dismisses.
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
						PreferencesLinear.this,
						R.style.AppCompatAlertDialogStyle);
				builder.setTitle("Privacy Policy");
				String policyText = ("Downloading our apps does not require any registration of personal information with Example Software. Example Software does not collect any personally-identifying data on you or your use of any of our applications. However, Example Software may make use of non-personally-identifying usage statistics (i.e., clicks, sensor mode usage, time in app, etc.). Example Software does not access a user's sensor data of any type.\n "
						+ "\n" + 
						"After installation, any physical data measurements recorded using the mobile device's sensors is stored in the internal memory of the mobile device, unless otherwise transmitted voluntarily by the user to a third party through the data export feature. \n" + 
						"\n" +
						"App Permissions Explained\n " + 
						"\n"  +
						"Each Example Software app requires different levels of permissions depending upon the sensors capabilities of each app. At most, the following permissions are required for the following purposes:\n" + 
						"\u2022\tLocation: to determine precise location via the GPS (for the GPS mode)\n " + 
						"\n" +
						"\u2022\tPhotos/Media/Files: to save and/or read recorded sensor data\n " + 
						"\n" +
						"\u2022\tStorage: to save and/or read recorded sensor data\n " + 
						"\n" +
						"\u2022\tCamera: to control the camera flash (for the Stroboscope mode)\n " + 
						"\n"  +
						"\u2022\tMicrophone: to collect audio information (for the Sound Meter, Tone Detector, Oscilloscope, and Spectrum Analyzer modes)\n" + 
						" \n" +
						"\u2022\tOther: to control the camera flash and to prevent the mobile device from entering sleep mode while collecting data\n " + 
						"\n" );
				builder.setMessage(policyText);
				builder.setPositiveButton("OK", null);
				builder.show();

				return true;

			}
		});

		movingAveragePref = findPreference("movingaverage");
		// Moving average is not configured here. Tapping it shows the same dialog as the "game"
		// entry, with the same store link and image sizing.
		movingAveragePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {


				AlertDialog.Builder builder =
						new AlertDialog.Builder(PreferencesLinear.this);

				builder.setPositiveButton(R.string.learn_more, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Uri uri = Uri.parse("market://details?id=com.example.toolboxsuitepro");
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(goToMarket);

					}
				});

				builder.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});


				AlertDialog dialog = builder.create();
				dialog.setView(getLayoutInflater().inflate(R.layout.fragment_get_pro, null));
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					public void onShow(DialogInterface dialogInterface) {
						ImageView modalImage = dialog.findViewById(R.id.goProDialogImage);
						Bitmap image = BitmapFactory.decodeResource(getResources(), R.drawable.popup600);
						float aspectRatio = image.getWidth() /
								(float) image.getHeight();
						int width = modalImage.getWidth();
						modalImage.setLayoutParams(new LinearLayout.LayoutParams(width, Math.round(width / aspectRatio)));

						dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
						dialog.getButton(dialog.BUTTON_POSITIVE).setTextColor(Color.WHITE);
						dialog.getButton(dialog.BUTTON_POSITIVE).setTextSize(18f);
						dialog.getButton(dialog.BUTTON_NEGATIVE).setTextSize(18f);
					}
				});
				dialog.getWindow().setBackgroundDrawableResource(R.color.my_primary);
				dialog.show();
				return true;
			}
		});

		lineSmallPref = (CheckBoxPreference) findPreference("linesmall");
		lineMediumPref = (CheckBoxPreference) findPreference("linemedium");
		lineLargePref = (CheckBoxPreference) findPreference("linelarge");
		// Makes the three line-size checkboxes behave as one choice. Each handler checks its own
		// box and clears the other two.
		lineSmallPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallPref.setChecked(true);
				lineMediumPref.setChecked(false);
				lineLargePref.setChecked(false);
				return (Boolean) newValue; // a tapped box that is already checked stays checked
			}
		});
		lineMediumPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallPref.setChecked(false);
				lineMediumPref.setChecked(true);
				lineLargePref.setChecked(false);
				return (Boolean) newValue; // a tapped box that is already checked stays checked
			}
		});
		lineLargePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				lineSmallPref.setChecked(false);
				lineMediumPref.setChecked(false);
				lineLargePref.setChecked(true);
				return (Boolean) newValue; // a tapped box that is already checked stays checked
			}
		});

		changelogPref = findPreference("changelog");
		// Shows the changelog string resource in a dialog that OK dismisses.
		changelogPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {

				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
						PreferencesLinear.this,
						R.style.AppCompatAlertDialogStyle);
				builder.setTitle(getString(R.string.changelog));
				builder.setMessage(R.string.changelog_notes);
				builder.setPositiveButton("OK", null);
				builder.show();

				return true;
			}
		});

		// About Us
		Preference aboutUs = findPreference("aboutus");
		aboutUs.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
				return true;
			}
		});

	}

	@Override
	public void onPause() {
		// Stops sensor events while the screen is hidden. Events resume only when onResume
		// re-registers.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-registers with whatever rate is stored now and resets the rate counters, so a rate
		// measured before the pause is not carried over.
		reloadSensorListeners();
	}

	double lastValue = 0.0;
	int counter = 0;
	double elapsed = 0;

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {

		updateSampleRate();

		// Math.round on a float returns an int, so the summary shows whole hertz, for example 49.6
		// shows as 50.
		int roundedRate = Math.round(sampleRate);

		// updateSampleRate has already incremented sampleCount, so the summaries refresh on every
		// ninth event (counts 9, 18, 27 and so on) and not on each one.
		if (sampleCount % 9 == 0) {

			// When "fastest" is chosen, its summary shows the measured rate and the "normal"
			// summary returns to its descriptive text.
			if(fastestCheckBox.isChecked()) {
				fastestPref.setSummary(collectionRateLabel + ": " + roundedRate + " Hz");
				normalPref.setSummary(getString(R.string.ui_collect));
			}

			// When "normal" is chosen, its summary shows a fixed 1 Hz label instead of the
			// measured rate, and the "fastest" summary returns to its descriptive text.
			if(normalCheckBox.isChecked()) {
				normalPref.setSummary(collectionRateLabel + ": 1 Hz");
				fastestPref.setSummary(getString(R.string.fastest_collection));
			}

		}

	}

	/**
	 * Required by SensorEventListener. Accuracy changes have no effect on this screen.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

}
