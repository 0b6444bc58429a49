package com.mimelia.mitemodupdater.update;

/**
 * One available update of an installed mod. Strings are never null: a missing value is empty.
 * Record equality is what UpdateNotifier.acknowledgeInstalledUpdates matches on.
 */
public record UpdateInfo(
        String modId,
        String modName,
        String currentVersion,
        String latestVersion,
        String downloadUrl,
        String fallbackDownloadUrl,
        String releaseUrl,
        boolean mandatory,
        String sha256,
        long size,
        String installedFile,
        String fileName
) {

    /**
     * An update can be installed only with a jar to replace, a hash to verify and a URL to fetch.
     */
    public boolean canAutoInstall() {
        return !installedFile.isEmpty() && !sha256.isEmpty()
                && (!downloadUrl.isEmpty() || !fallbackDownloadUrl.isEmpty());
    }
}
