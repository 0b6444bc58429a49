/*
 * Prepares mod updates for installation off the game thread and hands the actual file swap to a
 * separate JVM. installAsync filters the requested updates and runs prepareInstall on a single
 * daemon thread. prepareInstall downloads each jar under the game directory's work folder and
 * checks its size and SHA-256. It then writes a plan file whose lines are URL-safe Base64 fields:
 * a header, the process id, then one tab-separated line per update. launchApplier then starts
 * UpdateApplier with the plan path and this process id. The volatile installing flag is set from
 * the call until the job ends, so a second request made meanwhile is refused.
 */
package com.mimelia.mitemodupdater.update;

import com.mimelia.mitemodupdater.MiteModUpdaterLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.CodeSource;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public enum UpdateInstaller {
    INSTANCE;

    private static final int CONNECT_TIMEOUT_MS = 10_000;
    private static final int READ_TIMEOUT_MS = 30_000;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MITE Mod Updater Installer");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Read by other threads through isInstalling; cleared in a finally block so a failed job does
     * not block later installs.
     */
    private volatile boolean installing;

    public boolean isInstalling() {
        return installing;
    }

    /**
     * The callback runs on the caller's thread for the two early failures, and on the installer
     * thread for the outcome of an accepted job.
     */
    public void installAsync(List<UpdateInfo> updates, Consumer<InstallResult> callback) {
        List<UpdateInfo> installable = new ArrayList<>();
        for (UpdateInfo update : updates) {
            if (update != null && update.canAutoInstall()) {
                installable.add(update);
            }
        }

        if (installable.isEmpty()) {
            callback.accept(InstallResult.failure("mite-mod-updater.install.noInstallable", ""));
            return;
        }
        if (installing) {
            callback.accept(InstallResult.failure("mite-mod-updater.install.busy", ""));
            return;
        }

        installing = true;
        executor.execute(() -> {
            try {
                InstallResult result = prepareInstall(installable);
                callback.accept(result);
            } catch (Exception error) {
                MiteModUpdaterLogger.error("Failed to prepare update installation", error);
                callback.accept(InstallResult.failure("mite-mod-updater.install.failed", describe(error)));
            } finally {
                installing = false;
            }
        });
    }

    /**
     * Each target jar is downloaded and verified before the next, and any failure throws before
     * the plan file is written or the applier started. On success, the result detail is the count
     * of updates, for example "2".
     */
    private static InstallResult prepareInstall(List<UpdateInfo> updates) throws Exception {
        Path workDir = getWorkDir();
        Path downloadsDir = workDir.resolve("downloads");
        Files.createDirectories(downloadsDir);
        Path downloadsRoot = downloadsDir.toAbsolutePath().normalize();

        StringBuilder plan = new StringBuilder();
        plan.append("VCINSTALL2").append('\n');
        plan.append(encode(Long.toString(getProcessId()))).append('\n');

        for (UpdateInfo update : updates) {
            // The installed jar must already exist, because its folder fixes where the new jar
            // goes and its name is the template for the new name.
            Path sourceFile = Path.of(update.installedFile()).toAbsolutePath().normalize();
            if (!Files.isRegularFile(sourceFile)) {
                throw new IOException("Installed jar not found: " + sourceFile);
            }

            String downloadFileName = selectDownloadFileName(update, sourceFile);
            String targetFileName = selectTargetFileName(update, sourceFile);
            Path targetFile = sourceFile.getParent().resolve(targetFileName).toAbsolutePath().normalize();
            Path downloadedFile = downloadsDir.resolve(update.modId()).resolve(update.latestVersion()).resolve(downloadFileName).toAbsolutePath().normalize();
            // Normalizing first means a ".." segment from modId, latestVersion or the file name
            // ends up outside downloadsRoot and is rejected here.
            if (!downloadedFile.startsWith(downloadsRoot) || downloadedFile.equals(downloadsRoot)) {
                throw new IOException("Download path escapes downloads directory for " + update.modId());
            }
            // Keeps the renamed jar in the same folder as the one it replaces; sanitizing removes
            // separators but not a name like "..", which this catches.
            if (targetFile.getParent() == null || !targetFile.getParent().equals(sourceFile.getParent())) {
                throw new IOException("Target path escapes mod directory for " + update.modId());
            }
            Files.createDirectories(downloadedFile.getParent());

            downloadWithFallback(update, downloadedFile);
            verifyDownloadedFile(update, downloadedFile);

            // Each field is Base64-encoded so tabs or newlines inside a path or id cannot break
            // the tab and line structure of the plan.
            plan.append(encode(update.modId())).append('\t')
                    .append(encode(update.sha256())).append('\t')
                    .append(encode(sourceFile.toString())).append('\t')
                    .append(encode(targetFile.toString())).append('\t')
                    .append(encode(downloadedFile.toString())).append('\n');
        }

        Path planFile = workDir.resolve("pending-install.tsv").toAbsolutePath().normalize();
        Files.writeString(planFile, plan.toString(), StandardCharsets.UTF_8);

        launchApplier(planFile);
        return InstallResult.success("mite-mod-updater.install.ready", Integer.toString(updates.size()));
    }

    private static Path getWorkDir() {
        return getGameDir().resolve("mite-mod-updater-updates");
    }

    /**
     * Uses the published file name when there is one; otherwise builds one, for example modId
     * "foo", latest "2.0" and source "foo-1.0.jar" give "foo-2.0.jar".
     */
    private static String selectDownloadFileName(UpdateInfo update, Path sourceFile) {
        if (!update.fileName().isEmpty()) {
            return sanitizeFileName(update.fileName());
        }

        String sourceName = sourceFile.getFileName().toString();
        String extension = sourceName.endsWith(".jar") ? ".jar" : "";
        return sanitizeFileName(update.modId() + "-" + update.latestVersion() + extension);
    }

    /**
     * Prefers the installed name with its version swapped in, so the jar keeps its naming style;
     * if no version token is found, it falls back to the download name.
     */
    private static String selectTargetFileName(UpdateInfo update, Path sourceFile) {
        String sourceName = sourceFile.getFileName().toString();
        String renamed = replaceVersionToken(sourceName, update.currentVersion(), update.latestVersion());
        if (!renamed.equals(sourceName)) {
            return sanitizeFileName(renamed);
        }

        return selectDownloadFileName(update, sourceFile);
    }

    /**
     * Only the first matching candidate is replaced, and full versions are tried before
     * build-metadata-stripped ones. For example, "mymod-1.2.0.jar" with current "1.2.0+b5" and
     * latest "1.3.0+b7" misses "1.2.0+b5" and its v forms, then matches "1.2.0", which counts as a
     * base version, so it becomes "mymod-1.3.0.jar".
     */
    private static String replaceVersionToken(String fileName, String currentVersion, String latestVersion) {
        List<String> candidates = new ArrayList<>();
        String currentBaseVersion = stripBuildMetadata(currentVersion);
        String latestBaseVersion = stripBuildMetadata(latestVersion);

        addVersionCandidates(candidates, currentVersion);
        addVersionCandidates(candidates, currentBaseVersion);

        for (String candidate : candidates) {
            if (candidate.isEmpty()) {
                continue;
            }

            int index = fileName.indexOf(candidate);
            if (index < 0) {
                continue;
            }

            String targetVersion = isBaseVersionCandidate(candidate, currentBaseVersion) ? latestBaseVersion : latestVersion;
            // A matched v or V prefix is kept with its original case in front of the new version.
            String replacement = candidate.startsWith("v") || candidate.startsWith("V")
                    ? candidate.substring(0, 1) + targetVersion
                    : targetVersion;
            return fileName.substring(0, index) + replacement + fileName.substring(index + candidate.length());
        }

        return fileName;
    }

    /**
     * Adds the version as given, then without a leading v or V, then with each prefix; duplicates
     * are skipped, so "v1.2" yields "v1.2", "1.2" and "V1.2".
     */
    private static void addVersionCandidates(List<String> candidates, String version) {
        if (version.isEmpty()) {
            return;
        }

        addUniqueCandidate(candidates, version);

        String stripped = stripVersionPrefix(version);
        if (!stripped.isEmpty()) {
            addUniqueCandidate(candidates, stripped);
            addUniqueCandidate(candidates, "v" + stripped);
            addUniqueCandidate(candidates, "V" + stripped);
        }
    }

    private static void addUniqueCandidate(List<String> candidates, String candidate) {
        if (!candidate.isEmpty() && !candidates.contains(candidate)) {
            candidates.add(candidate);
        }
    }

    /**
     * Tells whether the match came from the metadata-free form, so the replacement also drops
     * metadata; an empty base version never matches.
     */
    private static boolean isBaseVersionCandidate(String candidate, String currentBaseVersion) {
        return !currentBaseVersion.isEmpty()
                && stripVersionPrefix(candidate).equals(stripVersionPrefix(currentBaseVersion));
    }

    /**
     * Path separators and the characters Windows rejects in file names become underscores, so the
     * name stays one path element; an empty name becomes "update.jar".
     */
    private static String sanitizeFileName(String fileName) {
        String sanitized = fileName
                .replace('\\', '_')
                .replace('/', '_')
                .replace(':', '_')
                .replace('*', '_')
                .replace('?', '_')
                .replace('"', '_')
                .replace('<', '_')
                .replace('>', '_')
                .replace('|', '_');
        return sanitized.isEmpty() ? "update.jar" : sanitized;
    }

    /**
     * Opens a GET request with the updater's User-Agent and time-outs; a status outside 2xx, or a
     * failed request, disconnects and throws.
     * UpdateChecker fetches the update index through this too.
     */
    static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
        connection.setReadTimeout(READ_TIMEOUT_MS);
        connection.setRequestProperty("User-Agent", "mite-mod-updater");

        try {
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new IOException("Download failed with HTTP " + status);
            }
        } catch (IOException error) {
            connection.disconnect();
            throw error;
        }
        return connection;
    }

    /**
     * Streams into a ".part" sibling and moves it into place only after the whole body is read, so
     * the final name never holds a partial file.
     */
    private static void download(String url, Path destination) throws IOException {
        HttpURLConnection connection = openConnection(url);
        Path tempFile = destination.resolveSibling(destination.getFileName().toString() + ".part");
        try (InputStream input = connection.getInputStream();
             OutputStream output = Files.newOutputStream(tempFile)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                output.write(buffer, 0, read);
            }
        } finally {
            // Disconnects even when reading fails; the leftover ".part" file is removed by the
            // caller.
            connection.disconnect();
        }

        // REPLACE_EXISTING lets a repeated install of the same version overwrite an earlier
        // download.
        Files.move(tempFile, destination, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * The primary URL is tried first, then the fallback if it is non-empty and different. Files
     * from a failed attempt are deleted before the next one. If both URLs are empty, a "No
     * download URL available" error is thrown; otherwise the last download error is rethrown.
     */
    private static void downloadWithFallback(UpdateInfo update, Path destination) throws IOException {
        List<String> candidates = new ArrayList<>();
        if (!update.downloadUrl().isEmpty()) {
            candidates.add(update.downloadUrl());
        }
        if (!update.fallbackDownloadUrl().isEmpty() && !update.fallbackDownloadUrl().equals(update.downloadUrl())) {
            candidates.add(update.fallbackDownloadUrl());
        }

        IOException lastError = null;
        for (String candidate : candidates) {
            try {
                MiteModUpdaterLogger.info("Downloading update for " + update.modId() + " from " + candidate);
                download(candidate, destination);
                return;
            } catch (IOException error) {
                lastError = error;
                MiteModUpdaterLogger.warn("Download failed for " + update.modId() + " from " + candidate + ": " + error.getMessage());
                Files.deleteIfExists(destination);
                Files.deleteIfExists(destination.resolveSibling(destination.getFileName().toString() + ".part"));
            }
        }

        throw lastError == null ? new IOException("No download URL available") : lastError;
    }

    private static void verifyDownloadedFile(UpdateInfo update, Path downloadedFile) throws Exception {
        // A size of zero or less is taken as unknown and skips the size check; the hash check
        // always runs.
        if (update.size() > 0L) {
            long actualSize = Files.size(downloadedFile);
            if (actualSize != update.size()) {
                throw new IOException("Size mismatch for " + update.modId() + ": expected " + update.size() + ", got " + actualSize);
            }
        }

        // Lower-cased because sha256 produces lowercase hex.
        String expectedSha256 = update.sha256().toLowerCase(Locale.ROOT);
        String actualSha256 = sha256(downloadedFile);
        if (!expectedSha256.equals(actualSha256)) {
            throw new IOException("SHA-256 mismatch for " + update.modId());
        }
    }

    static String sha256(Path file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (InputStream input = Files.newInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                digest.update(buffer, 0, read);
            }
        }

        StringBuilder builder = new StringBuilder();
        for (byte value : digest.digest()) {
            // Each byte becomes two lowercase hex digits, so a SHA-256 digest gives 64 characters.
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }

    /**
     * Starts the applier with the running JRE's launcher, using javaw.exe on Windows so no console
     * window opens. The process is not waited on; the game keeps running and the applier gets this
     * process id along with the plan path.
     */
    private static void launchApplier(Path planFile) throws IOException {
        String javaExecutable = Path.of(
                System.getProperty("java.home"),
                "bin",
                isWindows() ? "javaw.exe" : "java"
        ).toString();
        // The jar or directory that holds UpdateApplier becomes the whole class path of the child
        // JVM.
        String classPath = getOwnCodeSource();

        List<String> command = new ArrayList<>();
        command.add(javaExecutable);
        command.add("-cp");
        command.add(classPath);
        command.add(UpdateApplier.class.getName());
        command.add(planFile.toString());
        command.add(Long.toString(getProcessId()));

        new ProcessBuilder(command)
                .directory(getGameDir().toFile())
                .redirectErrorStream(true)
                .start();
        MiteModUpdaterLogger.info("Started external update applier");
    }

    /**
     * Uses the JVM's working directory as the game directory, falling back to "." when user.dir is
     * unset or empty.
     */
    static Path getGameDir() {
        String userDir = System.getProperty("user.dir");
        if (userDir != null && !userDir.isEmpty()) {
            return Paths.get(userDir).toAbsolutePath().normalize();
        }
        return Paths.get(".").toAbsolutePath().normalize();
    }

    /**
     * Any failure turning the code source location into a path is wrapped in an IOException, as is
     * a missing location.
     */
    private static String getOwnCodeSource() throws IOException {
        try {
            CodeSource codeSource = UpdateApplier.class.getProtectionDomain().getCodeSource();
            if (codeSource != null && codeSource.getLocation() != null) {
                return Path.of(codeSource.getLocation().toURI()).toString();
            }
        } catch (Exception error) {
            throw new IOException("Could not resolve updater code source", error);
        }
        throw new IOException("Could not resolve updater code source");
    }

    private static String encode(String value) {
        return Base64.getUrlEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns -1 if the process id cannot be read, rather than failing the install.
     */
    private static long getProcessId() {
        try {
            return ProcessHandle.current().pid();
        } catch (Throwable ignored) {
            return -1L;
        }
    }

    private static boolean isWindows() {
        // Any os.name containing "win" in any case counts, for example "Windows 10".
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("win");
    }

    /**
     * Falls back to the exception class name when there is no message, so the failure detail is
     * never empty.
     */
    private static String describe(Throwable error) {
        String message = error.getMessage();
        return message == null || message.isEmpty() ? error.getClass().getName() : message;
    }

    static String stripVersionPrefix(String version) {
        if (version.startsWith("v") || version.startsWith("V")) {
            return version.substring(1);
        }
        return version;
    }

    /**
     * Drops everything from the first '+', for example "1.2.0+b5" becomes "1.2.0"; a version
     * without '+' is returned unchanged.
     */
    static String stripBuildMetadata(String version) {
        int index = version.indexOf('+');
        return index >= 0 ? version.substring(0, index) : version;
    }
}
