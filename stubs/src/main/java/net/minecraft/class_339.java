// Stand-in for Minecraft 1.21.11's ClickableWidget (class_339): a box on a screen with a label.
package net.minecraft;

public abstract class class_339 implements class_364 {
    /** Visible. */
    public boolean field_22764 = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    /** Message. */
    public class_2561 method_25369() {
        return message;
    }

    /** Set message. */
    public void method_25355(class_2561 message) {
        this.message = message;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22764 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (click.method_74245() != 0 || !method_25405(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        // Minecraft also plays the button click sound before calling onClick; this stub plays
        // nothing.
        onClick(click.comp_4798());
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (click.method_74245() != 0) {
            return false;
        }
        onDrag(click.comp_4798());
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return click.method_74245() == 0;
    }

    protected void onClick(double mouseX) {
    }

    protected void onDrag(double mouseX) {
    }

    /** Draws the label in the middle, in its style's colour. */
    public void render(class_332 context, class_327 textRenderer) {
        // Unlike Minecraft, which also draws the widget's background, this stub draws only the
        // centred label.
        if (!field_22764) {
            return;
        }
        Integer color = message.method_10866().color();
        context.method_27534(textRenderer, message, x + width / 2, y + (height - 8) / 2,
                color == null ? 0xFFFFFFFF : 0xFF000000 | color);
    }
}
