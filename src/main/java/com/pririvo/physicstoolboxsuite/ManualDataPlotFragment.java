/*
 * Rebuilds and draws the points saved by ManualDataEntryFragment as a single MPAndroidChart line
 * chart. onCreateView reads keys X1–X8, Y1–Y8 and the title and unit strings from default
 * SharedPreferences into fields. setUpChart then turns those fields into a sorted entry list and a
 * styled data set, after which onCreateView applies the remaining chart settings, a two-second x
 * animation and the title and axis labels. Rows 1 to 3 are always plotted, while rows 4 to 8
 * appear only when x or y is non-zero, so a blank or deleted row drops out. The gesture and
 * selection callbacks only log or do nothing, except that highlights are cleared after any gesture
 * other than a single tap.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.EntryXComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ManualDataPlotFragment extends Fragment implements OnChartGestureListener, OnChartValueSelectedListener {

    /**
     * Filled from preferences in onCreateView. For rows 4 to 8, a value of 0 in both x and y means
     * the row is left out.
     */
    float xValue1 = 0, xValue2 = 0, xValue3 = 0, xValue4 = 0, xValue5 = 0, xValue6 = 0, xValue7 = 0, xValue8 = 0;

    float yValue1 = 0, yValue2 = 0, yValue3 = 0, yValue4 = 0, yValue5 = 0, yValue6 = 0, yValue7 = 0, yValue8 = 0;

    /**
     * xUnit and yUnit are null when the keys were never written; the titles default to "".
     */
    String xTitle, yTitle, xUnit, yUnit;

    TextView titleText, xUnitText, yUnitText;

    /**
     * Bound in onCreateView before setUpChart runs, which relies on it being set.
     */
    private LineChart chart;


    /**
     * Needs chart bound and the row fields loaded first. It builds one data set from getEntries,
     * styles it and attaches it to the chart, while drawing is left to the animation and
     * invalidate calls in onCreateView.
     */
    private void setUpChart()
    {

        ArrayList<String> xLabel = getXLabels();   // array of x labels

        ArrayList<Entry> entries = getEntries();

        // The data set's label, shown in the legend, is the y title.
        LineDataSet lineDataSet = new LineDataSet(entries, yTitle);
        lineDataSet.setFillAlpha(110);
        lineDataSet.setFillColor(Color.RED);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setValueTextColor(Color.WHITE);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setCircleRadius(5f);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(13f);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);


        LineData lineData = new LineData(dataSets);


        chart.setScaleEnabled(true);
        Legend legend = chart.getLegend();
        legend.setTextColor(Color.WHITE);
        chart.getXAxis().setTextColor(Color.WHITE);
        chart.getAxisLeft().setTextColor(Color.WHITE);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);



        // setData replaces any data already on the chart.
        chart.setData(lineData);
    }


    /**
     * Returns one x value string per kept row, in row order and unsorted, using the same keep rule
     * as getEntries.
     */
    private ArrayList<String> getXLabels(){
        ArrayList<String> xLabel = new ArrayList<>();

        xLabel.add(String.valueOf(xValue1));
        xLabel.add(String.valueOf(xValue2));
        xLabel.add(String.valueOf(xValue3));
        // A row is kept if either coordinate is non-zero: (0, 5) stays, while (0, 0) is dropped.
        if (yValue4 != 0 || xValue4 != 0) {
            xLabel.add(String.valueOf(xValue4));
        }
        if (yValue5 != 0 || xValue5 != 0) {
            xLabel.add(String.valueOf(xValue5));
        }
        if (yValue6 != 0 || xValue6 != 0) {
            xLabel.add(String.valueOf(xValue6));
        }
        if (yValue7 != 0 || xValue7 != 0) {
            xLabel.add(String.valueOf(xValue7));
        }
        if (yValue8 != 0 || xValue8 != 0) {
            xLabel.add(String.valueOf(xValue8));
        }

        return xLabel;

    }

    /**
     * Builds the points: rows 1 to 3 are always added, even at (0, 0), and rows 4 to 8 are added
     * only when non-zero.
     */
    private ArrayList<Entry> getEntries(){
        ArrayList<Entry> entries = new ArrayList<>();

        entries.add(new Entry(xValue1, yValue1));
        entries.add(new Entry(xValue2, yValue2));
        entries.add(new Entry(xValue3, yValue3));
        if (yValue4 != 0 || xValue4 != 0) {
            entries.add(new Entry(xValue4, yValue4));
        }
        if (yValue5 != 0 || xValue5 != 0) {
            entries.add(new Entry(xValue5, yValue5));
        }
        if (yValue6 != 0 || xValue6 != 0) {
            entries.add(new Entry(xValue6, yValue6));
        }
        if (yValue7 != 0 || xValue7 != 0) {
            entries.add(new Entry(xValue7, yValue7));
        }
        if (yValue8 != 0 || xValue8 != 0) {
            entries.add(new Entry(xValue8, yValue8));
        }
        // Sorts ascending by x so the line joins points left to right; rows with x = 3, 1, 2 are
        // drawn in the order 1, 2, 3. Collections.sort is stable, so equal x values keep their row
        // order.
        Collections.sort(entries, new EntryXComparator());

        return entries;

    }

    /**
     * Called by the chart because this fragment is registered as its gesture listener in
     * onCreateView.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {

        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {

        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            chart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float
            velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Selecting a point runs no code here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View v = inflater.inflate(R.layout.manual_data_entry_static_fragment_plot, container, false);

        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());


        // A default of 0 covers keys never written, which matches the marker for an absent row.
        xValue1 = prefs.getFloat("X1", 0);
        xValue2 = prefs.getFloat("X2", 0);
        xValue3 = prefs.getFloat("X3", 0);
        xValue4 = prefs.getFloat("X4", 0);
        xValue5 = prefs.getFloat("X5", 0);
        xValue6 = prefs.getFloat("X6", 0);
        xValue7 = prefs.getFloat("X7", 0);
        xValue8 = prefs.getFloat("X8", 0);

        yValue1 = prefs.getFloat("Y1", 0);
        yValue2 = prefs.getFloat("Y2", 0);
        yValue3 = prefs.getFloat("Y3", 0);
        yValue4 = prefs.getFloat("Y4", 0);
        yValue5 = prefs.getFloat("Y5", 0);
        yValue6 = prefs.getFloat("Y6", 0);
        yValue7 = prefs.getFloat("Y7", 0);
        yValue8 = prefs.getFloat("Y8", 0);


        xTitle = prefs.getString("XTitle", "");
        yTitle = prefs.getString("YTitle", "");
        // With no saved unit these stay null, unlike the titles, which fall back to "".
        xUnit = prefs.getString("XUnit", null);
        yUnit = prefs.getString("YUnit", null);

        titleText = v.findViewById(R.id.textView8);
        xUnitText = v.findViewById(R.id.textViewUnitXBottom);
        yUnitText = v.findViewById(R.id.textViewUnitYSide);

        chart = v.findViewById(R.id.chart);
        // Registers this fragment for the gesture and selection callbacks above.
        chart.setOnChartGestureListener(this);
        chart.setOnChartValueSelectedListener(this);

        chart.setDrawGridBackground(false);

        // The chart must be bound and its grid setting applied first; the settings below act on
        // the same chart before it is redrawn.
        setUpChart();


        Legend legend = chart.getLegend();
        legend.setForm(Legend.LegendForm.LINE);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setDrawZeroLine(false);

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);
        YAxis rightAxis = chart.getAxisRight();
        // Only the left y axis is drawn.
        rightAxis.setEnabled(false);

        chart.getDescription().setEnabled(false);
        // Draws the line in over 2000 ms along x with an ease-in-out quartic curve.
        chart.animateX(2000, Easing.EasingOption.EaseInOutQuart);
        // refresh
        chart.invalidate();

        // The pair "x:" and "y:" gives the fixed title "y vs x".
        if (xTitle.equals("x:") && yTitle.equals("y:")){
            titleText.setText("y vs x");
        }
        else {
            // For example, the titles "Time" and "Distance" give "Distance vs Time".
            titleText.setText(yTitle + " vs " + xTitle);
        }
        // Each label carries its unit, e.g. "Time (s)". With an empty title, the layout's own
        // text is kept.
        if (!(xTitle.equals(""))){
            xUnitText.setText(xTitle + " (" + xUnit + ")");
        }
        if (!(yTitle.equals(""))){
            yUnitText.setText(yTitle + " (" + yUnit + ")");
        }

        return v;
    }
}
