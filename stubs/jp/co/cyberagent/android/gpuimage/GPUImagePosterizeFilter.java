package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's posterize filter: rounds each channel to one of levels + 1 steps.
 */
public class GPUImagePosterizeFilter extends GPUImageFilter {

    private final int levels;

    public GPUImagePosterizeFilter(int levels) {
        this.levels = levels;
    }

    @Override
    public float apply(float channel) {
        return (float) Math.floor(channel * levels + 0.5f) / levels;
    }
}
