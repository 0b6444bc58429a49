package fi.dy.masa.malilib.config.options;

import fi.dy.masa.malilib.hotkeys.IHotkeyCallback;
import fi.dy.masa.malilib.hotkeys.IKeybind;
import fi.dy.masa.malilib.hotkeys.KeyAction;

/**
 * Stand-in for malilib's hotkey option: its value is one key name, and an empty one binds nothing.
 */
public class ConfigHotkey extends ConfigBase<ConfigHotkey> {

    private IHotkeyCallback callback;
    private final IKeybind keybind = callback -> this.callback = callback;

    public ConfigHotkey(String name, String defaultKey, String comment) {
        super(name, defaultKey, comment);
    }

    public IKeybind getKeybind() {
        return keybind;
    }

    /**
     * Runs the PRESS callback when this hotkey is bound to the pressed key.
     */
    public void onKeyPressed(String key) {
        if (callback != null && !getStringValue().isEmpty() && getStringValue().equalsIgnoreCase(key)) {
            callback.onKeyAction(KeyAction.PRESS, keybind);
        }
    }
}
