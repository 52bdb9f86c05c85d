package android.support.v8.renderscript;

/**
 * Stand-in for RenderScript's Type: how many cells an allocation holds.
 */
public class Type {

    private final int count;

    Type(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
