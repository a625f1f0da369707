// Stand-in for Fabric API's KeyBindingHelper: adds a mod's key binding to the game's controls.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // There is no duplicate check here. Fabric API throws when a binding is registered twice.
        class_310.method_1551().field_1690.allKeys.add(keyBinding);
        return keyBinding;
    }
}
