package fi.dy.masa.malilib.hotkeys;

/**
 * Stand-in for malilib's hotkey callback.
 */
public interface IHotkeyCallback {

    boolean onKeyAction(KeyAction action, IKeybind key);
}
