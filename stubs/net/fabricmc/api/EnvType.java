package net.fabricmc.api;

/**
 * Stand-in for the loader API's environment type.
 */
public enum EnvType {
    CLIENT,
    SERVER
}
