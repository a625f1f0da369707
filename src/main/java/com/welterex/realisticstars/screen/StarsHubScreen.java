/*
 * Shows a small menu with three 220 px buttons stacked around the screen centre. Two open
 * StarsConfigScreen or BigStarConfigScreen with this hub as their parent, and the third hands the
 * stored parent to method_1507. Because the hub passes itself as parent, StarsConfigScreen can
 * tell it was opened from here and close all screens on Done.
 */
package com.welterex.realisticstars.screen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class StarsHubScreen extends class_437 {
    private final class_437 parent;

    public StarsHubScreen(class_437 parent) {
        super(class_2561.method_43471("screen.realisticstars.hub.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int w = 220;
        int x = (this.field_22789 - w) / 2;
        // The first button sits 32 px above the centre line; the others follow at +28 and +60,
        // leaving a wider gap before Done.
        int y = this.field_22790 / 2 - 32;
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.realisticstars.hub.stars"), b ->
            class_310.method_1551().method_1507(new StarsConfigScreen(this))).method_46434(x, y, w, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.realisticstars.hub.bigstar"), b ->
            class_310.method_1551().method_1507(new BigStarConfigScreen(this))).method_46434(x, y + 28, w, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b ->
            class_310.method_1551().method_1507(parent)).method_46434(x, y + 60, w, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        UiStyle.drawScreenBackdrop(context, this.field_22789, this.field_22790);
    }
}
