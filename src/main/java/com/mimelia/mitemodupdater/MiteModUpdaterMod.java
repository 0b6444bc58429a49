/*
 * Bootstraps the updater when the mod initializes. It registers the resource domain, loads the
 * config and hands it to the config manager, matches debug logging to the loaded setting, and logs
 * the effective values. On the client only, it hooks UpdateNotifier's tick into the client tick
 * handler and then starts the initial check. Other environments stop after the config setup.
 */
package com.mimelia.mitemodupdater;

import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;
import com.mimelia.mitemodupdater.update.UpdateNotifier;

import fi.dy.masa.malilib.config.ConfigManager;
import fi.dy.masa.malilib.event.TickHandler;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.xiaoyu233.fml.FishModLoader;
import net.xiaoyu233.fml.ModResourceManager;

public class MiteModUpdaterMod implements ModInitializer {

    public static final String MOD_ID = "mite-mod-updater";
    public static final String MOD_NAME = "MITE Mod Updater";

    @Override
    public void onInitialize() {
        ModResourceManager.addResourcePackDomain(MOD_ID);
        // Loading comes before setEnabled below, so the logger follows the saved debugLogging
        // value rather than the option's default of false.
        MiteModUpdaterConfig.getInstance().load();
        ConfigManager.getInstance().registerConfig(MiteModUpdaterConfig.getInstance());
        MiteModUpdaterLogger.setEnabled(MiteModUpdaterConfig.debugLogging.getBooleanValue());
        // Printed only when debugLogging is true, since info is dropped otherwise; the URL is
        // trimmed only for this message.
        MiteModUpdaterLogger.info("Config loaded: enabled=" + MiteModUpdaterConfig.enabled.getBooleanValue()
            + ", notificationMode=" + MiteModUpdaterConfig.notificationMode.getEnumValue()
            + ", includePrerelease=" + MiteModUpdaterConfig.includePrerelease.getBooleanValue()
            + ", debugLogging=" + MiteModUpdaterConfig.debugLogging.getBooleanValue()
            + ", updateUrl=" + MiteModUpdaterConfig.updateUrl.getStringValue().trim());

        if (FishModLoader.getEnvironmentType() == EnvType.CLIENT) {
            MiteModUpdaterLogger.info("Client environment detected, scheduling initial update check");
            // The notifier's tick is registered to run on client ticks before the initial check is
            // started.
            TickHandler.getInstance().registerClientTickHandler(UpdateNotifier.INSTANCE::tick);
            UpdateNotifier.INSTANCE.startInitialCheck();
        } else {
            MiteModUpdaterLogger.info("Non-client environment detected, skipping update check bootstrap");
        }
    }
}
