/*
 * Shows live relative humidity from the device's humidity sensor as a number and a scrolling line
 * chart, and can record readings to a CSV file that is renamed and shared when recording stops.
 * onSensorChanged keeps the latest reading in currentHumidity and, while recording and not paused,
 * queues time and value strings in buffer, writing them out every 100 rows. The background
 * ChartUpdateTask wakes every 100 ms to plot that reading and slide the x-axis window. The
 * floating action button moves recordingState from idle to recording and on to stop-and-save,
 * while the pause button toggles pauseState and adds up paused milliseconds so the chart's time
 * axis skips pauses. onResume starts a fresh task and sensor listener, and onPause and onDestroy
 * cancel them.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public class HygrometerFragment2 extends Fragment implements
		SensorEventListener {
	String csvPattern = "(\\d+),(\\d+)";
	/**
	 * Wall-clock milliseconds when recording began; CSV elapsed times are measured from it, so
	 * they keep counting through pauses.
	 */
	double recordStartTime = 0;
	double elapsedTime = 0;
	/**
	 * Column separator for the CSV; loadPreferences switches it to ";" when the locale writes
	 * decimals with a comma, so a value like 45,20 is not split in two.
	 */
	String separator = ",";
	double offset = 0;
	/**
	 * Formats elapsed seconds to three decimals in the default locale, e.g. 12.3456 becomes
	 * "12.346", or "12,346" where the comma is the decimal separator.
	 */
	DecimalFormat timeFormat = new DecimalFormat("0.000");
	File storageDir = Environment.getExternalStorageDirectory();
	/**
	 * Rows queued in buffer since the last write to the file; onSensorChanged writes them out when
	 * this reaches 100.
	 */
	private int pendingCount = 0;
	private String fileName = "";
	private int countValue = 0;
	/**
	 * Opened by the first button click of a recording, closed on stop or in onDestroy.
	 */
	private BufferedWriter writer;
	int sampleCount = 0;
	private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer chartRenderer = new XYMultipleSeriesRenderer();

	/**
	 * Uptime milliseconds; totalPausedTime is the sum of all finished pauses and is subtracted
	 * from chart x values.
	 */
	long pauseStartTime = 0, pauseEndTime = 0, pauseLength = 0, totalPausedTime = 0;

	Boolean firstFlag = true, secondFlag = true, thirdFlag = true, fourthFlag = true, disabledFlag = false;

	private XYSeries series;
	private XYSeriesRenderer defaultRenderer;
	boolean showGraph, localTimeEnabled, commaSeparated;

	TextView xValuesText;
	TextView yValuesText;
	TextView zValuesText;
	/**
	 * Chart clock in seconds, advanced by 0.1 on each ChartUpdateTask tick whether or not the
	 * chart is paused.
	 */
	double elapsedTimer;
	double startTimeOffset;
	XYSeriesRenderer lineRenderer;

	/**
	 * The only series added to dataset, so it is series 0 that ChartUpdateTask reads through
	 * getSeriesAt(0).
	 */
	private XYSeries humiditySeries;
	private SensorManager sensorManager;
	private GraphicalView chartView;
	protected ChartUpdateTask pollTask;
	private double lastValue = 0;
	private double previousValue = 0;
	/**
	 * Latest humidity reading, written by the sensor callback and read by onProgressUpdate on each
	 * chart tick.
	 */
	private float currentHumidity = 0, minValue = 0, maxValue = 0;
	Sensor humiditySensor;
	char decimalSeparator;
	/**
	 * Holds pairs of "time+separator" and "value+newline" strings, so joining them in order yields
	 * complete CSV rows.
	 */
	ArrayList<String> buffer = new ArrayList<String>();
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * 0 while running, 1 while paused; the pause button passes through 2 only briefly before
	 * resetting to 0.
	 */
	public int pauseState = 0;
	private int lastState = 0;
	private boolean gameMode, uiMode, fastestMode, normalMode;
	String sampleRateCode = "2";
	long viewCreatedTime;
	/**
	 * orientation 1 means landscape and anything else portrait; recordingState is 0 when idle, 1
	 * while recording and 2 only during the stop click.
	 */
	int orientation = 0, recordingState = 0;
	public XYSeriesRenderer renderer = new XYSeriesRenderer();
	InputMethodManager inputMethodManager;
	String timeText;

	/**
	 * Reads the locale decimal separator to choose the CSV separator, then the time and
	 * sample-rate flags; a decimal separator other than ',' or '.' leaves separator unchanged.
	 */
	private void loadPreferences() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		this.decimalSeparator = symbols.getDecimalSeparator();
		if (this.decimalSeparator == ',') {
			this.separator = ";";
		}
		if (this.decimalSeparator == '.') {
			this.separator = ",";
		}
		commaSeparated = sharedPreferences.getBoolean("comma", true);
		localTimeEnabled = sharedPreferences.getBoolean("checkboxPrefLocal", false);
		fastestMode = sharedPreferences.getBoolean("fastest", false);
		gameMode = sharedPreferences.getBoolean("game", false);
		uiMode = sharedPreferences.getBoolean("ui", false);
		normalMode = sharedPreferences.getBoolean("normal", false);
	}

	/**
	 * Stops this fragment's task and sensor listener and puts a new instance in
	 * R.id.fragment_frame, which clears the chart, pause totals and recording fields; the new
	 * instance's onResume starts its own task and listener.
	 */
	private void resetFragment() {
		this.pollTask.cancel(true);
		this.sensorManager.unregisterListener(this);
		HygrometerFragment2 freshFragment = new HygrometerFragment2();
		getFragmentManager().beginTransaction().replace(R.id.fragment_frame, freshFragment).commit();
	}


	/**
	 * Inflates the layout, wires the record, pause and restart buttons and styles the chart
	 * renderer; the chart view itself is built later, in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_thermometer, container, false);
		xValuesText = rootView.findViewById(R.id.x_values);
		yValuesText = rootView.findViewById(R.id.y_values);
		zValuesText = rootView.findViewById(R.id.z_values);
		this.sensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity().getApplicationContext());
		// Folder for recordings at the external storage root; mkdir creates only this last level.
		File path = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
		if (!path.exists()) {
			path.mkdir();
		}

		final FloatingActionButton fab = rootView.findViewById(R.id.fab);
		final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
		final ImageButton restartButton = rootView.findViewById(R.id.restart_button);
		viewCreatedTime = SystemClock.uptimeMillis();

		SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		// The saved orientation overrides the default 0 held in the field.
		orientation = settings2.getInt("orientation", orientation);
		if (orientation == 1) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		fab.post(new Runnable() {
			// Post a runnable which calls requestLayout
			public void run() {
				fab.requestLayout();

			}
		});

		// A permission request runs asynchronously, so if the permission is not yet granted this
		// click leaves recordingState unchanged and the user must click again after granting it.
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestStoragePermission();
				}

				if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					// Create the folder and advance the recording state
					File path = new File(Environment.getExternalStorageDirectory() + "/PhysicsToolboxSuite/");
					if (!path.exists()) {
						path.mkdir();
					}
					// 0 becomes 1 to start recording, and 1 becomes 2 to stop and save.
					recordingState += 1;
				}

				loadPreferences();

				// Every recording goes first to this fixed file name and is renamed when the user
				// saves it.
				final File csvFile = new File(storageDir + "/PhysicsToolboxSuite/" + "accelerometer_log" + ".csv");

				// Starting a recording: FileWriter overwrites any earlier temporary file and
				// writes the header row; on failure the state returns to 0 and the icon stays
				// unchanged.
				if (recordingState == 1) {
					recordStartTime = System.currentTimeMillis();

					try {
						writer = new BufferedWriter(new FileWriter(storageDir
								+ "/PhysicsToolboxSuite/" + "accelerometer_log" + ".csv"));
						writer.write("time" + separator + "Relative Humidity" + "\n");
					} catch (java.io.IOException e) {
						Log.e("One", "Could not write file " + e.getMessage());
						recordingState = 0;
						return;
					}
					fab.setImageResource(R.drawable.ic_action_av_stop);

				}

				// Stopping: sharedText is the list's toString of rows still queued, that is, those
				// since the last 100-row write, and becomes the share text.
				if (recordingState == 2) {
					final String sharedText = buffer.toString();
					// The second click stops recording and closes the .csv file
					try {
						// sb collects the buffered values with their separators and line breaks
						StringBuilder sb = new StringBuilder();
						for (String seg : buffer) {
							sb.append(seg);
						}
						// Writes the remaining rows after those already written in blocks of 100,
						// then closes the file so it is complete before it is renamed.
						writer.append(sb.toString());
						writer.flush();
						writer.close();
						buffer.clear();
						recordingState = 0;
					} catch (IOException e) {
						Log.e("One", "Could not write file " + e.getMessage());
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

					alert.setTitle(getString(R.string.file_name));

					final EditText input = new EditText(getActivity().getApplicationContext());

					input.setInputType(InputType.TYPE_CLASS_TEXT);

					// Prefills the dialog with the last name chosen in this fragment instance,
					// empty on the first save.
					String presetName = (input.getText() + fileName);

					input.setText("");
					input.append(presetName);
					alert.setView(input);

					// Renames the temporary file to the typed name and shares it; if renameTo
					// returns false nothing is shared and no message is shown.
					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							fileName = input.getText().toString();

							SharedPreferences.Editor editor = settings.edit();
							editor.putString("fileName", fileName);
							editor.apply();

							File to = new File(storageDir + "/PhysicsToolboxSuite/" + fileName + ".csv");
							boolean success = csvFile.renameTo(to);
							if (!success) return;

							// Share the renamed file
							Uri uri = FileProvider.getUriForFile(getContext(),
									"com.pririvo.physicstoolboxsuite.provider", to);

							Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

							shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							shareIntent.setType("text/plain");

							shareIntent.putExtra(Intent.EXTRA_SUBJECT, fileName + ".csv");

							shareIntent.putExtra(Intent.EXTRA_TEXT, sharedText);

							shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

							startActivity(Intent.createChooser(shareIntent, getString(R.string.share_file_using)));

							View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {

								}
							};

							// Stays until dismissed; the empty action listener still gives the
							// snackbar a dismiss button.
							Snackbar.make(getView(),
									getString(R.string.file_saved) + " /PhysicsToolboxSuite/" + fileName + ".csv",
									Snackbar.LENGTH_INDEFINITE)
									.setAction(getString(R.string.dismiss), onClickListener)
									.show();

							InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
						}

					});
					alert.show();
					// Forces the soft keyboard open for the name field; the OK handler hides it
					// again.
					input.requestFocus();
					inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					fab.setImageResource(R.drawable.ic_action_add);
					recordingState = 0;
					buffer.clear();
					// A pause left on at stop is ended through the button itself, so its length is
					// added to totalPausedTime and the icon goes back to pause.
					if (pauseState == 1) pauseButton.performClick();
					pauseState = 0;

				}

			}
		});

		// First click records the pause start; second click adds the pause length and resets to 0.
		// For example, pausing at uptime 10000 and resuming at 13500 adds 3500 ms, moving later
		// chart points 3.5 s to the left.
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				pauseState++;
				// To start, pause
				if (pauseState == 1) {
					pauseButton.setImageResource(R.drawable.play);

					pauseStartTime = SystemClock.uptimeMillis();

					if (recordingState == 1) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.recording_paused, Toast.LENGTH_SHORT).show();
					}
				}

				// Keep playing
				if (pauseState == 2) {
					pauseButton.setImageResource(R.drawable.pause);
					pauseState = 0;

					pauseEndTime = SystemClock.uptimeMillis();

					// The pause length in milliseconds is added to the total, which is also kept
					// in milliseconds.
					pauseLength = (pauseEndTime - pauseStartTime);

					pauseStartTime = 0;
					pauseEndTime = 0;

					totalPausedTime = pauseLength + totalPausedTime;

					if (recordingState == 1) {
						Toast.makeText(getActivity().getApplicationContext(), R.string.recording_resumed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				resetFragment();
			}
		});

		// Margins and text sizes grow with screen density; densities not listed, such as
		// in-between buckets, use the largest sizes.
		int densityDpi = getResources().getDisplayMetrics().densityDpi;

		switch (densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				chartRenderer.setMargins(new int[]{20, 30, 15, 0});
				chartRenderer.setAxisTitleTextSize(14);
				chartRenderer.setChartTitleTextSize(14);
				chartRenderer.setLabelsTextSize(14);
				chartRenderer.setLegendTextSize(14);
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				chartRenderer.setMargins(new int[]{20, 30, 15, 0});
				chartRenderer.setAxisTitleTextSize(14);
				chartRenderer.setChartTitleTextSize(14);
				chartRenderer.setLabelsTextSize(14);
				chartRenderer.setLegendTextSize(14);
				break;
			case DisplayMetrics.DENSITY_HIGH:
				chartRenderer.setMargins(new int[]{20, 30, 15, 0});
				chartRenderer.setAxisTitleTextSize(21);
				chartRenderer.setChartTitleTextSize(21);
				chartRenderer.setLabelsTextSize(21);
				chartRenderer.setLegendTextSize(21);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				chartRenderer.setMargins(new int[]{20, 30, 25, 0});
				chartRenderer.setAxisTitleTextSize(30);
				chartRenderer.setChartTitleTextSize(30);
				chartRenderer.setLabelsTextSize(30);
				chartRenderer.setLegendTextSize(30);
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				chartRenderer.setMargins(new int[]{20, 45, 50, 0});
				chartRenderer.setAxisTitleTextSize(36);
				chartRenderer.setChartTitleTextSize(36);
				chartRenderer.setLabelsTextSize(36);
				chartRenderer.setLegendTextSize(36);
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				chartRenderer.setMargins(new int[]{20, 55, 75, 0});
				chartRenderer.setAxisTitleTextSize(55);
				chartRenderer.setChartTitleTextSize(55);
				chartRenderer.setLabelsTextSize(55);
				chartRenderer.setLegendTextSize(55);
				break;
			default:
				chartRenderer.setMargins(new int[]{20, 55, 75, 0});
				chartRenderer.setAxisTitleTextSize(55);
				chartRenderer.setChartTitleTextSize(55);
				chartRenderer.setLabelsTextSize(55);
				chartRenderer.setLegendTextSize(55);
		}
		chartRenderer.setFitLegend(true);

		chartRenderer.setChartTitle(this.getString(R.string.hygrometer));

		chartRenderer.setApplyBackgroundColor(true);

		chartRenderer.setBackgroundColor(Color.rgb(33, 33, 33));

		chartRenderer.setXTitle(this.getString(R.string.time));

		chartRenderer.setYTitle(this.getString(R.string.relative_humidity_percent));

		chartRenderer.setShowGrid(true);

		chartRenderer.setClickEnabled(true);
		chartRenderer.setMarginsColor(Color.rgb(33, 33, 33));
		chartRenderer.setAxesColor(Color.WHITE);

		chartRenderer.setPanEnabled(true, true);
		chartRenderer.setZoomEnabled(true, true);

		chartRenderer.setYLabelsAlign(Paint.Align.LEFT);

		// series is only stored in a field; the chart draws humiditySeries, whose blank title
		// leaves an empty legend entry.
		String seriesTitle = getString(R.string.title_activity_accelerometer) + (dataset.getSeriesCount() + 1);

		XYSeries series = new XYSeries(seriesTitle);

		lineRenderer = new XYSeriesRenderer();

		lineRenderer.setColor(Color.WHITE);
		// Added first, so it draws series 0, humiditySeries.
		chartRenderer.addSeriesRenderer(lineRenderer);

		this.humiditySeries = new XYSeries(" ");

		dataset.addSeries(this.humiditySeries);

		this.series = series;


		defaultRenderer = new XYSeriesRenderer();


		return rootView;
	}

	/**
	 * If a recording is still running, the queued rows are written and the file closed so the
	 * temporary CSV holds all data; it is not renamed or shared.
	 */
	@Override
	public void onDestroy() {

		this.pollTask.cancel(true);
		this.sensorManager.unregisterListener(this);

		if (recordingState == 1 && writer != null) {
			try {
				StringBuilder sb = new StringBuilder();
				for (String seg : buffer) {
					sb.append(seg);
				}
				writer.append(sb.toString());
				writer.flush();
				writer.close();
			} catch (IOException e) {
				Log.e("One", "Could not write file " + e.getMessage());
			}
			buffer.clear();
			recordingState = 0;
		}

		super.onDestroy();
	}

	/**
	 * The chart task always stops, but the sensor stays registered while recording, so rows keep
	 * being queued while the fragment is not in front; the chart resumes with a new task in
	 * onResume.
	 */
	@Override
	public void onPause() {
		this.pollTask.cancel(true);

		if (recordingState != 1) {
			this.sensorManager.unregisterListener(this);
		}
		super.onPause();
	}


	@Override
	public void onResume() {

		super.onResume();

		loadPreferences();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		showGraph = sharedPreferences.getBoolean("graphh", true);

		boolean small = sharedPreferences.getBoolean("linesmall", false);

		boolean medium = sharedPreferences.getBoolean("linemedium", false);

		boolean large = sharedPreferences.getBoolean("linelarge", false);

		// Width 2 unless a preference is set; if several are true, the last one checked wins, e.g.
		// small and large together give 4.
		this.lineRenderer.setLineWidth(2);

		boolean screenOn = sharedPreferences.getBoolean("screen_on", false);

		if (screenOn) {
			this.getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			this.getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		if (small) {
			this.lineRenderer.setLineWidth(1);
		}

		if (medium) {
			this.lineRenderer.setLineWidth(2);
		}

		if (large) {
			this.lineRenderer.setLineWidth(4);
		}

		// With the graph turned off in settings, the fragment is replaced by the text-only
		// HygrometerFragment.
		if (!showGraph) {
			HygrometerFragment hygrometerFragment = new HygrometerFragment();
			getFragmentManager().beginTransaction().replace(R.id.fragment_frame,
					hygrometerFragment).commit();
		}

		// Unregistering first stops the listener being registered twice when onPause left it
		// active during a recording.
		this.sensorManager.unregisterListener(this);

		if (this.pollTask != null && this.pollTask.getStatus() != AsyncTask.Status.FINISHED) {
			this.pollTask.cancel(true);
		}

		this.pollTask = new HygrometerFragment2.ChartUpdateTask();
		this.pollTask.execute(getActivity().getApplicationContext());

		// The chart view is built and added to R.id.chart once per fragment instance, so later
		// resumes reuse it.
		if (chartView == null) {

			LinearLayout layout = getView().findViewById(R.id.chart);

			chartView = ChartFactory.getLineChartView(getActivity(), dataset, chartRenderer);

			chartRenderer.setClickEnabled(true);

			chartView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					SeriesSelection seriesSelection = chartView.getCurrentSeriesAndPoint();
					return seriesSelection != null;
				}
			});

			chartView.addZoomListener(new ZoomListener() {
				@Override
				public void zoomApplied(ZoomEvent zoomEvent) {
					if (zoomEvent.isZoomIn()) {

					}
				}

				@Override
				public void zoomReset() {

				}
			}, true, true);

			chartView.addPanListener(new PanListener() {
				@Override
				public void panApplied() {
				}
			});

			layout.addView(chartView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}

		this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY), SensorManager.SENSOR_DELAY_FASTEST);

	}


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
// can be safely ignored
	}


	/**
	 * Formats each reading to two decimals, e.g. 45.2 becomes "45.20". While recording and not
	 * paused it queues one row, stamped either with seconds since recording began or with the
	 * local clock time.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		double currentValue = 0.0D;
		NumberFormat decimalFormat = new DecimalFormat("0.00");
		this.humiditySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
		decimalFormat.format(this.humiditySensor.getMaximumRange());
		((TextView) this.getView().findViewById(R.id.max_range_textView)).setText(R.string.relative_humidity);
		currentValue = event.values[0];
		this.currentHumidity = event.values[0];
		this.lastValue = currentValue;
		String formattedValue = decimalFormat.format(event.values[0]);

		if (recordingState == 1 && pauseState == 0 && this.startTimeOffset >= 0 && !localTimeEnabled) {
			// Seconds elapsed since recording started
			elapsedTime = (System.currentTimeMillis() - recordStartTime) / 1000.0;
			timeText = timeFormat.format(elapsedTime);
			buffer.add(timeText + separator);
			buffer.add(formattedValue + "\n");
			pendingCount++;
		}

		if (recordingState == 1 && pauseState == 0 && this.startTimeOffset >= 0 && localTimeEnabled) {
			// System clock HH:mm:ss:SSS
			String localTime = new SimpleDateFormat("HH:mm:ss:SSS").format(new Date());
			buffer.add(localTime + separator);
			buffer.add(formattedValue + "\n");
			pendingCount++;
		}

		// Hands the 100 queued rows to the BufferedWriter, which may keep them in memory until the
		// flush on stop, then empties the queue.
		if (pendingCount == 100) {
			StringBuilder sb = new StringBuilder();
			for (String seg : buffer) {
				sb.append(seg);
			}
			try {
				writer.append(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			}
			pendingCount = 0;
			buffer.clear();
		}
		xValuesText.setTextColor(Color.WHITE);
		xValuesText.setText(formattedValue + " %");
	}

	/**
	 * doInBackground runs on a worker thread and moves the axis window; each publishProgress makes
	 * onProgressUpdate add a point on the UI thread.
	 */
	protected class ChartUpdateTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Context... params) {
			int count = 0;

			// Keeps polling after an exception until the task is cancelled
			while (true) {
				try {
					while (true) {
						Thread.sleep(100L);
						// Axis limits are read before the cancellation check, so a cancelled task
						// still sleeps once more before returning.
						double maxX = chartRenderer.getXAxisMax();
						double minX = chartRenderer.getXAxisMin();
						elapsedTimer += 0.1;

						if (isCancelled()) {
							return "COMPLETE!";
						}

						// While both limits still hold ±Double.MAX_VALUE, no range has been set
						// and the window is left alone; onProgressUpdate sets the first range.
						if (((maxX == Double.MAX_VALUE) || (maxX == -(Double.MAX_VALUE)))
								&& ((minX == Double.MAX_VALUE) || (minX == -(Double.MAX_VALUE)))) {
						} else {

							double maxY = chartRenderer.getYAxisMax();

							double newestX = dataset.getSeriesAt(0).getMaxX();

							// Keeps the current window width. For example, with a window of 5..26
							// and a newest x of 30, the window becomes 9..30.
							double newMin = newestX - Math.abs((maxX - minX));

							// Pause logic
							if (pauseState == 1) {
								// While paused the user may pan both axes; while running,
								// horizontal pan is off and the window follows the newest point.
								chartRenderer.setPanEnabled(true, true);
							} else {
								chartRenderer.setPanEnabled(false, true);
								// Normal autoscroll mode
								chartRenderer.setXAxisMax(newestX);
								chartRenderer.setXAxisMin(newMin);
							}
						}
						publishProgress(count);
						count++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only add new values if pause is not activated
			if (pauseState != 1) {
				// x is the chart clock minus paused seconds. For example, elapsedTimer 20.0 with
				// 3500 ms paused gives 16.5, so time spent paused leaves no gap. Before the first
				// sensor event the plotted value is 0.
				humiditySeries.add((elapsedTimer - totalPausedTime / 1000.0), currentHumidity);
			}
			double newestX = humiditySeries.getMaxX();
			newestX = dataset.getSeriesAt(0).getMaxX();

			// Sets a 21-second window directly only while the newest x is below 24, e.g. newest 10
			// gives -11..10; after that, doInBackground slides the window and keeps its width.
			double windowStart = newestX - 21;

			if (windowStart < 3) {
				chartRenderer.setXAxisMin(windowStart);
				chartRenderer.setXAxisMax(newestX);
			}
			if ((chartView != null) && (pauseState != 1)) {
				chartView.repaint();
			}

		}
	}
	/**
	 * Only shows the dialog when the permission is missing; tapping OK asks the system with
	 * request code 1, and the answer arrives after the calling click has already checked the
	 * permission.
	 */
	public void requestStoragePermission() {
		// Explains and requests the storage write permission when it is not granted
		if (getContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
			alertDialog.setTitle(getString(R.string.permission_required));
			alertDialog.setMessage(R.string.write_file_permission);
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
				}
			});
			alertDialog.show();
		}
	}

}
