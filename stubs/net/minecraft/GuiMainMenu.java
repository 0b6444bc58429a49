package net.minecraft;

/**
 * Stand-in for the game's main menu, shown when no screen and no world are open.
 */
public class GuiMainMenu extends GuiScreen {

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawCenteredString(fontRenderer, "Main menu", width / 2, 20, 0xFFFFFF);
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
