package fi.dy.masa.malilib.config;

import fi.dy.masa.malilib.config.options.ConfigBase;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for malilib's config registry and key input: the game stand-in hands key presses here.
 */
public final class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private final List<SimpleConfigs> configs = new ArrayList<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public void registerConfig(SimpleConfigs config) {
        configs.add(config);
    }

    /**
     * Runs the PRESS callback of every registered hotkey bound to the key.
     */
    public void onKeyPressed(String key) {
        for (SimpleConfigs config : configs) {
            for (ConfigHotkey hotkey : config.getHotkeyList()) {
                hotkey.onKeyPressed(key);
            }
        }
    }

    /**
     * Stand-in only: sets a registered option by name, as the config screen does. False when no
     * option has that name.
     */
    public boolean setOption(String name, String value) {
        for (SimpleConfigs config : configs) {
            for (ConfigTab tab : config.getConfigTabs()) {
                for (ConfigBase<?> option : tab.getOptions()) {
                    if (option.getName().equals(name)) {
                        option.setValueFromString(value);
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
