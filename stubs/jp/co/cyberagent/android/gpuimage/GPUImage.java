package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Stand-in for GPUImage (an OpenGL filter library; no GL here, and its version is not served):
 * applies its filter to every pixel's R, G and B on the CPU, clamped, alpha kept.
 */
public class GPUImage {

    private Bitmap image;
    private GPUImageFilter filter;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), channel(Color.red(p)), channel(Color.green(p)), channel(Color.blue(p)));
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private int channel(int value) {
        float result = filter.apply(value / 255f);
        return Math.round(Math.max(0f, Math.min(1f, result)) * 255);
    }
}
