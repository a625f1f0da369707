// Stand-in for Minecraft 1.21.11's Framebuffer (class_276): the main target's colour and depth views.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuTextureView;

public class class_276 {
    private final GpuTextureView color = new GpuTextureView("Main / Color");
    private final GpuTextureView depth = new GpuTextureView("Main / Depth");

    /** Colour attachment view. */
    public GpuTextureView method_71639() {
        return color;
    }

    /** Depth attachment view. */
    public GpuTextureView method_71640() {
        return depth;
    }
}
