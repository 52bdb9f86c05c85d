package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support library's RenderScript context (not served, and a device's compute
 * runtime): the project's kernels run on the CPU, so there is nothing to set up.
 */
public class RenderScript {

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Ends the context; it holds nothing here, as the kernels run on the CPU. */
    public void destroy() {
    }
}
