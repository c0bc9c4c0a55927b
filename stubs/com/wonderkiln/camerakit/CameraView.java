// Stand-in for CameraKit (com.wonderkiln.camerakit), not served by the registry: a camera view
// with no camera device behind it. What it "sees" is a picture it is given: a Bitmap handed to
// setPicture, or else the image file named by the system property camerakit.picture (read on
// start). While started it shows that picture (centre-cropped to the view); captureImage hands
// the listeners the picture encoded as JPEG, or an error when stopped or given no picture.
package com.wonderkiln.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends View {
    private static final String PICTURE_PROPERTY = "camerakit.picture";

    private final List<CameraKitEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Rect source = new Rect();
    private final Rect target = new Rect();
    private volatile Bitmap picture;
    private volatile boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** The capture method (0 standard, 1 still); not kept, as every capture here is a still. */
    public void setMethod(int method) {
    }

    /** The picture the camera sees from now on. */
    public void setPicture(Bitmap picture) {
        this.picture = picture;
        postInvalidate();
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        if (picture == null) {
            String file = System.getProperty(PICTURE_PROPERTY);
            if (file != null) {
                picture = BitmapFactory.decodeFile(file);
            }
        }
        started = true;
        for (CameraKitEventListener l : listeners) {
            l.onEvent(new CameraKitEvent());
        }
        postInvalidate();
    }

    public void stop() {
        started = false;
        for (CameraKitEventListener l : listeners) {
            l.onEvent(new CameraKitEvent());
        }
        postInvalidate();
    }

    /** Takes a picture; the listeners get it on the calling thread. */
    public void captureImage() {
        Bitmap seen = picture;
        if (!started || seen == null) {
            CameraKitError error = new CameraKitError();
            for (CameraKitEventListener l : listeners) {
                l.onError(error);
            }
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        seen.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        CameraKitImage image = new CameraKitImage(jpeg.toByteArray());
        for (CameraKitEventListener l : listeners) {
            l.onImage(image);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap seen = picture;
        if (!started || seen == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Centre crop: the largest part of the picture with the view's aspect ratio.
        float scale = Math.max((float) getWidth() / seen.getWidth(), (float) getHeight() / seen.getHeight());
        int w = Math.round(getWidth() / scale), h = Math.round(getHeight() / scale);
        int left = (seen.getWidth() - w) / 2, top = (seen.getHeight() - h) / 2;
        source.set(left, top, left + w, top + h);
        target.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(seen, source, target, null);
    }
}
