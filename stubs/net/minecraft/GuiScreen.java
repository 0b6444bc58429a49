package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game's screen base class. Nothing is rendered: the text a screen draws is kept,
 * so the example host can print it, and a click reaches actionPerformed as in the game.
 */
public class GuiScreen {

    public Minecraft mc;
    public int width;
    public int height;
    protected FontRenderer fontRenderer = new FontRenderer();
    protected List<GuiButton> buttonList = new ArrayList<>();
    private final List<String> drawnText = new ArrayList<>();

    public void setWorldAndResolution(Minecraft mc, int width, int height) {
        this.mc = mc;
        this.width = width;
        this.height = height;
        buttonList.clear();
        initGui();
    }

    public void initGui() {
    }

    public void updateScreen() {
    }

    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        for (GuiButton button : buttonList) {
            drawnText.add("[" + button.displayString + "]" + (button.enabled ? "" : " (disabled)"));
        }
    }

    protected void actionPerformed(GuiButton button) {
    }

    public void drawDefaultBackground() {
    }

    public void drawCenteredString(FontRenderer font, String text, int x, int y, int color) {
        drawnText.add(text);
    }

    /**
     * Stand-in only: draws the screen once and returns its text and buttons, top to bottom.
     */
    public List<String> render() {
        drawnText.clear();
        drawScreen(0, 0, 0F);
        return List.copyOf(drawnText);
    }

    /**
     * Stand-in only: a mouse click on the enabled button with this label.
     */
    public boolean clickButton(String label) {
        for (GuiButton button : buttonList) {
            if (button.enabled && button.displayString.equals(label)) {
                actionPerformed(button);
                return true;
            }
        }
        return false;
    }
}
