// Stand-in for Minecraft 1.21.11's Text (class_2561): translatable keys resolved through the
// assets/<namespace>/lang/en_us.json files on the class path, "%s" filled with the arguments.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.fabricmc.loader.api.FabricLoader;

public class class_2561 {
    private static Map<String, String> translations;

    private final String key;
    private final Object[] args;
    private final boolean literal;
    private class_2583 style = class_2583.field_24360;

    private class_2561(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    /** Literal. */
    public static class_2561 method_43470(String text) {
        return new class_2561(text, new Object[0], true);
    }

    /** Translatable. */
    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0], false);
    }

    /** Translatable with arguments. */
    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args, false);
    }

    /** Empty. */
    public static class_2561 method_43473() {
        return method_43470("");
    }

    /** Styled. */
    public class_2561 method_27694(UnaryOperator<class_2583> styleUpdater) {
        style = styleUpdater.apply(style);
        return this;
    }

    /** Style. */
    public class_2583 method_10866() {
        return style;
    }

    public String getString() {
        if (literal) {
            return key;
        }
        String template = translations().getOrDefault(key, key);
        Object[] filled = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            filled[i] = args[i] instanceof class_2561 text ? text.getString() : args[i];
        }
        try {
            return String.format(Locale.ROOT, template, filled);
        } catch (IllegalFormatException e) {
            return template;
        }
    }

    /**
     * Unlike Minecraft, which takes translations from the selected language and resource packs,
     * this stub loads only the en_us.json files on the class path for the loader's namespaces,
     * once, and never reloads them; a key found in two files keeps the value read last.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            for (String namespace : FabricLoader.getInstance().getNamespaces()) {
                try {
                    for (URL url : Collections.list(ClassLoader.getSystemClassLoader()
                            .getResources("assets/" + namespace + "/lang/en_us.json"))) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            translations.putAll(new Gson().<Map<String, String>>fromJson(reader,
                                    new TypeToken<Map<String, String>>() { }.getType()));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return translations;
    }
}
