/*
 * Gives the mod menu a factory that builds the shared config instance's screen, passing the parent
 * screen through unchanged.
 */
package com.mimelia.mitemodupdater.compat;

import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;

import io.github.prospector.modmenu.api.ConfigScreenFactory;
import io.github.prospector.modmenu.api.ModMenuApi;

public class ModMenuImpl implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> MiteModUpdaterConfig.getInstance().getConfigScreen(parent);
    }
}
