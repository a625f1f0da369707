// Stand-in for Minecraft 1.21.11's GpuTextureView: there is no GPU, so a view is its label.
package com.mojang.blaze3d.textures;

public class GpuTextureView {
    private final String label;

    public GpuTextureView(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
