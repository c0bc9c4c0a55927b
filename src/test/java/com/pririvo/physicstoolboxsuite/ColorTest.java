/*
 * Exercises the colour tools with Robolectric's native graphics, so bitmaps and canvases hold real
 * pixels. The detector is given a camera picture and must name and show the colour under its mask.
 * The namer is checked on single colours and on a bitmap average. The generator's preset button
 * and its picker must each open a full-screen colour fragment that a tap closes again. The
 * detector's private mask is read by reflection.
 */
package com.pririvo.physicstoolboxsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.wonderkiln.camerakit.CameraView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

import colorname.ColorNameMode;
import colorname.ColorNamer;
import mask.MaskFilter;

/**
 * NATIVE mode makes drawRect, setPixel and view.draw change real pixel data, which drawnColor and
 * the namer read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorTest extends AppTest {

    private MainKotlinActivity open(int item) {
        controller = openFromDrawer(item);
        return controller.get();
    }

    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static MaskFilter mask(Fragment fragment) {
        try {
            Field field = ColorDetectorFragment.class.getDeclaredField("maskFilter");
            field.setAccessible(true);
            // A missing or inaccessible field becomes an AssertionError, so callers fail the test
            // without a throws clause.
            return (MaskFilter) field.get(fragment);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void detectorNamesTheColourTheCameraSeesUnderTheMask() throws Exception {
        // Camera permission is granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainKotlinActivity activity = open(R.id.color_detector);
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof ColorDetectorFragment);
        View root = fragment.requireView();
        // gold in the middle, where the mask is; black around it
        Bitmap picture = filled(1000, 1000, Color.BLACK);
        // The gold square from 300 to 700 covers the centre of the 1000 × 1000 picture.
        new android.graphics.Canvas(picture).drawRect(300, 300, 700, 700, paint(0xFFFFD700));
        ((CameraView) root.findViewById(R.id.camera_view)).setPicture(picture);
        // AppTest.await returns silently after 3 s, so the next line asserts that the mask really
        // exists.
        await(() -> mask(fragment) != null);
        assertTrue(mask(fragment) != null);

        ((ToggleButton) root.findViewById(R.id.toggle_button)).setChecked(true);
        // Checking the toggle starts detection; the name appears once a frame has been read.
        await(() -> !text(fragment, R.id.text_color).isEmpty());
        assertEquals("Gold", text(fragment, R.id.text_color));
        int shownColor = Color.parseColor(text(fragment, R.id.hex_color));
        // Each channel may differ by up to 3 from the drawn gold, FFD700.
        assertEquals(0xFF, Color.red(shownColor), 3);
        assertEquals(0xD7, Color.green(shownColor), 3);
        assertEquals(0x00, Color.blue(shownColor), 3);

        // the colour button names it from the basic colour words
        root.findViewById(R.id.image_color).performClick();
        // Waits for the name to change away from Gold.
        await(() -> !text(fragment, R.id.text_color).equals("Gold"));
        assertEquals("Yellow", text(fragment, R.id.text_color));

        // the seek bar grows the mask by its progress on every side
        float width = mask(fragment).getBounds().width();
        ((SeekBar) root.findViewById(R.id.seek_mask_size)).setProgress(20);
        // Progress 20 adds 20 on the left and 20 on the right, so the width grows by 40.
        assertEquals(width + 40, mask(fragment).getBounds().width(), 0.01);
        ((ToggleButton) root.findViewById(R.id.toggle_button)).setChecked(false);
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void namerAveragesThePictureAndNamesTheNearestListedColour() {
        ColorNamer namer = new ColorNamer(context());
        // MAX and MIN modes can name the same colour differently, as FF8C00 shows.
        assertEquals("Crimson", namer.nameOf(0xFFDC143C, ColorNameMode.MAX));
        assertEquals("Dark orange", namer.nameOf(0xFFFF8C00, ColorNameMode.MAX));
        assertEquals("Orange", namer.nameOf(0xFFFF8C00, ColorNameMode.MIN));
        assertEquals("Dark gray", namer.nameOf(Color.rgb(70, 70, 70), ColorNameMode.MAX));
        assertEquals("Black", namer.nameOf(Color.rgb(30, 30, 30), ColorNameMode.MIN));

        // half red, half blue averages to purple
        Bitmap bitmap = filled(4, 2, Color.RED);
        bitmap.setPixel(0, 1, Color.BLUE);
        bitmap.setPixel(1, 1, Color.BLUE);
        bitmap.setPixel(2, 1, Color.BLUE);
        bitmap.setPixel(3, 1, Color.BLUE);
        // Top row red, bottom row blue: red and blue each average 255/2, which comes out as 127.
        assertEquals(Color.rgb(127, 0, 127), namer.averageColor(bitmap));
        assertEquals("Purple", namer.nameOf(namer.averageColor(bitmap), ColorNameMode.MAX));
    }

    @Test
    public void generatorPresetsAndPickerShowTheirColourFullScreenAndATapReturns() {
        MainKotlinActivity activity = open(R.id.color_generator);
        // The generator shows an intro dialog when opened; it is dismissed before the buttons are
        // used.
        Dialog intro = ShadowDialog.getLatestDialog();
        assertTrue(intro.isShowing());
        intro.dismiss();
        assertTrue(shown(activity) instanceof ColorGeneratorFragment);

        shown(activity).requireView().findViewById(R.id.green_button).performClick();
        // 50 ms of looper time lets the fragment swap finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ColorFragment colour = (ColorFragment) shown(activity);
        assertEquals(Color.GREEN, colour.color);
        // Checks both the stored colour and the colour actually drawn in the middle of the
        // full-screen button.
        assertEquals(Color.GREEN, drawnColor(colour.requireView().findViewById(R.id.button)));

        colour.requireView().findViewById(R.id.button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof ColorGeneratorFragment);

        // the picker opens on white; half lightness gives grey
        ShadowLooper.idleMainLooper();
        shown(activity).requireView().findViewById(R.id.custom_color_button).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar lightness = find(picker.getWindow().getDecorView(), SeekBar.class);
        // The lightness bar starts at 100, which is white; setting it to 50 should give HSV value
        // 0.5 grey, with no hue or saturation.
        assertEquals(100, lightness.getProgress());
        lightness.setProgress(50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        int grey = Color.HSVToColor(new float[]{0, 0, 0.5f});
        assertEquals(grey, ((ColorFragment) shown(activity)).color);
    }

    /** The colour drawn in the middle of the view. */
    private static int drawnColor(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // Integer halves pick the centre pixel; for example, a 101-pixel width gives column 50.
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}
