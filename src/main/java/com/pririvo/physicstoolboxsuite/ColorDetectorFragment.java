/*
 * Samples the colour at the centre of the camera view and shows its average, name and hex code.
 * onCreateView requests camera permission, creates the ColorNamer, binds views, wires the close,
 * name-mode, toggle and mask-size controls, and registers the camera listener, then loads the mask
 * once layout allows. While the toggle is on, a one-thread scheduler asks the camera for an image
 * every 500 ms. The onImage callback crops a mask-sized centre region, averages and names its
 * colour, paints a swatch, and showColor posts the results to the UI thread. onPause stops
 * capturing and the camera; onResume restarts the camera and retries the mask.
 */
package com.pririvo.physicstoolboxsuite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wonderkiln.camerakit.CameraView;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;

import colorname.ColorNameMode;
import colorname.ColorNamer;
import mask.MaskFilter;
import viewutil.MaskViewUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ColorDetectorFragment extends Fragment {

    String hexColor;
    int detectedColor;
    View rootView;

    /**
     * Toggled between MAX and MIN by the colour button and passed to nameOf for each capture.
     */
    private ColorNameMode nameMode = ColorNameMode.MAX;

    private ImageView maskView;
    private ImageView colorSwatchView;
    private ImageView averageColorView;
    private TextView colorNameText;
    private TextView hexColorText;
    private ToggleButton toggleButton;
    private RelativeLayout controlPanel;
    private SeekBar maskSizeBar;

    private CameraView cameraView;

    private ColorNamer colorNamer;
    private ScheduledExecutorService scheduler;

    /**
     * Stays null until loadMask's posted runnable gets a mask bitmap; cropCapture reads its
     * bounds, so captures need it set.
     */
    private MaskFilter maskFilter;

    /**
     * Same teardown as onPause, then finishes the hosting activity.
     */
    private void closeDetector() {
        stopScheduler();
        toggleButton.setChecked(false);
        cameraView.stop();
        getActivity().finish();
    }

    private void toggleNameMode() {
        nameMode = (nameMode == ColorNameMode.MAX) ? ColorNameMode.MIN : ColorNameMode.MAX;
    }

    /**
     * Takes a mask-sized region from the centre of the decoded JPEG. For a 1920×1080 capture and
     * 200×100 mask bounds, left is 960 − 100 = 860 and top is 540 − 50 = 490. A mask wider or
     * taller than the capture makes left or top negative, and Bitmap.createBitmap throws
     * IllegalArgumentException.
     */
    private Bitmap cropCapture(byte[] capturedImage) {

        Bitmap capturedBitmap = BitmapFactory.decodeByteArray(capturedImage, 0, capturedImage.length);

        // Crop mask-sized Bitmap from center of capture.
        RectF maskRect = maskFilter.getBounds();
        int captureHeight = capturedBitmap.getHeight();
        int captureWidth = capturedBitmap.getWidth();
        int maskWidth = (int) maskRect.width();
        int maskHeight = (int) maskRect.height();
        int left = (captureWidth / 2) - (maskWidth / 2);
        int top = (captureHeight / 2) - (maskHeight / 2);

        return Bitmap.createBitmap(capturedBitmap, left, top, maskWidth, maskHeight);
    }

    private int getIconResource() {
        return (nameMode == ColorNameMode.MIN) ? R.mipmap.ic_launcher : R.mipmap.ic_launcher;
    }

    /**
     * Sizes the swatch bitmap to the average-colour view. Bitmap.createBitmap throws
     * IllegalArgumentException for zero width or height, as before the view is laid out, so a
     * 50×50 bitmap is used instead.
     */
    private Bitmap createCaptureBitmap() {
        int width = averageColorView.getWidth();
        int height = averageColorView.getHeight();
        try {
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException ie) {
            return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        }
    }

    private void setupCloseButton(ImageView closeButton) {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDetector();
            }
        });
    }

    private void setupColorButton(ImageView colorButton) {
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleNameMode();
                colorSwatchView.setImageResource(getIconResource());
            }
        });
    }

    /**
     * startCamera only registers the image listener; the camera itself is started in onResume.
     */
    private void initControls() {
        setupCloseButton(rootView.findViewById(R.id.image_close));
        colorSwatchView = rootView.findViewById(R.id.image_color);
        setupColorButton(colorSwatchView);
        toggleButton = rootView.findViewById(R.id.toggle_button);
        setupToggle(toggleButton);
        cameraView = rootView.findViewById(R.id.camera_view);
        cameraView.setMethod(1);
        startCamera();
        maskSizeBar = rootView.findViewById(R.id.seek_mask_size);
        setupMaskSizeBar(maskSizeBar);
    }

    private void setupMaskSizeBar(SeekBar maskSizeBar) {
        maskSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, the mask is resized only when MaskViewUtil.canUpdate(maskView,
                // 200) returns true; onStopTrackingTouch then applies the final progress
                // regardless.
                if (MaskViewUtil.canUpdate(maskView, 200))
                    applyMaskSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyMaskSize(seekBar.getProgress());
            }
        });
    }

    private void setupToggle(ToggleButton toggle) {
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked starts the periodic captures and unchecked shuts them down. onPause and
                // closeDetector uncheck it, which calls stopScheduler a second time with no
                // effect, because it skips an executor already shut down.
                if (isChecked) {
                    startScheduler();
                } else {
                    stopScheduler();
                }
            }
        });
    }

    /**
     * Asks for the camera permission only when it is not yet granted, with request code 0.
     */
    private void requestCameraPermission() {
        // Request camera permission if it has not been granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{
                    Manifest.permission.CAMERA
            }, 0);
        }
    }

    private void showColor(final String color, final Bitmap sample) {

        // Once the fragment is detached getActivity returns null, and the result is dropped.
        if (getActivity() == null) return;
        // Copied into a final local so the posted runnable shows this capture's colour even if the
        // next onImage overwrites the field first.
        final int shownColor = detectedColor;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                colorNameText.setText(color);
                controlPanel.setBackgroundColor(shownColor);
                averageColorView.setImageBitmap(sample);

                // Masks off alpha and prints six hex digits, so 0xFF3366CC becomes #3366CC.
                hexColor = String.format("#%06X", (0xFFFFFF & shownColor));
                hexColorText.setText(hexColor);
            }
        });
    }

    private void startScheduler() {
        // Each start creates a new single-thread executor. It asks the camera for an image at once
        // and then every 500 ms, and the results arrive through the onImage listener.
        scheduler = Executors.newScheduledThreadPool(1);
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                cameraView.captureImage();
            }
        }, 0, 500, TimeUnit.MILLISECONDS);
    }

    private void stopScheduler() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // scheduler is null before the first start; shutdownNow also tries to interrupt a
            // running capture request.
            scheduler.shutdownNow();
        }
    }

    private void loadMask() {
        // Posted through maskView so it runs later on the UI thread. The null check builds the
        // filter only once, and if no bitmap comes back the next onResume tries again. The current
        // seek bar progress is applied at once so the mask matches the bar.
        maskView.post(new Runnable() {
            @Override
            public void run() {
                if (maskFilter == null) {
                    int maskColor = ContextCompat.getColor(getActivity().getApplicationContext(), R.color.my_accent);
                    Bitmap maskBitmap = MaskViewUtil.getBitmap(maskView);
                    if (maskBitmap != null) {
                        maskFilter = new MaskFilter(maskBitmap, maskColor);
                        applyMaskSize(maskSizeBar.getProgress());
                    }
                }
            }
        });
    }

    private void applyMaskSize(int offset) {
        MaskViewUtil.resizeMask(maskView, maskFilter, offset);
    }

    public void startCamera()
    {
        cameraView.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onImage(CameraKitImage photo) {

                Bitmap croppedCapture = cropCapture(photo.getJpeg());
                Bitmap swatchBitmap = createCaptureBitmap();
                Canvas swatchCanvas = new Canvas(swatchBitmap);

                // detectedColor is written here and read by showColor before it posts the UI runnable.
                detectedColor = colorNamer.averageColor(croppedCapture);
                // nameMode is read at capture time, so a mode switch affects the next capture.
                String colorName = colorNamer.nameOf(detectedColor, nameMode);

                swatchCanvas.drawColor(detectedColor);
                showColor(colorName, swatchBitmap);
            }

            @Override
            public void onVideo(CameraKitVideo video) {
            }

            @Override
            public void onError(CameraKitError error) {
            }

            @Override
            public void onEvent(CameraKitEvent event) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(
                R.layout.fragment_color_detector, container, false);

        requestCameraPermission();

        colorNamer = new ColorNamer(getActivity().getApplicationContext());

        averageColorView = rootView.findViewById(R.id.image_average_color);
        colorNameText = rootView.findViewById(R.id.text_color);
        hexColorText = rootView.findViewById(R.id.hex_color);
        maskView = rootView.findViewById(R.id.image_mask);
        controlPanel = rootView.findViewById(R.id.layout_control_panel);

        initControls();
        // Runs after initControls because its posted runnable reads maskSizeBar, which
        // initControls assigns.
        loadMask();

        return rootView;
    }

    @Override
    public void onPause() {
        stopScheduler();
        // Unchecking also fires the toggle listener; left checked, the toggle would show captures
        // as running after resume while the scheduler is stopped.
        toggleButton.setChecked(false);
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.start();
        // Does nothing once maskFilter exists; retries when the earlier attempt got no bitmap.
        loadMask();
    }
}
