package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.mitemodupdater.MiteModUpdaterMod;
import com.mimelia.mitemodupdater.gui.GuiUpdateAvailable;

import fi.dy.masa.malilib.config.ConfigManager;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.GuiMainMenu;
import net.minecraft.GuiScreen;
import net.minecraft.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstallFlowTest {

    @Test
    void theUpdateScreenInstallsAndTheApplierSwapsTheJars(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            byte[] oldJar = GameFixture.jar("{\"id\":\"foo\",\"version\":\"1.0.0\"}", "old");
            byte[] newJar = GameFixture.jar("{\"id\":\"foo\",\"version\":\"1.1.0\"}", "new");
            byte[] otherJar = GameFixture.jar("{\"id\":\"bar\",\"version\":\"2.0.0\"}", "bar");
            Files.write(dir.resolve("mods/foo-1.0.0.jar"), oldJar);
            Files.write(dir.resolve("mods/bar-2.0.0.jar"), otherJar);
            game.files.put("/foo-1.1.0.jar", newJar);
            game.files.put("/index.json", ("[{\"modId\":\"foo\",\"version\":\"1.1.0\",\"downloadUrl\":\"" + game.url("/gone.jar")
                    + "\",\"fallbackDownloadUrl\":\"" + game.url("/foo-1.1.0.jar") + "\",\"sha256\":\""
                    + GameFixture.sha256(newJar) + "\",\"size\":" + newJar.length + "}]").getBytes());
            game.saveConfig("{\"mite-mod-updater.updateUrl\":\"" + game.url("/index.json") + "\",\"mite-mod-updater.openUpdateScreen\":\"U\"}");

            Minecraft mc = new Minecraft();
            new MiteModUpdaterMod().onInitialize();
            mc.displayGuiScreen(null);
            GameFixture.waitUntil(() -> {
                mc.runTick();
                return mc.currentScreen instanceof GuiUpdateAvailable;
            });
            GuiScreen screen = mc.currentScreen;
            assertTrue(screen.render().contains("foo: 1.0.0 -> 1.1.0"));

            ConfigManager.getInstance().onKeyPressed("U");
            assertSame(screen, mc.currentScreen);
            screen.clickButton("Close");
            ConfigManager.getInstance().onKeyPressed("U");
            assertInstanceOf(GuiUpdateAvailable.class, mc.currentScreen);

            GuiScreen installScreen = mc.currentScreen;
            installScreen.clickButton("Install");
            GameFixture.waitUntil(() -> installScreen.render().contains("1 update(s) ready: they are installed when the game exits."));
            Path plan = dir.resolve("mite-mod-updater-updates/pending-install.tsv");
            assertTrue(Files.exists(plan));
            mc.displayGuiScreen(null);
            ConfigManager.getInstance().onKeyPressed("U");
            assertInstanceOf(GuiMainMenu.class, mc.currentScreen);

            // The started applier waits for this JVM to end; this runs its work now.
            UpdateApplier.main(new String[] {plan.toString(), "-1"});
            assertFalse(Files.exists(dir.resolve("mods/foo-1.0.0.jar")));
            assertArrayEquals(newJar, Files.readAllBytes(dir.resolve("mods/foo-1.1.0.jar")));
            assertArrayEquals(otherJar, Files.readAllBytes(dir.resolve("mods/bar-2.0.0.jar")));
            assertFalse(Files.exists(plan));
        }
    }
}
