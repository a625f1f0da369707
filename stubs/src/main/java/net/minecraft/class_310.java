// Stand-in for Minecraft 1.21.11's MinecraftClient (class_310): the singleton, its current screen,
// world, options, camera, textures, framebuffer and tick counter. The window is 854 x 480 at GUI
// scale 2, so screens are 427 x 240.
package net.minecraft;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    private static class_310 instance;

    /** Current screen. */
    public class_437 field_1755;
    /** World. */
    public final class_638 field_1687 = new class_638();
    /** Options. */
    public final class_315 field_1690 = new class_315();
    /** Game renderer. */
    public final class_757 field_1773 = new class_757();
    /** Text renderer. */
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final class_276 framebuffer = new class_276();
    private final class_9779 tickCounter = new class_9779();

    public class_310() {
        instance = this;
    }

    /** Get instance. */
    public static class_310 method_1551() {
        return instance;
    }

    /** Set screen: shows it, laid out for the GUI size; null closes. */
    public void method_1507(class_437 screen) {
        // The old screen is not told it is removed, unlike Minecraft.
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Texture manager. */
    public class_1060 method_1531() {
        return textureManager;
    }

    /** Framebuffer. */
    public class_276 method_1522() {
        return framebuffer;
    }

    /** Render tick counter. */
    public class_9779 method_61966() {
        return tickCounter;
    }

    /** One client tick: the world's time moves on and the end-of-tick listeners run. */
    public void tick() {
        field_1687.setTime(field_1687.method_75260() + 1);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
