package io.github.prospector.modmenu.api;

/**
 * Stand-in for Mod Menu's "modmenu" entrypoint.
 */
public interface ModMenuApi {

    ConfigScreenFactory<?> getModConfigScreenFactory();
}
