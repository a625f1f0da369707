// Stand-in for Minecraft 1.21.11's RenderTickCounter (class_9779): the stand-in renders its frames
// on tick boundaries, so the progress into the next tick is always 0.
package net.minecraft;

public class class_9779 {
    /** Tick progress. */
    public float method_60637(boolean ignoreFreeze) {
        return 0.0F;
    }
}
