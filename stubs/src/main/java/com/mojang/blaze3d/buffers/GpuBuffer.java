// Stand-in for Minecraft 1.21.11's GpuBuffer: there is no GPU, so it keeps its label and bytes,
// and closing it marks it closed.
package com.mojang.blaze3d.buffers;

import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;

public class GpuBuffer implements AutoCloseable {
    private final String label;
    private final ByteBuffer data;
    private boolean closed;

    public GpuBuffer(String label, ByteBuffer data) {
        this.label = label;
        this.data = ByteBuffer.allocate(data.remaining()).put(data.duplicate()).flip();
    }

    public String label() {
        return label;
    }

    public int size() {
        return data.capacity();
    }

    public ByteBuffer data() {
        return data.duplicate();
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            RenderSystem.getDevice().record("buffer closed: " + label);
        }
    }
}
