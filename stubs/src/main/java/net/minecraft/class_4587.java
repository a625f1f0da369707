// Stand-in for Minecraft 1.21.11's MatrixStack (class_4587): a stack of JOML position matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f()));
    }

    /** Push. */
    public void method_22903() {
        stack.push(new class_4665(new Matrix4f(stack.peek().position)));
    }

    /** Pop. */
    public void method_22909() {
        stack.pop();
    }

    /** Multiplies the top matrix by a rotation. */
    public void method_22907(Quaternionfc rotation) {
        // Minecraft also rotates a normal matrix; this stub keeps only position.
        stack.peek().position.rotate(rotation);
    }

    /** Peek. */
    public class_4665 method_23760() {
        return stack.peek();
    }

    public static final class class_4665 {
        private final Matrix4f position;

        class_4665(Matrix4f position) {
            this.position = position;
        }

        public Matrix4f method_23761() {
            return position;
        }
    }
}
