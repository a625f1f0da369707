// Stand-in for Minecraft 1.21.11's GpuSampler: there is no GPU to sample with.
package com.mojang.blaze3d.textures;

public class GpuSampler {
}
