// Stand-in for Minecraft 1.21.11's DrawContext (class_332): there is no window, so each text drawn,
// where and in which colour, is recorded with the GPU stand-in's events, for a run to print.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Locale;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    /** Matrices. */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** Fill: colours a rectangle, which no one sees here. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    /** Draw text. */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        // Records the text rather than drawing it, and ignores the shadow flag.
        Vector2f at = matrices.transformPosition(x, y, new Vector2f());
        RenderSystem.getDevice().record(String.format(Locale.ROOT, "text \"%s\" at %d,%d colour #%06X",
                text.getString(), Math.round(at.x), Math.round(at.y), color & 0xFFFFFF));
    }

    /** Draw centered text with shadow. */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }
}
