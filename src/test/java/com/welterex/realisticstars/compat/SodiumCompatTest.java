/*
 * Checks the one-time switch-off of Sodium's fog occlusion options at startup. Three tests launch
 * the game as a separate process in a game dir that holds a minimal Sodium jar and an options
 * file, then read the options and stars.json back. The last test calls SodiumCompat.tryApplyOnce
 * directly in this JVM's own config dir, where no Sodium jar is added, and expects both the file
 * and the config to be left as they were.
 */
package com.welterex.realisticstars.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.welterex.realisticstars.Game;
import com.welterex.realisticstars.config.StarsConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class SodiumCompatTest {
    /**
     * Path of Sodium's options file, relative to a game dir.
     */
    private static final String OPTIONS = "config/sodium-options.json";

    @Test
    void startTurnsSodiumFogOcclusionOffAndRecordsThatItDidSo() throws Exception {
        // Both the nested performance and quality options start true; both must end false, and
        // stars.json must record that the change was made.
        Path dir = withSodium("sodium-nested",
                "{\"performance\": {\"use_fog_occlusion\": true}, \"quality\": {\"enable_fog_occlusion\": true}}");
        Game.launch(dir, "");

        JsonObject options = options(dir);
        assertFalse(options.getAsJsonObject("performance").get("use_fog_occlusion").getAsBoolean());
        assertFalse(options.getAsJsonObject("quality").get("enable_fog_occlusion").getAsBoolean());
        assertTrue(Game.saved(dir).get("sodiumFogOcclusionAutoDisabled").getAsBoolean());
    }

    @Test
    void dottedTopLevelKeysAreTurnedOffAndTheMissingNestedOptionIsAdded() throws Exception {
        // Here the options are flat top-level keys with a dot in their names; both are set false,
        // and a nested performance object is also added with use_fog_occlusion false.
        Path dir = withSodium("sodium-dotted",
                "{\"performance.use_fog_occlusion\": true, \"quality.enable_fog_occlusion\": true}");
        Game.launch(dir, "");

        JsonObject options = options(dir);
        assertFalse(options.get("performance.use_fog_occlusion").getAsBoolean());
        assertFalse(options.get("quality.enable_fog_occlusion").getAsBoolean());
        assertFalse(options.getAsJsonObject("performance").get("use_fog_occlusion").getAsBoolean());
    }

    @Test
    void nothingIsDoneOnceRecorded() throws Exception {
        Path dir = withSodium("sodium-recorded", "{\"performance\": {\"use_fog_occlusion\": true}}");
        // A stars.json that already records the switch-off makes startup leave the option at true.
        Files.writeString(Files.createDirectories(dir.resolve("config/realisticstars")).resolve("stars.json"),
                "{\"sodiumFogOcclusionAutoDisabled\": true}");
        Game.launch(dir, "");

        assertTrue(options(dir).getAsJsonObject("performance").get("use_fog_occlusion").getAsBoolean());
    }

    @Test
    void nothingIsDoneWithoutSodium() throws Exception {
        // This test writes into this JVM's own config dir, so it deletes the file at the end.
        Path options = FabricLoader.getInstance().getConfigDir().resolve("sodium-options.json");
        Files.createDirectories(options.getParent());
        Files.writeString(options, "{\"performance\": {\"use_fog_occlusion\": true}}");
        StarsConfig config = new StarsConfig();

        SodiumCompat.tryApplyOnce(config);

        // Comparing the exact text shows the file was not rewritten at all, not even with the same
        // values.
        assertEquals("{\"performance\": {\"use_fog_occlusion\": true}}", Files.readString(options));
        assertFalse(config.sodiumFogOcclusionAutoDisabled);
        Files.delete(options);
    }

    /** A game dir with Sodium in mods/ and its options file. */
    private static Path withSodium(String name, String options) throws Exception {
        // gameDir writes the options file; the jar below holds only a fabric.mod.json with the id
        // sodium, so the launched game finds a mod with that id in mods/.
        Path dir = Game.gameDir(name, OPTIONS, options);
        Files.createDirectories(dir.resolve("mods"));
        try (OutputStream file = Files.newOutputStream(dir.resolve("mods/sodium.jar"));
             ZipOutputStream jar = new ZipOutputStream(file)) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"schemaVersion\": 1, \"id\": \"sodium\", \"version\": \"0.6.0\"}".getBytes(StandardCharsets.UTF_8));
        }
        return dir;
    }

    private static JsonObject options(Path dir) {
        return JsonParser.parseString(Game.read(dir.resolve(OPTIONS))).getAsJsonObject();
    }
}
