package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Arrays;
import androidx.core.app.ActivityCompat;

/**
 * Spectrum analyzer and spectrogram of the microphone. Started with the extra "spectrogram" it
 * shows a scrolling spectrogram, otherwise (extra "spectrum") the live spectrum in dB against Hz.
 * Each block of FFT_LENGTH samples is Kaiser-windowed, transformed with RealFft and turned into
 * dB relative to a full-scale sine (0 dB).
 */
public class AnalyzerActivity extends AppCompatActivity {

    static final int SAMPLE_RATE = 44100;
    static final int FFT_LENGTH = 2048;
    /**
     * Kaiser window shape: about 45 dB side-lobe suppression at a modest main-lobe width.
     */
    static final double KAISER_BETA = 6.0;
    static final double DB_MIN = -120;
    static final double DB_MAX = 0;
    /**
     * Spectrogram columns kept, one per block: about 9.3 s at 44100 Hz.
     */
    static final int SPECTROGRAM_COLUMNS = 200;

    boolean spectrogramMode;
    private AnalyzerView analyzerView;
    private TextView peakText;
    private MicrophoneBlocks microphone;
    private boolean permissionRequested;
    final double[] window = kaiserWindow(FFT_LENGTH, KAISER_BETA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyzer);
        // MainKotlinActivity puts the mode name under a key of the same name.
        spectrogramMode = getIntent().hasExtra("spectrogram");
        setTitle(spectrogramMode ? R.string.analyzer_spectrogram : R.string.analyzer_spectrum);
        peakText = findViewById(R.id.analyzer_peak);
        analyzerView = new AnalyzerView(this, spectrogramMode);
        FrameLayout frame = findViewById(R.id.analyzer_frame);
        frame.addView(analyzerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without RECORD_AUDIO the permission is asked for once; recording starts on the resume
        // that follows the answer.
        if (checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
            return;
        }
        startRecording();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRecording();
    }

    private void startRecording() {
        final RealFft fft = new RealFft(FFT_LENGTH);
        final double[] data = new double[FFT_LENGTH];
        microphone = MicrophoneBlocks.start(SAMPLE_RATE, FFT_LENGTH, new MicrophoneBlocks.Listener() {
            @Override
            public void onBlock(short[] block) {
                final double[] db = spectrumDb(block, window, fft, data);
                analyzerView.post(new Runnable() {
                    @Override
                    public void run() {
                        showSpectrum(db);
                    }
                });
            }
        });
    }

    private void stopRecording() {
        if (microphone != null) {
            microphone.stop();
            microphone = null;
        }
    }

    /**
     * Hands the spectrum to the view and shows its strongest bin above DC.
     */
    void showSpectrum(double[] db) {
        int peak = 1;
        for (int k = 2; k < db.length; k++) {
            if (db[k] > db[peak]) peak = k;
        }
        peakText.setText(getString(R.string.analyzer_peak, binFrequency(peak), db[peak]));
        analyzerView.addSpectrum(db);
    }

    static double binFrequency(int bin) {
        return (double) bin * SAMPLE_RATE / FFT_LENGTH;
    }

    /**
     * w[n] = I0(beta * sqrt(1 - (2n / (N - 1) - 1)^2)) / I0(beta).
     */
    static double[] kaiserWindow(int length, double beta) {
        double[] w = new double[length];
        double norm = BesselI0.besselI0(beta);
        for (int n = 0; n < length; n++) {
            double r = 2.0 * n / (length - 1) - 1;
            w[n] = BesselI0.besselI0(beta * Math.sqrt(1 - r * r)) / norm;
        }
        return w;
    }

    /**
     * Returns FFT_LENGTH / 2 + 1 levels, bin 0 (DC) to the Nyquist bin. A sine of amplitude A
     * (full scale 1) gives |X_k| = A * sum(w) / 2 at its bin, so 2 |X_k| / sum(w) reads 0 dB at
     * full scale. Levels are clamped to DB_MIN.
     */
    static double[] spectrumDb(short[] block, double[] window, RealFft fft, double[] data) {
        int n = block.length;
        double windowSum = 0;
        for (int i = 0; i < n; i++) {
            data[i] = block[i] / 32768.0 * window[i];
            windowSum += window[i];
        }
        // FFTPACK order, in place: data[0] DC, data[2k-1] / data[2k] re / im of bin k,
        // data[n-1] the Nyquist bin.
        fft.transform(data);
        double[] db = new double[n / 2 + 1];
        db[0] = toDb(Math.abs(data[0]), windowSum / 2);
        for (int k = 1; k < n / 2; k++) {
            db[k] = toDb(Math.hypot(data[2 * k - 1], data[2 * k]), windowSum / 2);
        }
        db[n / 2] = toDb(Math.abs(data[n - 1]), windowSum / 2);
        return db;
    }

    private static double toDb(double magnitude, double fullScale) {
        return Math.max(DB_MIN, 20 * Math.log10(magnitude / fullScale + 1e-12));
    }

    /**
     * Draws the spectrum as a line (dB against Hz), or the spectrogram as a scrolling image
     * (newest column at the right, frequency upwards, level as colour), with AxisLabelDrawer axes.
     */
    static class AnalyzerView extends View {
        private final boolean spectrogram;
        private final Paint linePaint = new Paint();
        private final Paint labelPaint = new Paint();
        private final Paint minorPaint = new Paint();
        private final Paint majorPaint = new Paint();
        private final Path path = new Path();
        private final FpsCounter fpsCounter = new FpsCounter("AnalyzerView");
        private final int[] columns;
        private final Bitmap image;
        private final Rect imageRect = new Rect();
        double[] lastDb;

        AnalyzerView(Context context, boolean spectrogram) {
            super(context);
            this.spectrogram = spectrogram;
            float density = context.getResources().getDisplayMetrics().density;
            linePaint.setColor(Color.rgb(79, 195, 247));
            linePaint.setStrokeWidth(2 * density);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setAntiAlias(true);
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextSize(12 * density);
            labelPaint.setAntiAlias(true);
            minorPaint.setColor(Color.GRAY);
            majorPaint.setColor(Color.WHITE);
            int rows = FFT_LENGTH / 2 + 1;
            columns = spectrogram ? new int[SPECTROGRAM_COLUMNS * rows] : null;
            image = spectrogram ? Bitmap.createBitmap(SPECTROGRAM_COLUMNS, rows, Bitmap.Config.ARGB_8888) : null;
            if (spectrogram) Arrays.fill(columns, Color.BLACK);
        }

        void addSpectrum(double[] db) {
            lastDb = db;
            if (spectrogram) {
                // Shift every row one column left and write the new column at the right; row 0
                // is the Nyquist bin so frequency runs upwards.
                int rows = db.length;
                for (int row = 0; row < rows; row++) {
                    int offset = row * SPECTROGRAM_COLUMNS;
                    System.arraycopy(columns, offset + 1, columns, offset, SPECTROGRAM_COLUMNS - 1);
                    columns[offset + SPECTROGRAM_COLUMNS - 1] = levelColor(db[rows - 1 - row]);
                }
                image.setPixels(columns, 0, SPECTROGRAM_COLUMNS, 0, 0, SPECTROGRAM_COLUMNS, rows);
            }
            invalidate();
        }

        /**
         * Black at DB_MIN through blue, red and yellow to white at DB_MAX, in four equal steps.
         */
        static int levelColor(double db) {
            float t = (float) ((db - DB_MIN) / (DB_MAX - DB_MIN));
            t = Math.max(0f, Math.min(1f, t));
            float r = clamp(4 * t - 1);
            float g = clamp(4 * t - 2);
            float b = t < 0.25f ? 4 * t : t < 0.5f ? 2 - 4 * t : clamp(4 * t - 3);
            return Color.rgb((int) (255 * r), (int) (255 * g), (int) (255 * b));
        }

        private static float clamp(float v) {
            return Math.max(0f, Math.min(1f, v));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            fpsCounter.countFrame();
            float charWidth = labelPaint.measureText("0");
            float charHeight = labelPaint.getFontMetrics(null);
            float left = 7 * charWidth;
            float bottom = getHeight() - 2.5f * charHeight;
            float top = 2 * charHeight;
            float right = getWidth() - 2 * charWidth;
            if (right <= left || bottom <= top) return;
            double nyquist = SAMPLE_RATE / 2.0;

            if (spectrogram) {
                imageRect.set((int) left, (int) top, (int) right, (int) bottom);
                canvas.drawBitmap(image, null, imageRect, null);
                double seconds = (double) SPECTROGRAM_COLUMNS * FFT_LENGTH / SAMPLE_RATE;
                AxisScale timeScale = new AxisScale(-seconds, 0, right - left);
                AxisLabelDrawer.drawAxis(canvas, timeScale, new AxisSpec(AxisSpec.AxisUnit.TIME, -seconds, 0),
                        left, bottom, 0, 1, labelPaint, minorPaint, majorPaint);
                AxisScale freqScale = new AxisScale(0, nyquist, bottom - top);
                AxisLabelDrawer.drawAxis(canvas, freqScale, new AxisSpec(AxisSpec.AxisUnit.FREQ, 0, nyquist),
                        left, bottom, 3, -1, labelPaint, minorPaint, majorPaint);
                return;
            }

            AxisScale freqScale = new AxisScale(0, nyquist, right - left);
            AxisScale dbScale = new AxisScale(DB_MIN, DB_MAX, bottom - top);
            if (lastDb != null) {
                path.reset();
                for (int k = 0; k < lastDb.length; k++) {
                    float x = left + (float) freqScale.toPixel(binFrequency(k));
                    float y = bottom - (float) dbScale.toPixel(lastDb[k]);
                    if (k == 0) path.moveTo(x, y);
                    else path.lineTo(x, y);
                }
                canvas.drawPath(path, linePaint);
            }
            AxisLabelDrawer.drawAxis(canvas, freqScale, new AxisSpec(AxisSpec.AxisUnit.FREQ, 0, nyquist),
                    left, bottom, 0, 1, labelPaint, minorPaint, majorPaint);
            AxisLabelDrawer.drawAxis(canvas, dbScale, new AxisSpec(AxisSpec.AxisUnit.DB, DB_MIN, DB_MAX),
                    left, bottom, 3, -1, labelPaint, minorPaint, majorPaint);
        }
    }
}
