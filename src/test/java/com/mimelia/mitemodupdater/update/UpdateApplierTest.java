package com.mimelia.mitemodupdater.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateApplierTest {

    @Test
    void aPlanWithAnotherHeaderChangesNothing(@TempDir Path dir) throws Exception {
        Path plan = Files.writeString(dir.resolve("plan.tsv"), "VCINSTALL1\n");
        UpdateApplier.main(new String[] {plan.toString(), "-1"});
        assertTrue(Files.exists(plan));
    }

    @Test
    void anEntryThatFailsItsHashIsSkippedAndItsOldJarStays(@TempDir Path dir) throws Exception {
        Path oldJar = Files.writeString(dir.resolve("foo-1.0.jar"), "old");
        Path download = Files.writeString(dir.resolve("foo-1.1.jar.download"), "tampered");
        Path plan = Files.writeString(dir.resolve("plan.tsv"), "VCINSTALL2\n" + encode("-1") + "\n"
                + String.join("\t", encode("foo"), encode(GameFixture.sha256("new".getBytes(StandardCharsets.UTF_8))),
                encode(oldJar.toString()), encode(dir.resolve("foo-1.1.jar").toString()), encode(download.toString())) + "\n");

        UpdateApplier.main(new String[] {plan.toString(), "-1"});

        assertEquals("old", Files.readString(oldJar));
        assertFalse(Files.exists(dir.resolve("foo-1.1.jar")));
        assertFalse(Files.exists(plan));
    }

    private static String encode(String value) {
        return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }
}
