package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for picasso-transformations' brightness filter: adds brightness (-1 to 1 of full
 * scale) to R, G and B.
 */
public class BrightnessFilterTransformation extends GPUFilterTransformation {

    public BrightnessFilterTransformation(Context context, final float brightness) {
        super(context, "BrightnessFilterTransformation(brightness=" + brightness + ")", new GPUImageFilter() {
            @Override
            public float apply(float channel) {
                return channel + brightness;
            }
        });
    }
}
