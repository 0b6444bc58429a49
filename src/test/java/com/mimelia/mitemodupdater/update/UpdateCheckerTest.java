package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckerTest {

    @Test
    void findsTheNewestNewerReleaseOfEachInstalledMod(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            Files.write(dir.resolve("mods/foo-1.0.0.jar"), GameFixture.jar("{\"id\":\"foo\",\"name\":\"Foo\",\"version\":\"1.0.0\"}", ""));
            Files.write(dir.resolve("mods/bar-2.0.0.jar"), GameFixture.jar("{\"id\":\"bar\",\"name\":\"Bar\",\"version\":\"2.0.0\"}", ""));
            Files.write(dir.resolve("mods/baz-1.0.jar"), GameFixture.jar("{\"id\":\"baz\",\"version\":\"1.0\"}", ""));
            Files.write(dir.resolve("mods/library.jar"), GameFixture.jar(null, ""));
            game.files.put("/index.json", ("[{\"modId\":\"foo\",\"version\":\"1.0.5\"},"
                    + "{\"modId\":\"foo\",\"version\":\"1.1.0\",\"mandatory\":true,\"downloadUrl\":\"d\",\"fallbackDownloadUrl\":\"f\","
                    + "\"releaseUrl\":\"r\",\"sha256\":\"ab\",\"size\":12,\"fileName\":\"foo.jar\"},"
                    + "{\"modId\":\"foo\",\"version\":\"1.2.0-beta.1\"},"
                    + "{\"modId\":\"bar\",\"version\":\"2.0.0\"},"
                    + "{\"modId\":\"baz\",\"version\":\"1.1-rc.1\"},"
                    + "{\"modId\":\"other\",\"version\":\"9\"}]").getBytes(StandardCharsets.UTF_8));
            MiteModUpdaterConfig.updateUrl.setValueFromString(" " + game.url("/index.json") + " ");

            MiteModUpdaterConfig.includePrerelease.setValueFromString("false");
            assertEquals(List.of(new UpdateInfo("foo", "Foo", "1.0.0", "1.1.0", "d", "f", "r", true, "ab", 12L,
                    dir.resolve("mods/foo-1.0.0.jar").toString(), "foo.jar")), UpdateChecker.check());

            MiteModUpdaterConfig.includePrerelease.setValueFromString("true");
            List<UpdateInfo> updates = UpdateChecker.check();
            assertEquals(new UpdateInfo("baz", "baz", "1.0", "1.1-rc.1", "", "", "", false, "", 0L,
                    dir.resolve("mods/baz-1.0.jar").toString(), ""), updates.get(0));
            assertEquals("1.2.0-beta.1", updates.get(1).latestVersion());
            assertEquals(2, updates.size());
        }
    }

    @Test
    void aFailedOrUnreadableReplyThrowsAndAnEmptyUrlSendsNothing(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            MiteModUpdaterConfig.updateUrl.setValueFromString(game.url("/missing.json"));
            assertThrows(IOException.class, UpdateChecker::check);

            game.files.put("/object.json", "{}".getBytes(StandardCharsets.UTF_8));
            MiteModUpdaterConfig.updateUrl.setValueFromString(game.url("/object.json"));
            assertThrows(IllegalStateException.class, UpdateChecker::check);

            MiteModUpdaterConfig.updateUrl.setValueFromString("  ");
            assertEquals(List.of(), UpdateChecker.check());
        }
    }

    @Test
    void versionsCompareNumericallyWithPrereleasesBelowTheirRelease() {
        assertTrue(UpdateChecker.compareVersions("1.10.0", "1.9.0") > 0);
        assertEquals(0, UpdateChecker.compareVersions("v1.2", "1.2.0+build.7"));
        assertTrue(UpdateChecker.compareVersions("1.3.0-beta.1", "1.3.0") < 0);
        assertTrue(UpdateChecker.compareVersions("1.3.0-beta.1", "1.2.9") > 0);
        assertTrue(UpdateChecker.compareVersions("1.3.0-beta.10", "1.3.0-beta.9") > 0);
    }
}
