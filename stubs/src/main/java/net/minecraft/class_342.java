// Stand-in for Minecraft 1.21.11's TextFieldWidget (class_342): keeps its text within its max
// length and calls its changed listener on every change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** Set max length. */
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            method_1852(text);
        }
    }

    /** Set text. */
    public void method_1852(String text) {
        // No text predicate or cursor here; Minecraft's field checks one and moves the other.
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    /** Text. */
    public String method_1882() {
        return text;
    }

    /** Set changed listener. */
    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    @Override
    public void render(class_332 context, class_327 textRenderer) {
        if (field_22764) {
            context.method_51439(textRenderer, class_2561.method_43470(text), method_46426() + 4,
                    method_46427() + (method_25364() - 8) / 2, 0xFFE0E0E0, true);
        }
    }
}
