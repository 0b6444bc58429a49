package net.fabricmc.api;

/**
 * Stand-in for the loader API's "main" entrypoint.
 */
public interface ModInitializer {

    void onInitialize();
}
