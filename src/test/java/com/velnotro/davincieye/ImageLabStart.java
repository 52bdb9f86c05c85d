/*
 * Opens the lab on the given photo, or on none, and reports what came up: the picture's size and
 * tone count, whether Done is enabled and which hints are showing.
 */
package com.velnotro.davincieye;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's start under Robolectric: mvn -q test -Dtest=ImageLabStart -Dphoto=path/to/photo.jpg
 * puts the photo where the app keeps it, opens the lab on it and saves the window to
 * target/imagelab.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLabStart {

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo");
        File saved = new File(ImageLabTest.imageDir(), "bwImage.jpg");
        // Without a usable photo the saved one is deleted, so the lab opens with no picture rather
        // than one left from an earlier run.
        if (photo == null || !new File(photo).isFile()) {
            System.out.println(photo == null ? "No photo named (-Dphoto=...)." : "No such photo: " + photo);
            saved.delete();
        } else {
            Files.copy(new File(photo).toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ImageLab lab = ImageLabTest.openLab();
        // A condition that is never met makes waitFor run the looper for the whole 1.5 s.
        ImageLabTest.waitFor(() -> false, 1500); // the first hint comes after a second

        View window = lab.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // FileOutputStream needs the target directory to exist already; it does not create it.
        try (FileOutputStream out = new FileOutputStream("target/imagelab.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The drawable is null when no photo was loaded, so the picture line is skipped.
        if (lab.im.getDrawable() != null) {
            Bitmap picture = ((BitmapDrawable) lab.im.getDrawable()).getBitmap();
            System.out.println("Picture: " + picture.getWidth() + "x" + picture.getHeight() + " px, "
                    + ImageLabTest.tones(picture).size() + " tones");
        }
        System.out.println("Done enabled: " + lab.button.isEnabled());
        for (int hint : new int[]{R.string.steps_showcase, R.string.cutout_showcase, R.string.done_showcase}) {
            if (!ImageLabTest.onScreen(lab, hint).isEmpty()) System.out.println("Hint on screen: " + lab.getString(hint));
        }
        System.out.println("Window saved to target/imagelab.png");
    }
}
