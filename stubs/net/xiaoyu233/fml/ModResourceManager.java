package net.xiaoyu233.fml;

import net.minecraft.I18n;

/**
 * Stand-in for FishModLoader's resource manager: a domain added here has its translations loaded.
 */
public final class ModResourceManager {

    public static void addResourcePackDomain(String domain) {
        I18n.loadDomain(domain);
    }
}
