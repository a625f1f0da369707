// Stand-in for Minecraft 1.21.11's SliderWidget (class_357): a click or drag sets the value 0..1
// from the mouse x, then applies the value and updates the message.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** Value, 0..1. */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    @Override
    protected void onClick(double mouseX) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double old = field_22753;
        field_22753 = class_3532.method_15350((mouseX - (method_46426() + 4)) / (method_25368() - 8), 0.0, 1.0);
        if (field_22753 != old) {
            method_25344();
        }
        method_25346();
    }

    /** Update message. */
    protected abstract void method_25346();

    /** Apply value. */
    protected abstract void method_25344();
}
