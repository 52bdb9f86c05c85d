package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in for RenderScript's Allocation: holds a bitmap's ARGB pixels in memory for the kernels.
 */
public class Allocation {

    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl { MIPMAP_NONE }

    private final Type type;
    private int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.getCount()];
    }

    /**
     * This stub ignores rs, mips and usage; the real method creates the allocation in that
     * RenderScript context with those settings.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        int width = bitmap.getWidth();
        Allocation allocation = new Allocation(new Type(width * bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, width, 0, 0, width, bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    public void copyTo(int[] destination) {
        System.arraycopy(pixels, 0, destination, 0, pixels.length);
    }

    public void copyFrom(int[] source) {
        System.arraycopy(source, 0, pixels, 0, pixels.length);
    }

    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** Releases the pixels; the allocation is not to be used after this. */
    public void destroy() {
        pixels = null;
    }
}
