// Stand-in for Minecraft 1.21.11's Screen (class_437): keeps its widgets, draws them, and routes the
// mouse: a click goes to the widget under it, which becomes the focused one and, while the button is
// down, gets the drags; the release goes to it too.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_364 {
    /** Title. */
    protected final class_2561 field_22785;
    /** Width and height, in GUI pixels. */
    public int field_22789;
    public int field_22790;
    /** Text renderer. */
    protected class_327 field_22793;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;
    private boolean dragging;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Title. */
    public class_2561 method_25440() {
        return field_22785;
    }

    /** Lays the screen out anew for the given GUI size; the client calls it each time it is shown. */
    public final void init(class_310 client, int width, int height) {
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** Init: adds the widgets. */
    protected void method_25426() {
    }

    /** Add drawable child. */
    protected <T extends class_339> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** Clear children. */
    protected void method_37067() {
        children.clear();
        focused = null;
    }

    /** Children. */
    public List<? extends class_364> method_25396() {
        return children;
    }

    /** Focused. */
    public class_364 method_25399() {
        return focused;
    }

    /** Render: draws the widgets. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_339 child : children) {
            child.render(context, field_22793);
        }
    }

    /** Render background. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** Close. */
    public void method_25419() {
        class_310.method_1551().method_1507(null);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        for (class_339 child : List.copyOf(children)) {
            if (child.method_25402(click, doubled)) {
                focused = child;
                dragging = click.method_74245() == 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        return dragging && focused != null && focused.method_25403(click, offsetX, offsetY);
    }

    @Override
    public boolean method_25406(class_11909 click) {
        boolean wasDragging = dragging;
        dragging = false;
        return wasDragging && focused != null && focused.method_25406(click);
    }
}
