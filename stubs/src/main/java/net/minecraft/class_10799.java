// Stand-in for Minecraft 1.21.11's RenderPipelines (class_10799): the two the sky uses.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class class_10799 {
    /** Stars. */
    public static final RenderPipeline field_56877 = new RenderPipeline("minecraft:pipeline/stars");
    /** Celestial: textured sky objects. */
    public static final RenderPipeline field_56878 = new RenderPipeline("minecraft:pipeline/celestial");

    private class_10799() {
    }
}
