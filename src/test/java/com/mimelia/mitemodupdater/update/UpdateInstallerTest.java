package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateInstallerTest {

    @Test
    void aFailedDownloadOrHashFailsWithItsReasonAndWritesNoPlan(@TempDir Path dir) throws Exception {
        try (GameFixture game = new GameFixture(dir)) {
            Path jar = Files.writeString(dir.resolve("mods/foo-1.0.jar"), "old");
            game.files.put("/foo.jar", "new".getBytes());

            assertEquals(InstallResult.failure("mite-mod-updater.install.failed", "Download failed with HTTP 404"),
                    install(update(jar, game.url("/gone.jar"), game.url("/gone-too.jar"), "00")));
            assertEquals(InstallResult.failure("mite-mod-updater.install.failed", "SHA-256 mismatch for foo"),
                    install(update(jar, game.url("/foo.jar"), "", "00")));
            assertFalse(Files.exists(dir.resolve("mite-mod-updater-updates/pending-install.tsv")));
        }
    }

    @Test
    void updatesWithoutHashOrUrlAreNotInstallable(@TempDir Path dir) throws Exception {
        Path jar = Files.writeString(dir.resolve("foo-1.0.jar"), "old");
        assertEquals(InstallResult.failure("mite-mod-updater.install.noInstallable", ""),
                install(update(jar, "http://127.0.0.1:1/foo.jar", "", ""), update(jar, "", "", "00")));
    }

    private static UpdateInfo update(Path jar, String downloadUrl, String fallbackUrl, String sha256) {
        return new UpdateInfo("foo", "Foo", "1.0", "1.1", downloadUrl, fallbackUrl, "", false, sha256, 0L, jar.toString(), "");
    }

    private static InstallResult install(UpdateInfo... updates) throws Exception {
        // The installing flag is cleared only after the previous callback has returned.
        GameFixture.waitUntil(() -> !UpdateInstaller.INSTANCE.isInstalling());
        CompletableFuture<InstallResult> result = new CompletableFuture<>();
        UpdateInstaller.INSTANCE.installAsync(List.of(updates), result::complete);
        return result.get(30, TimeUnit.SECONDS);
    }
}
