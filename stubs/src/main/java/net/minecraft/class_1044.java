// Stand-in for Minecraft 1.21.11's AbstractTexture (class_1044): an image read from the class path,
// seen by the GPU stand-in as a view labelled with its id and size.
package net.minecraft;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class class_1044 {
    private final GpuTextureView view;
    private final GpuSampler sampler = new GpuSampler();

    private class_1044(GpuTextureView view) {
        this.view = view;
    }

    static class_1044 load(class_2960 id) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        try (InputStream in = ClassLoader.getSystemResourceAsStream(path)) {
            // A missing file throws here; Minecraft's texture manager falls back to its
            // missing-texture image.
            if (in == null) {
                throw new IllegalStateException("Missing texture " + id + " (" + path + ")");
            }
            BufferedImage image = ImageIO.read(in);
            return new class_1044(new GpuTextureView(id + " " + image.getWidth() + "x" + image.getHeight()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Texture view. */
    public GpuTextureView method_71659() {
        return view;
    }

    /** Sampler. */
    public GpuSampler method_75484() {
        return sampler;
    }
}
