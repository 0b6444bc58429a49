package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.mitemodupdater.MiteModUpdaterMod;
import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Minecraft;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatDeliveryTest {

    @Test
    void chatWaitsForAPlayerAndDeliversOnce(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            Files.write(dir.resolve("mods/foo-1.0.jar"), GameFixture.jar("{\"id\":\"foo\",\"name\":\"Foo\",\"version\":\"1.0\"}", ""));
            Files.write(dir.resolve("mods/bar-1.0.jar"), GameFixture.jar("{\"id\":\"bar\",\"name\":\"Bar\",\"version\":\"1.0\"}", ""));
            game.files.put("/index.json", ("[{\"modId\":\"foo\",\"version\":\"2.0\",\"mandatory\":true,\"releaseUrl\":\"https://r\",\"downloadUrl\":\"https://d\"},"
                    + "{\"modId\":\"bar\",\"version\":\"1.1\",\"downloadUrl\":\"https://b\"}]").getBytes());
            game.saveConfig("{\"mite-mod-updater.updateUrl\":\"" + game.url("/index.json")
                    + "\",\"mite-mod-updater.notificationMode\":\"OFF\",\"mite-mod-updater.debugLogging\":true}");
            ByteArrayOutputStream out = GameFixture.captureOut();

            Minecraft mc = new Minecraft();
            new MiteModUpdaterMod().onInitialize();
            mc.displayGuiScreen(null);
            assertTrue(out.toString().contains("Config loaded: enabled=true, notificationMode=OFF"));
            GameFixture.waitUntil(() -> out.toString().contains("finished with 2 update(s)"));

            mc.joinWorld();
            mc.runTick();
            MiteModUpdaterConfig.notificationMode.setValueFromString("CHAT");
            mc.thePlayer = null;
            mc.runTick();
            assertEquals(0, out.toString().split("\\[CHAT", -1).length - 1);

            mc.joinWorld();
            mc.runTick();
            mc.runTick();
            String chat = out.toString().replaceAll("(?m)^(?!\\[CHAT).*\\R", "");
            assertEquals("[CHAT YELLOW] [MITE Mod Updater] Update for Bar: 1.0 -> 1.1\n"
                    + "[CHAT LIGHT_GRAY] Get it at https://b\n"
                    + "[CHAT RED] [MITE Mod Updater] Update for Foo: 1.0 -> 2.0\n"
                    + "[CHAT LIGHT_GRAY] Get it at https://r\n", chat.replace("\r", ""));
        }
    }
}
