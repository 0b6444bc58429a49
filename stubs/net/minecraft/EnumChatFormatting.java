package net.minecraft;

/**
 * Stand-in for the game's chat colours: the ones the mod uses.
 */
public enum EnumChatFormatting {
    RED,
    YELLOW,
    LIGHT_GRAY
}
