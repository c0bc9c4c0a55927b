package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Live microphone waveform. A reader thread fills one block of samples at a time; the block is
 * drawn from its first rising zero crossing so a steady tone stands still, on the XScale (time),
 * YScale (amplitude) and Unit views.
 */
public class OscilloscopeFragment extends Fragment {

    static final int SAMPLE_RATE = 44100;
    /**
     * Samples read per block; half of them are drawn, from the trigger point on.
     */
    static final int BLOCK_SIZE = 2048;

    private XScale xScale;
    private Unit unitView;
    private WaveView waveView;

    private MicrophoneBlocks microphone;
    int pauseCount = 0;
    private boolean permissionRequested = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_oscilloscope, container, false);
        xScale = rootView.findViewById(R.id.xscale);
        unitView = rootView.findViewById(R.id.unit);

        waveView = new WaveView(getActivity());
        FrameLayout frame = rootView.findViewById(R.id.scope_frame);
        frame.addView(waveView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Once the trace has its width, the time axis is labelled to match it: XScale labels
        // pixel j with (offset + j * scale) / 200 ms, and each pixel holds
        // (BLOCK_SIZE / 2) / width samples.
        waveView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                if (width > 0) {
                    xScale.offset = 0;
                    xScale.scale = 200f * 1000f * (BLOCK_SIZE / 2f) / width / SAMPLE_RATE;
                    unitView.value = xScale.scale;
                    xScale.invalidate();
                    unitView.invalidate();
                }
            }
        });

        final ImageButton pauseButton = rootView.findViewById(R.id.bt_pause);
        // pauseCount 1 freezes the trace; the second press resumes and resets it to 0.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseCount++;
                if (pauseCount == 1) {
                    pauseButton.setImageResource(R.drawable.play);
                }
                if (pauseCount == 2) {
                    pauseButton.setImageResource(R.drawable.pause);
                    pauseCount = 0;
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without RECORD_AUDIO the permission is asked for once; the screen starts recording on the
        // resume that follows the answer.
        if (requireContext().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
            return;
        }
        startRecording();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRecording();
    }

    private void startRecording() {
        microphone = MicrophoneBlocks.start(SAMPLE_RATE, BLOCK_SIZE, new MicrophoneBlocks.Listener() {
            @Override
            public void onBlock(short[] block) {
                if (pauseCount == 1) return;
                final short[] trace = triggered(block);
                waveView.post(new Runnable() {
                    @Override
                    public void run() {
                        waveView.setSamples(trace);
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
     * Returns BLOCK_SIZE / 2 samples starting at the first rising zero crossing in the first half
     * of the block, or at the block's start when there is none.
     */
    static short[] triggered(short[] block) {
        int half = block.length / 2;
        int start = 0;
        for (int i = 1; i < half; i++) {
            if (block[i - 1] < 0 && block[i] >= 0) {
                start = i;
                break;
            }
        }
        short[] trace = new short[half];
        System.arraycopy(block, start, trace, 0, half);
        return trace;
    }

    /**
     * Draws the trace across its width, full scale (±32768) over its height, centred like
     * YScale's ticks.
     */
    static class WaveView extends View {
        private final Paint paint = new Paint();
        private final Path path = new Path();
        short[] samples;

        WaveView(Context context) {
            super(context);
            paint.setColor(Color.rgb(79, 195, 247));
            paint.setStrokeWidth(3);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);
        }

        void setSamples(short[] samples) {
            this.samples = samples;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (samples == null || samples.length < 2) return;
            float width = getWidth();
            float middle = getHeight() / 2f;
            path.reset();
            for (int i = 0; i < samples.length; i++) {
                float x = i * width / (samples.length - 1);
                float y = middle - samples[i] * middle / 32768f;
                if (i == 0) path.moveTo(x, y);
                else path.lineTo(x, y);
            }
            canvas.drawPath(path, paint);
        }
    }
}
