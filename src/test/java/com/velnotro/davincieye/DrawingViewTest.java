/*
 * Checks that the drawing view outlines the touch rectangle in red while a touch is set and draws
 * nothing after the touch is cleared.
 */
package com.velnotro.davincieye;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingViewTest {

    private static Bitmap draw(DrawingView view) {
        // A new ARGB_8888 bitmap starts with every pixel at 0, fully transparent, so any pixel the
        // view leaves alone reads 0.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void outlinesTheTouchRectangleInRedOnlyWhileThereIsATouch() {
        DrawingView view = new DrawingView(RuntimeEnvironment.getApplication(), null);
        Rect rect = new Rect(10, 10, 30, 30);
        view.setHaveTouch(true, rect);
        Bitmap drawn = draw(view);
        // (10, 20) lies on the left edge and (20, 30) on the bottom edge, while the centre and
        // (35, 35) stay 0, so the outline is stroked and not filled.
        assertEquals(Color.RED, drawn.getPixel(10, 20));
        assertEquals(Color.RED, drawn.getPixel(20, 30));
        assertEquals(0, drawn.getPixel(20, 20));
        assertEquals(0, drawn.getPixel(35, 35));
        view.setHaveTouch(false, rect);
        assertEquals(Collections.singleton(0), ImageLabTest.tones(draw(view)));
    }
}
