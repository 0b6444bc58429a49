package net.minecraft;

/**
 * Stand-in for the game's font renderer: draws nothing.
 */
public class FontRenderer {
}
