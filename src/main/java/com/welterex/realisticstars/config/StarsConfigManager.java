/*
 * Reads and writes the mod's JSON config under the Fabric config directory, and loadOrCreate
 * returns a sanitized StarsConfig on every path. A missing file is created with defaults, an empty
 * file yields defaults, and an unreadable file is copied to a backup before defaults are returned.
 */
package com.welterex.realisticstars.config;

import com.welterex.realisticstars.RealisticStarsClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StarsConfigManager {
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path CONFIG_PATH = FabricLoader.getInstance()
			.getConfigDir()
			.resolve("realisticstars")
			.resolve("stars.json");
	private static final Path BACKUP_PATH = CONFIG_PATH.resolveSibling("stars.json.bak");
	private static final Logger LOGGER = LoggerFactory.getLogger(RealisticStarsClient.MOD_ID);

	private StarsConfigManager() {
	}

	public static StarsConfig loadOrCreate() {
		try {
			Files.createDirectories(CONFIG_PATH.getParent());
			if (!Files.exists(CONFIG_PATH)) {
				// created is sanitized inside save before it is returned.
				StarsConfig created = createDefault();
				save(created);
				return created;
			}
			try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
				// Gson builds the object through its no-arg constructor, so keys missing from the
				// file keep their field defaults; an empty file gives null.
				StarsConfig loaded = GSON.fromJson(reader, StarsConfig.class);
				if (loaded == null) {
					loaded = createDefault();
				}
				loaded.sanitize();
				return loaded;
			}
		} catch (Exception e) {
			// Keep the unreadable file, since the defaults are saved over it.
			try {
				// Replaces any earlier backup, so only the latest unreadable file is kept.
				Files.copy(CONFIG_PATH, BACKUP_PATH, StandardCopyOption.REPLACE_EXISTING);
				LOGGER.warn("Could not read {} ({}); using defaults, the file is kept as {}", CONFIG_PATH, e, BACKUP_PATH);
			} catch (Exception notCopied) {
				LOGGER.warn("Could not read {} ({}); using defaults", CONFIG_PATH, e);
			}
			StarsConfig fallback = createDefault();
			fallback.sanitize();
			return fallback;
		}
	}

	public static void save(StarsConfig config) {
		try {
			// sanitize edits the caller's config in place before writing, and any I/O error is
			// dropped without a log.
			config.sanitize();
			Files.createDirectories(CONFIG_PATH.getParent());
			try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
				GSON.toJson(config, writer);
			}
		} catch (Exception ignored) {
		}
	}

	private static StarsConfig createDefault() {
		StarsConfig config = new StarsConfig();
		config.stars.enabled = true;
		return config;
	}
}
