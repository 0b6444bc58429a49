package com.mimelia.mitemodupdater.update;

/**
 * The outcome of an install: a translation key and the one argument it takes.
 */
public record InstallResult(boolean success, String key, String argument) {

    public static InstallResult success(String key, String argument) {
        return new InstallResult(true, key, argument);
    }

    public static InstallResult failure(String key, String argument) {
        return new InstallResult(false, key, argument);
    }
}
