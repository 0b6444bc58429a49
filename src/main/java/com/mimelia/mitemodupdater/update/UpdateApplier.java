package com.mimelia.mitemodupdater.update;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

/**
 * Runs in its own JVM, started by UpdateInstaller with the mod's own code alone on its class path,
 * so it uses nothing but the JDK. Once the game has exited, it puts each verified download in place
 * of its mod's jar.
 */
public final class UpdateApplier {

    private UpdateApplier() {
    }

    /**
     * Arguments: the plan file, then the game's process id (-1 when it was unknown).
     */
    public static void main(String[] args) throws Exception {
        Path planFile = Path.of(args[0]);
        long processId = Long.parseLong(args[1]);
        // The jars may be locked while the game runs.
        if (processId > 0) {
            ProcessHandle.of(processId).ifPresent(process -> process.onExit().join());
        }

        List<String> lines = Files.readAllLines(planFile, StandardCharsets.UTF_8);
        if (lines.isEmpty() || !lines.get(0).equals("VCINSTALL2")) {
            System.out.println("Unknown plan format, nothing changed: " + planFile);
            return;
        }

        // Line 2 holds the game's process id; each line after it is one update.
        for (String line : lines.subList(Math.min(2, lines.size()), lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] fields = line.split("\t");
            String modId = decode(fields[0]);
            String sha256 = decode(fields[1]).toLowerCase(Locale.ROOT);
            Path installedFile = Path.of(decode(fields[2]));
            Path targetFile = Path.of(decode(fields[3]));
            Path downloadedFile = Path.of(decode(fields[4]));

            if (!Files.isRegularFile(downloadedFile) || !UpdateInstaller.sha256(downloadedFile).equals(sha256)) {
                System.out.println("Skipped " + modId + ": " + downloadedFile + " is missing or fails its SHA-256 check");
                continue;
            }
            Files.move(downloadedFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
            if (!targetFile.equals(installedFile)) {
                Files.deleteIfExists(installedFile);
            }
            System.out.println("Installed " + modId + ": " + installedFile + " -> " + targetFile);
        }
        Files.delete(planFile);
    }

    private static String decode(String value) {
        return new String(Base64.getUrlDecoder().decode(value), StandardCharsets.UTF_8);
    }
}
