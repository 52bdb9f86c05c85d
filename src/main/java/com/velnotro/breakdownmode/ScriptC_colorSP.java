package com.velnotro.breakdownmode;

import android.graphics.Color;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * The colorSP kernel: keeps each pixel whose summed R, G and B equal color, so that one tone
 * alone stays; every other pixel becomes transparent.
 */
public class ScriptC_colorSP {

    private int color;

    public ScriptC_colorSP(RenderScript rs) {
    }

    public void set_color(int color) {
        this.color = color;
    }

    public void forEach_root(Allocation in, Allocation out) {
        // Reads every pixel of the input as a packed ARGB int, one per cell.
        int[] pixels = new int[in.getType().getCount()];
        in.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            // The sum runs from 0 for black to 765 for white; alpha is not counted.
            int sum = Color.red(pixels[i]) + Color.green(pixels[i]) + Color.blue(pixels[i]);
            // 0 is fully transparent, so cleared pixels vanish from the layer.
            if (!keeps(sum, color)) pixels[i] = 0;
        }
        out.copyFrom(pixels);
    }

    /**
     * Subclasses change only this rule.
     */
    boolean keeps(int sum, int color) {
        return sum == color;
    }
}
