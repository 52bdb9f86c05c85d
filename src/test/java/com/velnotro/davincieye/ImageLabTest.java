/*
 * Opens the image lab under Robolectric, mostly on a photo of four grey bands, and checks the
 * tones shown after opening and after each slider is released, the layers and preferences Done
 * writes in both cutout modes, Back, the hints, the resource URI and the pixel kernels. Loads and
 * hints arrive after delays, so checks that wait poll through waitFor.
 */
package com.velnotro.davincieye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ImageLabTest {

    // Four grey bands, 8 px wide so that JPEG blocks hold one band each; posterized to 4 levels
    // they become 0, 64, 128 and 255.
    private static final int[] BANDS = {0, 40, 128, 255};

    static File imageDir() {
        return RuntimeEnvironment.getApplication().getDir("imageDir", Context.MODE_PRIVATE);
    }

    static ImageLab openLab() {
        // setup() takes the activity through create, start, resume and visible. The wait's result
        // is ignored, so without a photo this returns after the full 2 s with Done still disabled.
        ImageLab lab = Robolectric.buildActivity(ImageLab.class).setup().get();
        waitFor(lab.button::isEnabled, 2000);
        return lab;
    }

    /** Saves the bands as the app's photo and opens the lab on it. */
    private static ImageLab openLabOnBands() throws Exception {
        // 32 by 8 pixels, where x / 8 picks the band, so columns 8 to 15 hold grey 40.
        Bitmap bands = Bitmap.createBitmap(8 * BANDS.length, 8, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < bands.getWidth(); x++) {
            for (int y = 0; y < 8; y++) bands.setPixel(x, y, grey(BANDS[x / 8]));
        }
        try (FileOutputStream out = new FileOutputStream(new File(imageDir(), "bwImage.jpg"))) {
            bands.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ImageLab lab = openLab();
        assertTrue(lab.button.isEnabled());
        return lab;
    }

    /**
     * Runs the main looper, and Picasso's batched deliveries, until done or the given real time is
     * up; the looper's clock goes 50 ms on a step.
     */
    static boolean waitFor(BooleanSupplier done, long millis) {
        // Each pass moves the looper 50 ms on and sleeps 10 ms of real time, so a 2000 ms wait
        // allows at most 200 passes, or 10 s of looper time. The check after the loop still counts
        // a condition met on the final pass.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return done.getAsBoolean();
    }

    static Set<Integer> tones(Bitmap bitmap) {
        Set<Integer> tones = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) tones.add(bitmap.getPixel(x, y));
        }
        return tones;
    }

    /** The tones on screen; none while Picasso reloads. */
    private static Set<Integer> shown(ImageLab lab) {
        BitmapDrawable drawable = (BitmapDrawable) lab.im.getDrawable();
        return drawable == null ? new HashSet<>() : tones(drawable.getBitmap());
    }

    private static Set<Integer> greys(int... values) {
        Set<Integer> set = new HashSet<>();
        for (int v : values) set.add(grey(v));
        return set;
    }

    private static int grey(int v) {
        // Opaque grey: alpha is 255, so grey(0) is -16777216, not 0, and never equals a
        // transparent pixel.
        return Color.rgb(v, v, v);
    }

    private static void release(SeekBar bar, int progress) {
        // setProgress fires only onProgressChanged, so the listener's onStopTrackingTouch is
        // called by hand to act as the finger lifting off the bar.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void openingPosterizesTheSavedPhotoToFourLevels() throws Exception {
        ImageLab lab = openLabOnBands();
        // Four levels take 40 to 64 and keep 0, 128 and 255. The set shows no trace of the 1.5
        // contrast used on reloads, which would take 40 to 0.
        assertEquals(greys(0, 64, 128, 255), shown(lab));
    }

    @Test
    public void withoutAPhotoDoneStaysDisabled() {
        new File(imageDir(), "bwImage.jpg").delete();
        ImageLab lab = openLab();
        assertFalse(lab.button.isEnabled());
        assertNull(lab.im.getDrawable());
    }

    @Test
    public void brightnessReloadsWithTheCurrentContrast() throws Exception {
        ImageLab lab = openLabOnBands();
        // brightness +0.5, then the starting contrast of 1.5
        release(lab.brightnesSeekbar, 100);
        // Band 40 traced through the filters, each rounding to whole values: brightness takes it
        // to 168, contrast to 188 and four levels to 191. Band 0 ends at 128, while 128 and 255
        // clamp to 255.
        assertTrue(waitFor(() -> shown(lab).equals(greys(128, 191, 255)), 3000));
    }

    @Test
    public void contrastZeroFlattensThePicture() throws Exception {
        ImageLab lab = openLabOnBands();
        release(lab.contrastSeekbar, 0);
        // Contrast 0 sends every channel to 0.5, which rounds to 128 and stays there at four
        // levels.
        assertTrue(waitFor(() -> shown(lab).equals(greys(128)), 3000));
    }

    @Test
    public void stepSliderSetsThePosterizeLevels() throws Exception {
        ImageLab lab = openLabOnBands();
        // the reload applies the starting contrast of 1.5, which takes band 40 to 0
        release(lab.stepSeekbar, 2);
        // With two levels, 128 lands on the middle step: 0.502 × 2 + 0.5 floors to 1, and half of
        // 255 rounds to 128.
        assertTrue(waitFor(() -> lab.posterizationLevels == 2 && shown(lab).equals(greys(0, 128, 255)), 3000));
    }

    /** Runs Done and returns, for each saved layer in file order, the bands that it keeps. */
    private static String splitLayers(boolean cutout) throws Exception {
        ImageLab lab = openLabOnBands();
        lab.cutoutSwitch.setChecked(cutout);
        // After Done the lab must finish within 5 s, start MainActivity, and store the mode and a
        // count of 4 layers saved as 1.png to 4.png.
        lab.findViewById(R.id.finishbreakdown).performClick();
        assertTrue(waitFor(lab::isFinishing, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = lab.getSharedPreferences("com.velnotro.davincieye", Context.MODE_PRIVATE);
        assertEquals("breakdown", prefs.getString("mode", null));
        assertEquals(4, prefs.getInt("imgCount", 0));
        ArrayList<String> layers = new ArrayList<>();
        for (int n = 1; n <= 4; n++) {
            Bitmap layer = BitmapFactory.decodeFile(new File(imageDir(), n + ".png").getPath());
            StringBuilder kept = new StringBuilder();
            for (int band = 0; band < BANDS.length; band++) {
                // Crops band n's block at x = 8n. Exactly one tone means the layer kept or cleared
                // the whole band; any tone other than 0 marks it kept.
                Set<Integer> pixels = tones(Bitmap.createBitmap(layer, band * 8, 0, 8, 8));
                assertEquals(1, pixels.size());
                if (pixels.iterator().next() != 0) kept.append(band);
            }
            layers.add(kept.toString());
        }
        return prefs.getString("colorArray", null) + " " + layers;
    }

    @Test
    public void doneWithCutoutSavesOneToneALayerDarkToLight() throws Exception {
        // Cutout keeps one exact sum per layer: layer 2, grey 64, sums to 192 and keeps only band
        // 1.
        String colors = grey(0) + "," + grey(64) + "," + grey(128) + "," + grey(255);
        assertEquals(colors + " [0, 1, 2, 3]", splitLayers(true));
    }

    @Test
    public void doneWithoutCutoutSavesEachToneWithTheDarkerOnesLightToDark() throws Exception {
        // Without cutout a layer keeps every sum up to its own tone's. Layer 2, grey 128, sums to
        // 384, so bands 0, 1 and 2 stay, and 255's sum of 765 goes.
        String colors = grey(255) + "," + grey(128) + "," + grey(64) + "," + grey(0);
        assertEquals(colors + " [0123, 012, 01, 0]", splitLayers(false));
    }

    @Test
    public void backOpensTheMainMenu() throws Exception {
        ImageLab lab = openLabOnBands();
        lab.onBackPressed();
        assertTrue(lab.isFinishing());
        assertEquals(MainMenu.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());
    }

    static ArrayList<View> onScreen(ImageLab lab, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds the views whose text matches the string, hint overlays included; an empty list
        // means the text is not on screen.
        lab.getWindow().getDecorView().findViewsWithText(found, lab.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void hintsShowInTurnAndNotAgainOnceAllWereDismissed() throws Exception {
        ImageLab lab = openLabOnBands();
        // Each hint must be absent at first, appear within 2 s and be dismissed with its got it
        // button, which brings on the next hint.
        for (int hint : new int[]{R.string.steps_showcase, R.string.cutout_showcase, R.string.done_showcase}) {
            assertTrue(onScreen(lab, hint).isEmpty());
            assertTrue(waitFor(() -> !onScreen(lab, hint).isEmpty(), 2000));
            onScreen(lab, R.string.got_it).get(0).performClick();
        }
        // The sequence keeps the position reached in shared preferences, which last through the
        // test, so the second lab never shows the first hint again.
        ImageLab again = openLabOnBands();
        assertFalse(waitFor(() -> !onScreen(again, R.string.steps_showcase).isEmpty(), 2000));
    }

    @Test
    public void resourceUriNamesPackageTypeAndEntry() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("android.resource://com.velnotro.davincieye/string/got_it",
                ImageLab.getUriToResource(context, R.string.got_it).toString());
        // An id with no resource behind it throws rather than yielding a URI.
        assertThrows(Resources.NotFoundException.class, () -> ImageLab.getUriToResource(context, 0x7f7f0000));
    }

    @Test
    public void kernelsKeepPixelsByTheirSummedChannels() {
        // The activity is only built, not created, so the kernels run without its layout or photo.
        ImageLab lab = Robolectric.buildActivity(ImageLab.class).get();
        // red and blue share a sum of 255; the grey sums to 300
        int[] pixels = {Color.RED, Color.BLUE, grey(100), Color.WHITE};
        Bitmap picture = Bitmap.createBitmap(pixels, 4, 1, Bitmap.Config.ARGB_8888);
        // Red and blue both sum to 255 and stay; grey 100 (sum 300) and white (sum 765) become
        // transparent 0.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.BLUE, 0)), tones(lab.colorSP(picture, 255, lab)));
        Bitmap cut = lab.colorSPcut(picture, 300, lab);
        // The cut kernel keeps sums up to 300, so white goes while grey 100, sitting exactly on
        // the bound, stays.
        assertEquals(0, cut.getPixel(3, 0));
        assertEquals(grey(100), cut.getPixel(2, 0));
        assertEquals(Color.RED, cut.getPixel(0, 0));
    }
}
