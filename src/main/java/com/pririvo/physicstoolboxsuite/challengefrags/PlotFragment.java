/*
 * Hosts an AChartEngine line chart that plots one value per series against elapsed seconds, fed
 * through the Plot interface. newInstance stores the series count and titles, onCreate turns them
 * into one XYSeries and renderer each, and onCreateView builds the layout and then replays any
 * state, background or start request that came before the view existed (tracked by attach, state,
 * background and willStart). append and clear only queue UpdateEvents under a lock; the
 * PlotUpdater thread started by notifyStart drains them, keeps the latest y per series, adds a
 * point to each series about every 100 ms, slides a 10-second x window and repaints. notifyStop
 * interrupts that thread.
 */
package com.pririvo.physicstoolboxsuite.challengefrags;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.pririvo.physicstoolboxsuite.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

/**
 * Uses static newInstance() method as a constructor to accept data through the arguments bundle and
 * put into the newly created Fragment.
 * To utilize use:
 * PlotFragment fragment = PlotFragment.newInstance(count, titles);
 */
public class PlotFragment extends Fragment implements Plot {
    // Logging tag
    public static String TAG = "PlotFragment";
    /* Argument keys */
    public static String TITLE_KEY = "net.vieyrassoftware.physicstoolboxplay.challengefrags.PlotFragment.ARG_SERIES_TITLES";
    public static String LABEL_KEY = "net.vieyrassoftware.physicstoolboxplay.challengefrags.PlotFragment.ARG_SERIES_TITLES";
    /**
     * Holds the int series count that onCreate reads to size seriesList and rendererList.
     */
    public static String COUNT_KEY = "net.vieyrassoftware.physicstoolboxplay.challengefrags.PlotFragment.ARG_SERIES_COUNT";
    //for scaling use.
    public static final int TEXT_SIZE_LDPI = 14;
    public static final int TEXT_SIZE_MDPI = 19;
    public static final int TEXT_SIZE_HDPI = 21;
    public static final int TEXT_SIZE_XHDPI = 30;
    public static final int TEXT_SIZE_XXHDPI = 36;
    public static final int TEXT_SIZE_XXXHDPI = 55;
    /* UI components within fragment */
    private FrameLayout containerFramelayout;
    /**
     * Created once in notifyStart and kept across view re-creation; onCreateView moves it into the
     * new container.
     */
    private GraphicalView plotGraphview;
    /**
     * rendererList and seriesList are parallel: index i in both is the series index used by append
     * and setState.
     */
    private List<XYSeriesRenderer> rendererList = new ArrayList<>();
    private List<XYSeries> seriesList = new ArrayList<>();
    private XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
    private XYMultipleSeriesRenderer rootRenderer = new XYMultipleSeriesRenderer();
    /**
     * Holds a State given before the view existed, so onCreateView can apply it.
     */
    private State state = null;
    private Drawable background = null;
    /**
     * Non-null from notifyStart (once the view exists) until notifyStop.
     */
    private Thread updateThread;
    /**
     * One updater is reused by every run, so events queued before a start wait in its queue.
     */
    private PlotUpdater updater = new PlotUpdater();
    private boolean attach = false; //flag indicating whether the view has been created
    private boolean willStart = false;

    /**
     * Initialize the size of most text components on the graphical view.
     */
    private void fontSizeInit() {
        // Exact density buckets get their own sizes and margins. Other densities use the XHDPI
        // sizes, except those strictly between XXHIGH and XXXHIGH, which use the XXXHDPI sizes
        // with wider margins: 420 dpi gets size 30, 560 dpi gets size 55.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                rootRenderer.setMargins(new int[]{20, 30, 15, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_LDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_LDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_LDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_LDPI);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                rootRenderer.setMargins(new int[]{20, 30, 15, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_MDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_MDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_MDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_MDPI);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                rootRenderer.setMargins(new int[]{20, 30, 15, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_HDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_HDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_HDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_HDPI);
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                rootRenderer.setMargins(new int[]{20, 30, 25, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_XHDPI);
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                rootRenderer.setMargins(new int[]{20, 45, 50, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_XXHDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_XXHDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_XXHDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_XXHDPI);
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                rootRenderer.setMargins(new int[]{20, 55, 75, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_XXXHDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_XXXHDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_XXXHDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_XXXHDPI);
                break;
            default:
                rootRenderer.setMargins(new int[]{20, 35, 25, 0});
                rootRenderer.setAxisTitleTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setChartTitleTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setLabelsTextSize(TEXT_SIZE_XHDPI);
                rootRenderer.setLegendTextSize(TEXT_SIZE_XHDPI);

                if (getResources().getDisplayMetrics().densityDpi > DisplayMetrics.DENSITY_XXHIGH &&
                        getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XXXHIGH) {
                    rootRenderer.setMargins(new int[]{20, 65, 105, 0});
                    rootRenderer.setAxisTitleTextSize(TEXT_SIZE_XXXHDPI);
                    rootRenderer.setChartTitleTextSize(TEXT_SIZE_XXXHDPI);
                    rootRenderer.setLabelsTextSize(TEXT_SIZE_XXXHDPI);
                    rootRenderer.setLegendTextSize(TEXT_SIZE_XXXHDPI);
                }
                break;
        }
    }

    /**
     * Initialize most of the Graphical Layout properties.
     */
    private void graphFormatInit() {
        /*
         * Generic Graph Display Formatting
         */
        rootRenderer.setYAxisMax(1.7);
        rootRenderer.setYAxisMin(-1.7);
        rootRenderer.setFitLegend(true);
        rootRenderer.setApplyBackgroundColor(true);
        rootRenderer.setBackgroundColor(Color.rgb(33, 33, 33));
        rootRenderer.setShowGrid(true);
        rootRenderer.setClickEnabled(true);
        rootRenderer.setMarginsColor(Color.rgb(33, 33, 33));
        rootRenderer.setAxesColor(Color.WHITE);
        // Pans only along x while a run is active; PlotUpdater.run enables both axes after it
        // stops.
        rootRenderer.setPanEnabled(true, false);
        rootRenderer.setZoomEnabled(false, false);
        rootRenderer.setYLabelsAlign(Paint.Align.LEFT);
    }

    /**
     * Initialize the Renderers and Series to work with the View and maps to client code.
     */
    private void graphRenderInit() {
        /*
         * Generic Graph Renderer Formatting
         * Each Renderer represents one series.
         */
        for (XYSeriesRenderer renderer : rendererList) {
            // Every series starts white; setState later replaces the colours.
            renderer.setColor(Color.WHITE);
            renderer.setLineWidth(3F);
            rootRenderer.addSeriesRenderer(renderer);
        }
        // Series are added in the same order as their renderers, so renderer i draws series i.
        dataset.addAllSeries(seriesList);
    }

    /**
     * labels must hold at least count entries or onCreate throws; with null labels the series get
     * hex index names.
     */
    public static PlotFragment newInstance(int count, String labels[]) {
        PlotFragment fragment = new PlotFragment();
        Bundle args = new Bundle();

        args.putInt(COUNT_KEY, count);
        args.putStringArray(PlotFragment.TITLE_KEY, labels);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void append(int index, Plot.Point point) {
        //convert x from milliseconds to seconds since the plot started
        point.x = (point.x - updater.start) / 1000.0;
        // Only point.y is used by the update thread; the plotted x is the elapsed time of the next
        // sample, so several appends to one series within one 100 ms interval leave only the last
        // y.
        updater.queueEvent(new UpdateEvent(UpdateEvent.UpdateType.APPEND, index, point));
    }

    @Override
    public void clear() {
        // Uses series -1 and a null point; it is handled in queue order with the appends.
        updater.queueEvent(new UpdateEvent(UpdateEvent.UpdateType.CLEAR, -1, null));
    }

    @Override
    public void notifyStart(Context context) {
        // Remembers the request so onCreateView can repeat this call if the view is not created
        // yet.
        if (!willStart) {
            willStart = true;
        }

        if (attach) {
            willStart = false;

            /*
             * Create the GraphicalView after the layout has been inflated.
             */
            if (plotGraphview == null) {
                plotGraphview = ChartFactory.getLineChartView(context, dataset, rootRenderer);
                // A background given earlier is applied now that plotGraphview exists.
                if (background != null) {
                    setBackground(background);
                }

                rootRenderer.setClickEnabled(true);
                plotGraphview.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Consumes the long press only when a series point lies under the touch.
                        return plotGraphview.getCurrentSeriesAndPoint() != null;
                    }
                });

                plotGraphview.addZoomListener(new ZoomListener() {
                    @Override
                    public void zoomApplied(ZoomEvent e) {
                    }

                    @Override
                    public void zoomReset() {
                    }
                }, true, true);
                plotGraphview.addPanListener(new PanListener() {
                    @Override
                    public void panApplied() {
                    }
                });

                containerFramelayout.addView(plotGraphview, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // Starts at most one thread per run; notifyStop nulls the field so the next
            // notifyStart starts a fresh thread with the same updater.
            if (updateThread == null) {
                updateThread = new Thread(updater);
                updateThread.start();
            }
        }
    }

    @Override
    public void notifyStop() {
        if (updateThread != null) {
            // The flag is seen at the top of run's next loop pass, so the thread finishes its
            // current pass before leaving; this method does not wait for it.
            updateThread.interrupt();
        }
        updateThread = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            int count = args.getInt(COUNT_KEY);
            String[] titles = args.getStringArray(TITLE_KEY);
            for (int i = 0; i < count; i++) {
                rendererList.add(new XYSeriesRenderer());
                // Without titles each series is named by its hex index, so series 10 is named "a";
                // titles shorter than count throw.
                seriesList.add(new XYSeries(titles == null ? Integer.toHexString(i) : titles[i]));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        Log.d(TAG, "Inflating layout.");
        rootView = inflater.inflate(R.layout.fragment_plot, container, false);

        containerFramelayout = rootView.findViewById(R.id.plot_body_framelayout);

        // These run on every view creation and only set renderer properties, so repeating them is
        // harmless.
        fontSizeInit();
        graphFormatInit();
        // When the view is re-created for the same fragment instance the renderers and series are
        // already registered; this check stops them being added twice.
        if (rootRenderer.getSeriesRendererCount() == 0 && dataset.getSeriesCount() == 0)
            graphRenderInit();

        if (plotGraphview != null) {
            // A View that still has a parent cannot be added to another ViewGroup (addView throws
            // IllegalStateException), so it is detached from the old container first.
            if (plotGraphview.getParent() != null)
                ((ViewGroup) plotGraphview.getParent()).removeView(plotGraphview);
            containerFramelayout.addView(plotGraphview, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Set before the replays below, because setState, setBackground and notifyStart act on the
        // chart only when attach is true.
        attach = true;

        if (state != null) {
            setState(state);
        }

        if (background != null) {
            setBackground(background);
        }

        if (willStart)
            notifyStart(getContext());

        return rootView;
    }

    @Override
    public void setBackground(Drawable d) {
        // Once attached, the renderer background is made transparent so the drawable shows through
        // the chart. The drawable is kept in background whenever the view or plotGraphview does
        // not exist yet, and notifyStart or onCreateView calls this again.
        if (attach)
            rootRenderer.setBackgroundColor(Color.argb(0, 0, 0, 0));
        else
            background = d;

        if (plotGraphview != null)
            plotGraphview.setBackground(d);
        else
            background = d;
    }

    @Override
    public void setState(State config) {
        /*
         * Apply titles, series names and series colors, or keep the state
         * until the view has been created.
         */
        if (attach) {
            // getString needs the fragment attached to a context, which holds once attach is true.
            rootRenderer.setChartTitle(getString(config.getChartTitleId()));
            rootRenderer.setXTitle(getString(config.getXTitleId()));
            rootRenderer.setYTitle(getString(config.getYTitleId()));

            // Each index needs a series and a colour triple of three 0 to 255 components; more
            // names than series throws IndexOutOfBoundsException.
            for (int i = 0; i < config.getSeriesNames().length; i++) {
                seriesList.get(i).setTitle(getString(config.getSeriesNames()[i]));
                rootRenderer.getSeriesRendererAt(i).setColor(
                        Color.rgb(config.getColors()[i][0], config.getColors()[i][1], config.getColors()[i][2]));
            }
        } else {
            // Stored only while detached; onCreateView applies it.
            state = config;
        }
    }

    /**
     * Carries one queued request from the caller's thread to the update thread.
     */
    private static class UpdateEvent {
        UpdateType type;
        int series;
        Plot.Point point;

        private enum UpdateType {APPEND, CLEAR}

        UpdateEvent(UpdateType type_, int series_, Plot.Point point_) {
            type = type_;
            series = series_;
            point = point_;
        }
    }

    private class PlotUpdater implements Runnable {
        /**
         * At most this many events are handled per loop pass, so 25 queued events take three
         * passes (10, 10, 5) with sampling checked between them.
         */
        private final int WINDOW_SIZE = 10;
        private final long UPDATE_SEP = 100L; /* How often graph is updated, in milliseconds */

        /**
         * Latest y per series, written by APPEND and sampled every interval, so a series holds its
         * last value until the next append.
         */
        private double[] latestValues;
        /**
         * Uptime at the start of the current run; x values restart from 0 after each notifyStart.
         */
        private long start;
        private long lastUpdate = 0;

        Deque<UpdateEvent> updates = new ArrayDeque<>();
        private final Object updatesLock = new Object();

        private void processEvent(UpdateEvent event) {
            switch (event.type) {
                case APPEND:
                    // An index outside 0 to count-1 throws ArrayIndexOutOfBoundsException on the
                    // update thread.
                    latestValues[event.series] = event.point.y;
                    break;
                case CLEAR:
                    for (XYSeries series : seriesList) {
                        // Clearing happens on the update thread, in order with the appends around
                        // it.
                        series.clearSeriesValues();
                    }
                    break;
            }
        }

        void queueEvent(UpdateEvent event) {
            // append and clear are called from other threads while run polls, so the deque is used
            // only under this lock.
            synchronized (updatesLock) {
                updates.offer(event);
            }
        }

        /* Thread loop */
        @Override
        public void run() {
            start = SystemClock.uptimeMillis();
            rootRenderer.setPanEnabled(true, false);
            // Re-allocated each run, so every series reads 0 until its first append.
            latestValues = new double[seriesList.size()];
            // Queues a CLEAR so each run starts with empty series; it is handled on the first
            // pass.
            clear();

            while (!Thread.interrupted()) {
                // Process queued events
                for (int i = 0; i < WINDOW_SIZE; i++) {
                    UpdateEvent event;
                    synchronized (updatesLock) {
                        event = updates.poll();
                    }
                    if (event == null)
                        break;
                    processEvent(event);
                }

                // Append values to series
                if (SystemClock.uptimeMillis() - lastUpdate > UPDATE_SEP) {
                    for (int i = 0; i < seriesList.size(); i++) {
                        // x is elapsed seconds since start, e.g. 2350 ms becomes 2.35.
                        seriesList.get(i).add((SystemClock.uptimeMillis() - start) / (double) 1000, latestValues[i]);
                    }
                    lastUpdate = SystemClock.uptimeMillis();

                    // Update axes
                    double xPos = dataset.getSeriesAt(0).getMaxX();
                    rootRenderer.setXAxisMax(Math.max(xPos, 10));
                    rootRenderer.setXAxisMin(Math.max(xPos - 10, 0));

                    // Update graph view
                    plotGraphview.repaint();
                }
            }

            // Reached only after an interrupt; both axes become pannable so the stopped data can
            // be browsed.
            rootRenderer.setPanEnabled(true, true);
        }
    }
}
