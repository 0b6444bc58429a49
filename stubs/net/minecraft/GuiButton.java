package net.minecraft;

/**
 * Stand-in for the game's button: position and size are taken but not used, as nothing is drawn.
 */
public class GuiButton {

    public int id;
    public boolean enabled = true;
    public String displayString;

    public GuiButton(int id, int x, int y, int width, int height, String displayString) {
        this.id = id;
        this.displayString = displayString;
    }
}
