package com.welterex.realisticstars.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class StarsConfigManagerTest {
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("realisticstars/stars.json");

    @Test
    void createsDefaultsReadsBackWhatWasSavedAndFallsBackOnAnUnreadableFile() throws Exception {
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

        Files.writeString(FILE, "{ \"stars\": [ not json");
        assertEquals(100.0F, StarsConfigManager.loadOrCreate().stars.amount);
    }
}
