/*
 * Client entry point that loads the stars config, may switch off Sodium fog occlusion once,
 * registers a menu key and runs a handler at the end of each client tick. The handler calls
 * openHub each time method_1436 reports true and then advances a queued star-buffer rebuild, which
 * is throttled while the Big Star preview is on. The config, preview flag and rebuild queue are
 * static fields shared by every caller, and every buffer invalidation goes through
 * SkyRenderingHooks.
 */
package com.welterex.realisticstars;

import com.welterex.realisticstars.compat.SodiumCompat;
import com.welterex.realisticstars.config.BigStarSettings;
import com.welterex.realisticstars.config.StarsConfig;
import com.welterex.realisticstars.config.StarsConfigManager;
import com.welterex.realisticstars.screen.StarsHubScreen;
import com.google.gson.Gson;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RealisticStarsClient implements ClientModInitializer {
	public static final String MOD_ID = "realisticstars";
	public static final class_304.class_11900 KEY_CATEGORY =
			class_304.class_11900.method_74698(class_2960.method_60655(MOD_ID, "main"));
	private static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	private static final Gson GSON = new Gson();

	private static StarsConfig config;
	private static class_304 openMenuKey;
	private static boolean bigStarPreviewActive;
	/**
	 * The flag marks a pending rebuild and the cooldown counts ticks to wait before it runs; the
	 * cooldown only counts down on ticks where a rebuild is queued.
	 */
	private static boolean starGeometryRebuildQueued;
	private static int starGeometryRebuildCooldown;

	@Override
	public void onInitializeClient() {
		config = StarsConfigManager.loadOrCreate();
		SodiumCompat.tryApplyOnce(config);
		// Saved right after the Sodium step so that a sodiumFogOcclusionAutoDisabled flag it set
		// is persisted and not applied again on the next launch.
		StarsConfigManager.save(config);

		openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.realisticstars.open",
				class_3675.class_307.field_1668,
				GLFW.GLFW_KEY_B,
				KEY_CATEGORY));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			while (openMenuKey.method_1436()) {
				openHub(client);
			}
			tickStarGeometryRebuild();
		});

		LOGGER.info("Beautiful Stars 1.0 loaded (rebind menu key in Settings > Controls > Beautiful Stars)");
	}

	private static void tickStarGeometryRebuild() {
		if (!starGeometryRebuildQueued) {
			return;
		}
		// Example with the preview on: a rebuild at tick 0 sets the cooldown to 3, and a request
		// queued next waits through ticks 1 to 3 while the cooldown falls to 0, then runs on tick
		// 4.
		if (starGeometryRebuildCooldown > 0) {
			starGeometryRebuildCooldown--;
			return;
		}
		starGeometryRebuildQueued = false;
		SkyRenderingHooks.invalidateStarBuffer();
		if (bigStarPreviewActive) {
			// Throttle rebuilds while the preview is active: skip the next 3 ticks.
			starGeometryRebuildCooldown = 3;
		}
	}

	/**
	 * The hub opens with a null parent, and only when field_1755 is null.
	 */
	private static void openHub(class_310 client) {
		if (client.field_1755 == null) {
			client.method_1507(new StarsHubScreen(null));
		}
	}

	public static boolean isBigStarPreviewActive() {
		return bigStarPreviewActive;
	}

	/** Toggles the live Big Star render preview. */
	public static void setBigStarPreviewActive(boolean active) {
		bigStarPreviewActive = active;
		if (!active) {
			// Clearing the cooldown lets the next queued rebuild run on the following tick instead
			// of waiting out the throttle.
			starGeometryRebuildCooldown = 0;
		}
	}

	/**
	 * Effective Big Star settings for rendering. While previewing, the module is forced to
	 * enabled on a copy, so the config keeps its own value.
	 */
	public static BigStarSettings getBigStarForRender() {
		StarsConfig cfg = getConfig();
		if (cfg == null || cfg.bigStar == null) {
			return null;
		}
		// sanitize runs on every call and edits the stored settings in place, so render code gets
		// clamped values.
		cfg.bigStar.sanitize();
		if (bigStarPreviewActive && !cfg.bigStar.enabled) {
			// The Gson round trip serializes every field, so the copy carries the current
			// brightness, size and direction.
			BigStarSettings forced = GSON.fromJson(GSON.toJson(cfg.bigStar), BigStarSettings.class);
			forced.enabled = true;
			return forced;
		}
		return cfg.bigStar;
	}

	/** Drops any queued rebuild and invalidates the star buffer immediately. */
	public static void invalidateStarGeometry() {
		starGeometryRebuildQueued = false;
		starGeometryRebuildCooldown = 0;
		SkyRenderingHooks.invalidateStarBuffer();
	}

	/** Queues a star-buffer rebuild for a later client tick. */
	public static void requestStarGeometryRebuild() {
		starGeometryRebuildQueued = true;
	}

	/** Invalidates the star buffer immediately, clearing any queued rebuild. */
	public static void requestStarGeometryRebuildNow() {
		starGeometryRebuildQueued = false;
		starGeometryRebuildCooldown = 0;
		SkyRenderingHooks.invalidateStarBuffer();
	}

	public static StarsConfig getConfig() {
		// Loads lazily, so callers that run before onInitializeClient still get a config.
		if (config == null) {
			config = StarsConfigManager.loadOrCreate();
		}
		return config;
	}

	public static void saveConfig() {
		// Does nothing if no config was ever loaded.
		if (config != null) {
			StarsConfigManager.save(config);
		}
	}
}
