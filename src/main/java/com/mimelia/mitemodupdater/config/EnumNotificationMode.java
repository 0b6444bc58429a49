/*
 * Choices for how update notices are delivered; the config defaults to SCREEN.
 */
package com.mimelia.mitemodupdater.config;

public enum EnumNotificationMode {
    CHAT,
    SCREEN,
    BOTH,
    OFF
}
