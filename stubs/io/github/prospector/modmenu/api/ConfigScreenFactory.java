package io.github.prospector.modmenu.api;

import net.minecraft.GuiScreen;

/**
 * Stand-in for Mod Menu's config screen factory.
 */
@FunctionalInterface
public interface ConfigScreenFactory<S extends GuiScreen> {

    S create(GuiScreen parent);
}
