package fi.dy.masa.malilib.hotkeys;

/**
 * Stand-in for malilib's key actions.
 */
public enum KeyAction {
    PRESS,
    RELEASE
}
