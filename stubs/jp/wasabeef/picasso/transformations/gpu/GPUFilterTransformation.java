package jp.wasabeef.picasso.transformations.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Stand-in for picasso-transformations' GPU filter base (the served version needs GL and another
 * Picasso): runs its filter through the GPUImage stand-in and recycles the source, as Picasso
 * requires of a transformation that returns a new bitmap.
 */
public class GPUFilterTransformation implements Transformation {

    private final Context context;
    private final String key;
    private final GPUImageFilter filter;

    GPUFilterTransformation(Context context, String key, GPUImageFilter filter) {
        this.context = context;
        this.key = key;
        this.filter = filter;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        Bitmap result = gpuImage.getBitmapWithFilterApplied();
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return key;
    }
}
