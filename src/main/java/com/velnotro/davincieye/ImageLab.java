/*
 * Lets the user tune a stored image and split it into one image per color. On start the activity
 * loads bwImage.jpg from the private imageDir, posterizes it to four levels and shows it. Each
 * release of the brightness, contrast or steps slider reloads that file through Picasso with both
 * GPU filters, then posterizes again with the current step count. The shared bitmap field holds
 * the latest result, and gray hands it to PosterizeImage. PosterizeImage finds its distinct
 * colors, runs a RenderScript kernel once per color, saves each layer as a numbered PNG and stores
 * the color list in shared preferences before opening MainActivity.
 */
package com.velnotro.davincieye;

import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.AnyRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;

import com.velnotro.breakdownmode.ScriptC_colorSP;
import com.velnotro.breakdownmode.ScriptC_colorSPcut;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.xw.repo.BubbleSeekBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.picasso.transformations.gpu.ContrastFilterTransformation;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The fields below carry state between the UI callbacks and the PosterizeImage worker. onCreate
 * must find im before loadImageFromStorage runs, because the Picasso callback loads into it and
 * then, through posterizeImageView, reads button and progressBar.
 */
public class ImageLab extends AppCompatActivity {

    // global variables

    private final static String SHOWCASE_ID = "breakdown sequence";
    /**
     * Working image: it is replaced after every Picasso load and every posterize pass, and it is
     * the input that gray passes to PosterizeImage.
     */
    private Bitmap bitmap;
    SharedPreferences sharedPreferences;
    List<Bitmap> bitmapArrayList = new ArrayList<>();
    ImageView im;
    String timeStamp;
    /**
     * Maps each distinct color to the layer the kernel produced for it; keys do not collide within
     * a run because they come from the distinct entries of colors.
     */
    Map<Integer, Bitmap> map = new HashMap<>();
    /**
     * Distinct pixel colors collected by PosterizeImage; collection stops once the list holds
     * posterizationLevels + 1 entries, and the order after sorting fixes the saved file numbers.
     */
    List<Integer> colors = new ArrayList<>();
    GPUImage mGPUImage;

    private Bitmap operation;

    Button button;
    SeekBar contrastSeekbar;
    SeekBar brightnesSeekbar;
    BubbleSeekBar stepSeekbar;
    Switch cutoutSwitch;

    int selection = 0;
    /**
     * Step count chosen on the steps slider; every reload posterizes with it. It starts at 4, the
     * same level used for the first load.
     */
    int posterizeSteps = 4;
    /**
     * Start values match the initial slider positions: brightness progress 50 maps to 0.0 and
     * contrast progress 150 maps to 1.5.
     */
    float brightnessValue = 0.0f;
    float contrastValue = 1.5f;
    /**
     * Source file set by loadImageFromStorage; every slider reload reads it again, so the filters
     * start from the unfiltered image each time instead of stacking.
     */
    File f;
    /**
     * Level last applied by posterizeImageView; PosterizeImage uses it to know how many colors to
     * collect.
     */
    int posterizationLevels;
    ProgressBar progressBar;

    public static final Uri getUriToResource(@NonNull Context context,
                                             @AnyRes int resId)
            throws Resources.NotFoundException {
        /** Return a Resources instance for your application's package. */
        Resources res = context.getResources();
        /**
         * Creates a Uri which parses the given encoded URI string.
         * @param uriString an RFC 2396-compliant, encoded URI
         * @throws NullPointerException if uriString is null
         * @return Uri for this given uri string
         */
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + res.getResourcePackageName(resId)
                + '/' + res.getResourceTypeName(resId)
                + '/' + res.getResourceEntryName(resId) );
    }

    /**
     * Loads the stored image into im and, once Picasso succeeds, takes the displayed bitmap and
     * posterizes it at four levels.
     */
    private void loadImageFromStorage() {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        ImageView img = (ImageView) findViewById(R.id.im_move_zoom_rotate);
        f = new File(directory, "bwImage.jpg");


        // With inJustDecodeBounds set, decoding reads only the header and fills outWidth and
        // outHeight without allocating pixels; the height-to-width ratio is only logged.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), options);
        float ratio = (float) options.outHeight / options.outWidth;
        Log.w("iRatio", "ratio: " + ratio);

        // NO_CACHE makes Picasso skip its memory cache, so it decodes the current bwImage.jpg
        // rather than an earlier copy.
        Picasso.with(this)
                .load(f)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .into(im, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The cast relies on Picasso having set a BitmapDrawable on im; the bitmap
                        // pulled from it becomes the working image.
                        BitmapDrawable drawable = (BitmapDrawable) im.getDrawable();
                        bitmap = drawable.getBitmap();

                        // as soon as the image loads, posterize it

                        posterizeImageView(4);
                    }

                    @Override
                    public void onError() {
                        Log.w("Picasso ER", "Picasso errored");
                    }
                });
    }

    /**
     * Queues three tutorial highlights shown in order, one second apart: the steps slider, the
     * cutout switch, then the finish button. It is started from posterizeImageView, so it is
     * requested after every posterize pass.
     */
    private void presentShowcaseSequence() {

        Log.w("Showcase", "Should be presenting");

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(1000); // one second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOWCASE_ID);

        // Only logs the position of each item as it appears.
        sequence.setOnItemShownListener(new MaterialShowcaseSequence.OnSequenceItemShownListener() {
            @Override
            public void onShow(MaterialShowcaseView itemView, int position) {
                Log.w("showcase", "" + position);
            }
        });

        sequence.setConfig(config);

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(stepSeekbar)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.steps_showcase))
                .withRectangleShape(true)
                .build());

        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(cutoutSwitch)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.cutout_showcase))
                .withRectangleShape(true)
                .build());


        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(button)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.done_showcase))
                .withRectangleShape(true)
                .build());

        sequence.start();

    }

    /**
     * Runs the colorSP kernel with the given threshold over inputBitmap.
     */
    public Bitmap colorSP(Bitmap inputBitmap, int color, Context context) {

        // The output bitmap matches the input size and config so output.copyTo fits it exactly;
        // nothing is copied back into the input bitmap.
        Bitmap colorizedBitmap = Bitmap.createBitmap(
                inputBitmap.getWidth(),
                inputBitmap.getHeight(),
                inputBitmap.getConfig());

        // Each call creates its own RenderScript context and destroys it at the end, so
        // PosterizeImage pays that setup once per color.
        RenderScript rs = RenderScript.create(context);
        ScriptC_colorSP script = new ScriptC_colorSP(rs);
        // PosterizeImage passes the sum of the red, green and blue channels here, a value from 0
        // to 765.
        script.set_color(color);
        Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so both have the same dimensions and
        // element format.
        Allocation output = Allocation.createTyped(rs, input.getType());
        // forEach_root runs the kernel's root function once for each element of input, writing
        // into output.
        script.forEach_root(input, output);
        output.copyTo(colorizedBitmap);
        // Destroying the allocations and the context releases their native memory; the result
        // already lives in colorizedBitmap.
        input.destroy();
        output.destroy();
        rs.destroy();
        return colorizedBitmap;

    }

    /**
     * Same as colorSP but with the colorSPcut kernel.
     */
    public Bitmap colorSPcut(Bitmap inputBitmap, int color, Context context) {

        Bitmap colorizedBitmap = Bitmap.createBitmap(
                inputBitmap.getWidth(),
                inputBitmap.getHeight(),
                inputBitmap.getConfig());

        // Mirrors colorSP step for step; only the script class differs.
        RenderScript rs = RenderScript.create(context);
        ScriptC_colorSPcut script = new ScriptC_colorSPcut(rs);
        script.set_color(color);
        Allocation input = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());
        script.forEach_root(input, output);
        output.copyTo(colorizedBitmap);
        input.destroy();
        output.destroy();
        rs.destroy();
        return colorizedBitmap;
    }

    /**
     * Starts the color split on the current working bitmap. The progress bar shown here is what
     * posterizeImageView checks to keep the button disabled.
     */
    public void gray(View view) {
        progressBar.setVisibility(View.VISIBLE);
        // Disable by default to avoid double-clicking
        button.setEnabled(false);
        new PosterizeImage().execute(bitmap);
    }

    // creates a byte array of the image and saves it to disk
    public String newSaveToDisk(Bitmap bitmapImage, String fileName) throws IOException {
        // Compresses to PNG in memory first; PNG is lossless, so Bitmap.compress ignores the
        // quality argument 40.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.PNG, 40, bytes);
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
        // For example, fileName 3 gives imageDir/3.png.
        File destination = new File(directory, fileName + ".png");
        // createNewFile returns false when the file already exists, and FileOutputStream truncates
        // it, so an older layer with the same number is overwritten.
        destination.createNewFile();
        // try-with-resources closes the stream even if write throws, and the IOException still
        // propagates to the caller.
        try (FileOutputStream fo = new FileOutputStream(destination)) {
            fo.write(bytes.toByteArray());
        }
        // Returns the directory path, not the path of the written file.
        return directory.getPath();
    }

    /**
     * The finish action delegates to onBackPressed, so both leave the screen the same way.
     */
    public void next(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Opens MainMenu and finishes this activity so it is not left underneath.
        startActivity(new Intent(this, MainMenu.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_lab);

        // initialize global variables

        button = (Button) findViewById(R.id.finishbreakdown);
        im = (ImageView) findViewById(R.id.imageView);
        // The button stays disabled until the first posterize pass finishes; posterizeImageView
        // re-enables it.
        button.setEnabled(false);
        stepSeekbar = (BubbleSeekBar) findViewById(R.id.seekbar_steps);
        brightnesSeekbar = (SeekBar) findViewById(R.id.seekbar_brightness);
        contrastSeekbar = (SeekBar) findViewById(R.id.seekbar_contrast);
        cutoutSwitch = (Switch) findViewById(R.id.cutout_switch);
        loadImageFromStorage();
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setVisibility(View.GONE);

        // The same preferences file that PosterizeImage writes colorArray, imgCount and mode into.
        sharedPreferences = this.getSharedPreferences("com.velnotro.davincieye", Context.MODE_PRIVATE);

        setUpListeners();

    }

    /**
     * Posterizes the working bitmap on the GPU and displays it. level is stored in
     * posterizationLevels so a later split knows how many colors to expect; for example, level 4
     * makes PosterizeImage stop collecting at 5 colors.
     */
    public void posterizeImageView(int level) {
        posterizationLevels = level;
        mGPUImage = new GPUImage(this);
        mGPUImage.setImage(bitmap);
        mGPUImage.setFilter(new GPUImagePosterizeFilter(posterizationLevels));
        // Replacing bitmap means the next gray call splits the posterized image, not the raw load.
        bitmap = mGPUImage.getBitmapWithFilterApplied();
        im.setImageBitmap(bitmap);
        // Stays disabled while a split runs (its progress bar shows), so Done cannot start another.
        button.setEnabled(progressBar.getVisibility() != View.VISIBLE);

        presentShowcaseSequence();
    }

    /**
     * Called from onProgressUpdate on the UI thread.
     */
    public void setProgressPercent(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * The seek bars map integers to filter values. Brightness 0..100 becomes (p - 50) / 100,
     * giving -0.5..0.5, and contrast 0..300 becomes p / 100, giving 0.0..3.0. Every handler
     * reloads f with both current values and then posterizes at posterizeSteps, so changing one
     * setting keeps the others.
     */
    public void setUpListeners() {
        brightnesSeekbar.setMax(100);
        brightnesSeekbar.setProgress(50);

        contrastSeekbar.setMax(300);
        contrastSeekbar.setProgress(150);

        contrastSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // For example, progress 150 gives 1.5, the starting contrast.
                contrastValue = seekBar.getProgress() / 100.0f;

                // Brightness is applied before contrast on a fresh decode of f.
                Picasso.with(ImageLab.this).load(f)
                        .transform(new BrightnessFilterTransformation(ImageLab.this, brightnessValue))
                        .transform(new ContrastFilterTransformation(ImageLab.this, contrastValue))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(im, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.w("Picasso sucess", "Picasso success");
                                BitmapDrawable drawable = (BitmapDrawable) im.getDrawable();
                                bitmap = drawable.getBitmap();

                                posterizeImageView(posterizeSteps);

                            }

                            @Override
                            public void onError() {
                            }
                        });

            }
        });

        brightnesSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // For example, progress 50 gives 0.0 and progress 80 gives 0.3.
                brightnessValue = (seekBar.getProgress() - 50) / 100.0f;

                Picasso.with(ImageLab.this).load(f)
                        .transform(new BrightnessFilterTransformation(ImageLab.this, brightnessValue))
                        .transform(new ContrastFilterTransformation(ImageLab.this, contrastValue))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(im, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.w("Picasso sucess", "Picasso success");
                                BitmapDrawable drawable = (BitmapDrawable) im.getDrawable();
                                bitmap = drawable.getBitmap();

                                posterizeImageView(posterizeSteps);

                            }

                            @Override
                            public void onError() {
                            }
                        });

            }
        });

        stepSeekbar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
                // getProgressOnFinally delivers the settled value, which becomes the step count
                // for this reload and later ones.
                posterizeSteps = progress;

                Picasso.with(ImageLab.this).load(f)
                        .transform(new BrightnessFilterTransformation(ImageLab.this, brightnessValue))
                        .transform(new ContrastFilterTransformation(ImageLab.this, contrastValue))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(im, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                Log.w("Picasso sucess", "Picasso success");
                                BitmapDrawable drawable = (BitmapDrawable) im.getDrawable();
                                bitmap = drawable.getBitmap();

                                posterizeImageView(posterizeSteps);

                            }

                            @Override
                            public void onError() {
                            }
                        });
            }
        });
    }

    /**
     * Runs off the UI thread. It collects the distinct colors of the posterized bitmap, builds one
     * kernel layer per color, saves the layers as numbered PNGs and records the colors;
     * onPostExecute then switches to MainActivity.
     */
    private class PosterizeImage extends AsyncTask<Bitmap, Integer, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {

            // The switch state is read once, so toggling it during a run does not affect that run.
            boolean isCutOutEnabled = cutoutSwitch.isChecked();

            Bitmap result = params[0];

            // mm.ss is minutes and seconds, used only to tag log lines.
            final SimpleDateFormat sdf = new SimpleDateFormat("mm.ss");
            Date resultdate = new Date(System.currentTimeMillis());
            timeStamp = sdf.format(resultdate);

            Log.w("starting background", timeStamp);

            Log.w("gettingcolors", timeStamp);
            // The scan goes column by column. Both loops break once the list reaches
            // posterizationLevels + 1 colors, for example 5 at level 4; the inner break alone
            // would only move on to the next column.
            for (int x = 0; x < result.getWidth(); x++) {
                for (int y = 0; y < result.getHeight(); y++) {
                    int c = result.getPixel(x, y);
                    if (!colors.contains(c)) {
                        colors.add(c);
                        if (colors.size() == posterizationLevels + 1) {
                            break;
                        }
                    }
                }
                if (colors.size() == posterizationLevels + 1) {
                    break;
                }
            }

            // Cutout mode sorts ascending and the other mode descending. When every pixel has the
            // same alpha, signed int order matches the packed RGB value, with red most
            // significant.
            if (isCutOutEnabled) Collections.sort(colors);
            else Collections.sort(colors, Collections.reverseOrder());

            int progressUnit;
            String colorsString = null;
            int iCount = 0;

            for (int i : colors) {

                if (colorsString == null) {

                    // colorsString ends as comma-separated ints, such as -16777216,-1 for black
                    // then white in ascending order.
                    colorsString = i + "";

                } else {
                    colorsString += "," + i;
                }

                // The channel sum is the value handed to the kernel, for example 0 for black and
                // 765 for white.
                int sum = Color.blue(i) + Color.red(i) + Color.green(i);

                if (isCutOutEnabled) {
                    Bitmap cappedBitmap = colorSP(result, sum, ImageLab.this);

                    map.put(i, cappedBitmap);
                    // Progress is computed before iCount increments, so with 5 colors the updates
                    // are 0, 20, 40, 60 and 80.
                    progressUnit = iCount * 100 / colors.size();
                    publishProgress(progressUnit);
                } else {
                    Bitmap cappedBitmap = colorSPcut(result, sum, ImageLab.this);

                    map.put(i, cappedBitmap);
                    progressUnit = iCount * 100 / colors.size();
                    publishProgress(progressUnit);
                }

                iCount++;
            }

            // colorArray holds the sorted list and imgCount how many layers were made.
            sharedPreferences.edit().putString("colorArray", colorsString).apply();
            sharedPreferences.edit().putInt("imgCount", colors.size()).apply();
            Log.w("StartingSave", timeStamp);
            // Both branches save colors.get(idx) as file idx + 1, so file n holds the nth color of
            // the sorted list; only the walking direction differs.
            if (isCutOutEnabled) {
                int idx = 0;
                for (int i : colors) {
                    try {
                        newSaveToDisk(map.get(colors.get(idx)), (idx + 1) + "");
                    } catch (IOException e) {
                        Log.w("somethings", "wrong: " + e);
                        e.printStackTrace();
                    }
                    idx++;
                }
            } else {
                // colors are in reverse order here, so save them from the end
                int idx = colors.size() - 1;
                for (int i : colors) {
                    try {
                        newSaveToDisk(map.get(colors.get(idx)), (idx + 1) + "");
                        Log.w("somethings", "wrong: " + idx);
                    } catch (IOException e) {
                        Log.w("somethings", "wrong: " + e);
                        e.printStackTrace();
                    }
                    idx--;
                }
            }

            Log.w("EndingSave", timeStamp);
            // Returns the layer for the first sorted color, which onPostExecute displays.
            return map.get(colors.get(0));
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // change main view!

            im.setImageBitmap(result);
            progressBar.setVisibility(View.GONE);
            // Enable button once image is loaded!
            button.setEnabled(true);

            sharedPreferences.edit().putString("mode", "breakdown").apply();

            // finish removes this activity, so pressing back in MainActivity does not return here.
            Intent intent = new Intent(ImageLab.this, MainActivity.class);
            startActivity(intent);
            finish();

        }

        /**
         * Values passed to publishProgress arrive here on the UI thread.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            setProgressPercent(progress[0]);
        }
    }

}
