package com.velnotro.breakdownmode;

import android.support.v8.renderscript.RenderScript;

/**
 * The colorSPcut kernel: keeps each pixel whose summed R, G and B are at most color, so that the
 * tone and every darker one stay; every other pixel becomes transparent.
 */
public class ScriptC_colorSPcut extends ScriptC_colorSP {

    public ScriptC_colorSPcut(RenderScript rs) {
        super(rs);
    }

    @Override
    boolean keeps(int sum, int color) {
        // With color 300, grey 100 sums to exactly 300 and stays, while white at 765 goes.
        return sum <= color;
    }
}
