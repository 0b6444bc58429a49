/*
 * Declares the updater's settings as static options, groups them into per-tab lists and one
 * combined list, and holds the single config instance that the mod loads and registers. A static
 * block sends later debugLogging changes straight to the logger and binds the openUpdateScreen
 * hotkey to the notifier's pending-updates screen. Static initializers run top to bottom, so both
 * callbacks are attached before the last block builds INSTANCE from Hotkeys and Total.
 */
package com.mimelia.mitemodupdater.config;

import com.mimelia.mitemodupdater.MiteModUpdaterLogger;
import com.mimelia.mitemodupdater.MiteModUpdaterMod;
import com.mimelia.mitemodupdater.update.UpdateNotifier;

import fi.dy.masa.malilib.config.ConfigTab;
import fi.dy.masa.malilib.config.SimpleConfigs;
import fi.dy.masa.malilib.config.options.ConfigBase;
import fi.dy.masa.malilib.config.options.ConfigBoolean;
import fi.dy.masa.malilib.config.options.ConfigEnum;
import fi.dy.masa.malilib.config.options.ConfigHotkey;
import fi.dy.masa.malilib.config.options.ConfigString;
import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeyAction;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Minecraft;

public class MiteModUpdaterConfig extends SimpleConfigs {

    public static final ConfigBoolean enabled =
        new ConfigBoolean(MiteModUpdaterMod.MOD_ID + ".enabled", true, MiteModUpdaterMod.MOD_ID + ".enabled");

    public static final ConfigString updateUrl =
        new ConfigString(
            MiteModUpdaterMod.MOD_ID + ".updateUrl",
            "https://updates.modhub.example/v1/mods/latest",
            MiteModUpdaterMod.MOD_ID + ".updateUrl"
        );

    public static final ConfigEnum<EnumNotificationMode> notificationMode =
        new ConfigEnum<>(
            MiteModUpdaterMod.MOD_ID + ".notificationMode",
            EnumNotificationMode.SCREEN,
            MiteModUpdaterMod.MOD_ID + ".notificationMode"
        );

    public static final ConfigBoolean includePrerelease =
        new ConfigBoolean(MiteModUpdaterMod.MOD_ID + ".includePrerelease", false, MiteModUpdaterMod.MOD_ID + ".includePrerelease");

    public static final ConfigBoolean debugLogging =
        new ConfigBoolean(MiteModUpdaterMod.MOD_ID + ".debugLogging", false, MiteModUpdaterMod.MOD_ID + ".debugLogging");

    /**
     * The empty default leaves the hotkey unbound until the user assigns keys.
     */
    public static final ConfigHotkey openUpdateScreen =
        new ConfigHotkey(MiteModUpdaterMod.MOD_ID + ".openUpdateScreen", "", MiteModUpdaterMod.MOD_ID + ".openUpdateScreen");

    private static final MiteModUpdaterConfig INSTANCE;

    static {
        // Keeps the logger matched to later edits of debugLogging; the setting's starting value is
        // applied by the mod's own setEnabled call after load.
        debugLogging.setValueChangeCallback(config -> MiteModUpdaterLogger.setEnabled(config.getBooleanValue()));
        openUpdateScreen.getKeybind().setCallback(new IHotkeyCallback() {
            @Override
            public boolean onKeyAction(KeyAction action, IKeybind key) {
                // Only the press is acted on, so a single keystroke opens the screen once; other
                // key actions report the key as not handled.
                if (action != KeyAction.PRESS) return false;

                Minecraft mc = Minecraft.getMinecraft();
                // With no client instance there is nothing to open, so the key is reported as not
                // handled.
                if (mc == null) return false;

                // The notifier's result decides whether the key counts as handled.
                return UpdateNotifier.INSTANCE.openPendingUpdatesScreen(mc);
            }
        });
    }

    public static final List<ConfigBase<?>> General = List.of(
        enabled,
        updateUrl,
        includePrerelease
    );

    public static final List<ConfigBase<?>> Notification = List.of(
        notificationMode
    );

    public static final List<ConfigBase<?>> Debug = List.of(
        debugLogging
    );

    public static final List<ConfigHotkey> Hotkeys = List.of(
        openUpdateScreen
    );

    public static final List<ConfigBase<?>> Total;

    public static final List<ConfigTab> Tabs;

    static {
        // Total leaves out Hotkeys; the hotkey reaches the base class through the separate
        // hotkeyList argument and is shown through its own tab.
        Total = new ArrayList<>();
        Total.addAll(General);
        Total.addAll(Notification);
        Total.addAll(Debug);

        Tabs = new ArrayList<>();
        Tabs.add(new ConfigTab("general", General));
        Tabs.add(new ConfigTab("notification", Notification));
        Tabs.add(new ConfigTab("debug", Debug));
        Tabs.add(new ConfigTab("hotkey", Hotkeys));

        // Built last because the constructor needs both Total and Hotkeys; at an earlier point in
        // the static order, Total would still be null.
        INSTANCE = new MiteModUpdaterConfig(MiteModUpdaterMod.MOD_NAME, Hotkeys, Total);
    }

    public MiteModUpdaterConfig(String name, List<ConfigHotkey> hotkeyList, List<ConfigBase<?>> configList) {
        super(name, hotkeyList, configList);
    }

    @Override
    public List<ConfigTab> getConfigTabs() {
        // Tabs appear in the order they were added in the static block: general, notification,
        // debug, then hotkey.
        return Tabs;
    }

    public static MiteModUpdaterConfig getInstance() {
        return INSTANCE;
    }
}
