// Stand-in for Fabric Loader's FabricLoader: knows the mods from the fabric.mod.json files on the
// class path (MixinAgent puts the jars in the game dir's mods/ there at start), answers
// isModLoaded from them, and creates their entrypoints. The game dir is the working directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir = Path.of("").toAbsolutePath();
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    // A second mod with the same id is silently skipped, where Fabric Loader stops
                    // with an error.
                    mods.putIfAbsent(mod.get("id").getAsString(), mod);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized FabricLoader getInstance() {
        if (instance == null) {
            instance = new FabricLoader();
        }
        return instance;
    }

    public boolean isModLoaded(String id) {
        return mods.containsKey(id);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Creates the objects that the mods name under this entrypoint key. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String className : listed("entrypoints", key)) {
            try {
                entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + className, e);
            }
        }
        return entrypoints;
    }

    /** The mixin configs the mods name. */
    public List<String> getMixinConfigs() {
        return listed(null, "mixins");
    }

    /** The resource namespaces: Minecraft's and each mod's. */
    public List<String> getNamespaces() {
        List<String> namespaces = new ArrayList<>(List.of("minecraft"));
        namespaces.addAll(mods.keySet());
        return namespaces;
    }

    private List<String> listed(String section, String key) {
        List<String> values = new ArrayList<>();
        for (JsonObject mod : mods.values()) {
            JsonObject parent = section == null ? mod : mod.getAsJsonObject(section);
            if (parent != null && parent.has(key)) {
                for (JsonElement value : parent.getAsJsonArray(key)) {
                    // Entries must be plain strings here. Fabric also allows object entries, which
                    // getAsString rejects.
                    values.add(value.getAsString());
                }
            }
        }
        return values;
    }
}
