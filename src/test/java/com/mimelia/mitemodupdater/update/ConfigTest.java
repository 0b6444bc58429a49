package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.mitemodupdater.MiteModUpdaterLogger;
import com.mimelia.mitemodupdater.MiteModUpdaterMod;
import com.mimelia.mitemodupdater.compat.ModMenuImpl;
import com.mimelia.mitemodupdater.config.EnumNotificationMode;
import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.xiaoyu233.fml.FishModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @Test
    void theServerLoadsTheSavedConfigAndStartsNoCheck(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            game.saveConfig("{\"mite-mod-updater.notificationMode\":\"CHAT\",\"mite-mod-updater.debugLogging\":true}");
            ByteArrayOutputStream out = GameFixture.captureOut();
            FishModLoader.setEnvironmentType(EnvType.SERVER);
            new MiteModUpdaterMod().onInitialize();
            assertEquals(EnumNotificationMode.CHAT, MiteModUpdaterConfig.notificationMode.getEnumValue());
            assertTrue(out.toString().contains("Non-client environment detected"));
            assertFalse(out.toString().contains("Starting background update check"));
        }
    }

    @Test
    void debugLoggingTurnsInfoLinesOnAndOffAtOnce() {
        ByteArrayOutputStream out = GameFixture.captureOut();
        MiteModUpdaterConfig.debugLogging.setValueFromString("true");
        MiteModUpdaterLogger.info("first");
        MiteModUpdaterConfig.debugLogging.setValueFromString("false");
        MiteModUpdaterLogger.warn("second");
        assertTrue(out.toString().contains("first"));
        assertFalse(out.toString().contains("second"));
    }

    @Test
    void modMenuOpensTheConfigScreenWithItsFourTabs() {
        List<String> screen = new ModMenuImpl().getModConfigScreenFactory().create(null).render();
        for (String line : List.of("[general]", "[notification]", "[debug]", "[hotkey]")) {
            assertTrue(screen.contains(line), line);
        }
        assertTrue(screen.stream().anyMatch(line -> line.startsWith("mite-mod-updater.openUpdateScreen = ")));
    }
}
