// Stand-in for Minecraft 1.21.11's KeyBinding (class_304): counts the presses of its key.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private final int code;
    private final class_11900 category;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
    }

    /** Was pressed: consumes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** The key went down. */
    public void press() {
        timesPressed++;
    }

    public String translationKey() {
        return translationKey;
    }

    public int code() {
        return code;
    }

    public class_11900 category() {
        return category;
    }

    /** Category. */
    public record class_11900(class_2960 id) {
        /** Create. */
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }

        /** The category's name, as the controls list shows it. */
        public class_2561 label() {
            return class_2561.method_43471("key.category." + id.namespace() + "." + id.path());
        }
    }
}
