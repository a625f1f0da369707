// Stand-in for Minecraft 1.21.11's GpuDevice: there is no GPU, so it records, in order, each buffer
// created or closed and each draw, for a run to print.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<Object> events = new ArrayList<>();

    /** What happened since the list was last cleared: lines of text and {@link RenderPass.Draw}s. */
    public List<Object> events() {
        return events;
    }

    public void record(Object event) {
        events.add(event);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = new GpuBuffer(label.get(), data);
        record("buffer created: " + buffer.label() + " (" + buffer.size() + " bytes)");
        return buffer;
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder();
    }

    public final class CommandEncoder {
        public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                           GpuTextureView depthTarget, OptionalDouble clearDepth) {
            // Targets and clear values are ignored, so nothing is cleared. A real pass clears its
            // targets when a clear value is given.
            return new RenderPass(label.get(), GpuDevice.this);
        }
    }
}
