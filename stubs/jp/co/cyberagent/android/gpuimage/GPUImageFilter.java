package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's filter base (an OpenGL library; no GL here): a filter maps each colour
 * channel, from 0 to 1, to its new value on the CPU.
 */
public abstract class GPUImageFilter {

    public abstract float apply(float channel);
}
