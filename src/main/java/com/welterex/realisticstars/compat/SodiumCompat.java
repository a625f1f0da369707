/*
 * Switches off Sodium's fog occlusion options in its JSON options file, at most once per config.
 * It reads the file, clears any enabled occlusion keys and writes the file back only if something
 * changed. The config's sodiumFogOcclusionAutoDisabled flag records a completed write, and the
 * caller must save the config for that flag to persist. Any exception ends the attempt without a
 * log, leaving the flag unset.
 */
package com.welterex.realisticstars.compat;

import com.welterex.realisticstars.config.StarsConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class SodiumCompat {
	private SodiumCompat() {
	}

	public static void tryApplyOnce(StarsConfig config) {
		if (config == null || config.sodiumFogOcclusionAutoDisabled) {
			return;
		}
		if (!FabricLoader.getInstance().isModLoaded("sodium")) {
			return;
		}
		Path sodiumOptionsPath = FabricLoader.getInstance().getConfigDir().resolve("sodium-options.json");
		if (!Files.isRegularFile(sodiumOptionsPath)) {
			return;
		}
		try {
			JsonObject root;
			// The reader is closed before any write, because the same path is reopened for writing
			// below.
			try (Reader reader = Files.newBufferedReader(sodiumOptionsPath, StandardCharsets.UTF_8)) {
				JsonElement rootElement = JsonParser.parseReader(reader);
				// A root that is not a JSON object ends the attempt with nothing written and the
				// flag left unset.
				if (rootElement == null || !rootElement.isJsonObject()) {
					return;
				}
				root = rootElement.getAsJsonObject();
			}

			boolean changed = false;
			JsonObject performance = root.has("performance") && root.get("performance").isJsonObject()
					? root.getAsJsonObject("performance")
					: null;
			JsonObject quality = root.has("quality") && root.get("quality").isJsonObject()
					? root.getAsJsonObject("quality")
					: null;
			if (performance != null && performance.has("use_fog_occlusion")
					&& performance.get("use_fog_occlusion").getAsBoolean()) {
				performance.addProperty("use_fog_occlusion", false);
				changed = true;
			}
			if (quality != null && quality.has("enable_fog_occlusion")
					&& quality.get("enable_fog_occlusion").getAsBoolean()) {
				quality.addProperty("enable_fog_occlusion", false);
				changed = true;
			}

			// Also handle the options stored as dotted top-level keys.
			for (String key : new String[] {
					"performance.use_fog_occlusion",
					"quality.enable_fog_occlusion"
			}) {
				if (root.has(key) && root.get(key).getAsBoolean()) {
					root.addProperty(key, false);
					changed = true;
				}
			}

			// Ensures performance.use_fog_occlusion exists as false, so a file that lacks it is
			// counted as changed and rewritten; for example, {"quality":{}} gains
			// {"performance":{"use_fog_occlusion":false}}.
			if (!root.has("performance") || !root.getAsJsonObject("performance").has("use_fog_occlusion")) {
				if (!root.has("performance")) {
					root.add("performance", new JsonObject());
				}
				root.getAsJsonObject("performance").addProperty("use_fog_occlusion", false);
				changed = true;
			}

			if (changed) {
				try (Writer writer = Files.newBufferedWriter(sodiumOptionsPath, StandardCharsets.UTF_8)) {
					// root.toString() writes compact JSON, so the file's original formatting is
					// not kept.
					writer.write(root.toString());
				}
				// The flag is set only after a write; when nothing changed it stays unset and the
				// check runs again on the next launch.
				config.sodiumFogOcclusionAutoDisabled = true;
			}
		} catch (Exception ignored) {
			// Failures are ignored; Sodium's options stay as they are.
		}
	}
}
