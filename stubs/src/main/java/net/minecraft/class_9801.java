// Stand-in for Minecraft 1.21.11's BuiltBuffer (class_9801): the vertex bytes and their index count.
package net.minecraft;

import java.nio.ByteBuffer;

public final class class_9801 implements AutoCloseable {
    private final ByteBuffer bytes;
    private final int indexCount;

    class_9801(ByteBuffer bytes, int indexCount) {
        this.bytes = bytes;
        this.indexCount = indexCount;
    }

    /** Buffer. */
    public ByteBuffer method_60818() {
        return bytes;
    }

    public int indexCount() {
        return indexCount;
    }

    @Override
    public void close() {
        // The bytes belong to the allocator.
    }
}
