// Stand-in for Minecraft 1.21.11's BufferAllocator (class_9799): a fixed-size block of bytes.
package net.minecraft;

import java.nio.ByteBuffer;

public final class class_9799 implements AutoCloseable {
    final ByteBuffer bytes;

    private class_9799(int size) {
        this.bytes = ByteBuffer.allocate(size);
    }

    /** Fixed sized. */
    public static class_9799 method_72201(int size) {
        return new class_9799(size);
    }

    @Override
    public void close() {
        // Heap memory: the garbage collector frees it.
    }
}
