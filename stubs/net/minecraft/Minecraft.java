package net.minecraft;

import fi.dy.masa.malilib.event.TickHandler;

/**
 * Plain stand-in for the game client: no rendering and no world, only the screen and player state
 * the mod reads. A player is present exactly while a world is joined.
 */
public class Minecraft {

    private static Minecraft instance;

    public EntityClientPlayerMP thePlayer;
    public GuiScreen currentScreen;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getMinecraft() {
        return instance;
    }

    /**
     * As in the game, a null screen with no world shows the main menu.
     */
    public void displayGuiScreen(GuiScreen screen) {
        if (screen == null && thePlayer == null) {
            screen = new GuiMainMenu();
        }
        currentScreen = screen;
        if (screen != null) {
            screen.setWorldAndResolution(this, 427, 240);
        }
    }

    /**
     * One client tick: the open screen updates, then malilib's client tick handlers run.
     */
    public void runTick() {
        if (currentScreen != null) {
            currentScreen.updateScreen();
        }
        TickHandler.getInstance().onClientTick(this);
    }

    /**
     * Joins a world: the player appears and the open screen closes.
     */
    public void joinWorld() {
        thePlayer = new EntityClientPlayerMP();
        displayGuiScreen(null);
    }
}
