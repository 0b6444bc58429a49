package net.xiaoyu233.fml;

import net.fabricmc.api.EnvType;

/**
 * Stand-in for FishModLoader: only the environment type, which the example host sets.
 */
public final class FishModLoader {

    private static EnvType environmentType = EnvType.CLIENT;

    public static EnvType getEnvironmentType() {
        return environmentType;
    }

    public static void setEnvironmentType(EnvType value) {
        environmentType = value;
    }
}
