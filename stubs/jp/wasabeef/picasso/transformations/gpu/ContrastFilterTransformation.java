package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for picasso-transformations' contrast filter: spreads R, G and B around the middle by
 * contrast (1 leaves them as they are).
 */
public class ContrastFilterTransformation extends GPUFilterTransformation {

    public ContrastFilterTransformation(Context context, final float contrast) {
        super(context, "ContrastFilterTransformation(contrast=" + contrast + ")", new GPUImageFilter() {
            @Override
            public float apply(float channel) {
                return (channel - 0.5f) * contrast + 0.5f;
            }
        });
    }
}
