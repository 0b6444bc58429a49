package fi.dy.masa.malilib.hotkeys;

/**
 * Stand-in for malilib's keybind: only the callback can be set.
 */
public interface IKeybind {

    void setCallback(IHotkeyCallback callback);
}
