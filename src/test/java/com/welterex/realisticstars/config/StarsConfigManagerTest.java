/*
 * Tests loading and saving stars.json through StarsConfigManager in this JVM's config dir. It
 * covers creating the file with defaults when it is missing, reading back a saved config, falling
 * back to defaults on broken JSON, clamping and wrapping values that are out of range, and keeping
 * the big star's direction vector consistent with its yaw and pitch. The load helper overwrites
 * the same file on each call.
 */
package com.welterex.realisticstars.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class StarsConfigManagerTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("realisticstars/stars.json");

    @Test
    void createsDefaultsReadsBackWhatWasSavedAndFallsBackOnAnUnreadableFile() throws Exception {
        // Deleting the file first forces loadOrCreate down the path that creates it with defaults,
        // amount 100.
        Files.deleteIfExists(FILE);
        StarsConfig created = StarsConfigManager.loadOrCreate();
        assertTrue(Files.isRegularFile(FILE));
        assertEquals(100.0F, created.stars.amount);

        created.stars.amount = 640.0F;
        created.bigStar.size = 22.0F;
        StarsConfigManager.save(created);
        StarsConfig read = StarsConfigManager.loadOrCreate();
        assertEquals(640.0F, read.stars.amount);
        assertEquals(22.0F, read.bigStar.size);

        // Unparseable text gives the defaults, and the original text is kept unchanged in
        // stars.json.bak beside the file.
        assertEquals(100.0F, load("{ \"stars\": [ not json").stars.amount);
        assertEquals("{ \"stars\": [ not json", Files.readString(FILE.resolveSibling("stars.json.bak")));
    }

    @Test
    void valuesAreClampedOnLoadAndSpinIsWrapped() throws Exception {
        StarsConfig config = load("{\"stars\": {\"amount\": 2000, \"brightness\": -1, \"twinkle\": 5, \"size\": 0.1,"
                + " \"staticRatio\": 1.5, \"bigStarFreezeDegrees\": 1},"
                + " \"bigStar\": {\"brightness\": 9, \"twinkle\": -2, \"size\": 50, \"spin\": 540}}");

        // Each value is clamped into its range: amount 2000 down to 1500, size 0.1 up to 0.5,
        // staticRatio 1.5 down to 1, freeze degrees 1 up to 2 and big star size 50 down to 40.
        // Spin wraps as 540 - 720 = -180.
        assertEquals(1500.0F, config.stars.amount);
        assertEquals(0.0F, config.stars.brightness);
        assertEquals(1.0F, config.stars.twinkle);
        assertEquals(0.5F, config.stars.size);
        assertEquals(1.0F, config.stars.staticRatio);
        assertEquals(2.0F, config.stars.bigStarFreezeDegrees);
        assertEquals(3.0F, config.bigStar.brightness);
        assertEquals(0.0F, config.bigStar.twinkle);
        assertEquals(40.0F, config.bigStar.size);
        assertEquals(-180.0F, config.bigStar.spin);
    }

    @Test
    void theBigStarsDirectionIsKeptInStepWithItsLegacyYawAndPitch() throws Exception {
        // A zero direction vector is rebuilt from yaw 90 and pitch 30, which gives (-0.866, -0.5,
        // 0), that is -cos 30 and -sin 30 with no z part.
        BigStarSettings fromAngles = load("{\"bigStar\": {\"dirX\": 0, \"dirY\": 0, \"dirZ\": 0, \"yaw\": 90, \"pitch\": 30}}").bigStar;
        assertEquals(-0.866F, fromAngles.dirX, 1.0E-3F);
        assertEquals(-0.5F, fromAngles.dirY, 1.0E-3F);
        assertEquals(0.0F, fromAngles.dirZ, 1.0E-3F);

        // A nonzero direction takes precedence over the angles: (0, 2, 0) is normalised to (0, 1,
        // 0), and the pitch becomes -89 rather than the given 10.
        BigStarSettings fromDirection = load("{\"bigStar\": {\"dirX\": 0, \"dirY\": 2, \"dirZ\": 0, \"yaw\": 10, \"pitch\": 10}}").bigStar;
        assertEquals(1.0F, fromDirection.dirY, 1.0E-6F);
        assertEquals(-89.0F, fromDirection.pitch);

        // setFromDirection also normalises its input and rewrites the angles: (2, 0, 0) gives dirX
        // 1, yaw -90 and pitch 0.
        fromDirection.setFromDirection(new Vector3f(2.0F, 0.0F, 0.0F));
        assertEquals(1.0F, fromDirection.dirX, 1.0E-6F);
        assertEquals(-90.0F, fromDirection.yaw, 1.0E-3F);
        assertEquals(0.0F, fromDirection.pitch, 1.0E-3F);
    }

    private static StarsConfig load(String json) throws Exception {
        Files.createDirectories(FILE.getParent());
        Files.writeString(FILE, json);
        return StarsConfigManager.loadOrCreate();
    }
}
