package fi.dy.masa.malilib.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.malilib.config.options.ConfigBase;
import fi.dy.masa.malilib.config.options.ConfigHotkey;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.GuiScreen;
import net.minecraft.I18n;

/**
 * Stand-in for malilib's simple config holder: saved values come from config/&lt;name&gt;.json in
 * the game folder, one JSON object keyed by option name.
 */
public abstract class SimpleConfigs {

    private final String name;
    private final List<ConfigHotkey> hotkeyList;
    private final List<ConfigBase<?>> configList;

    public SimpleConfigs(String name, List<ConfigHotkey> hotkeyList, List<ConfigBase<?>> configList) {
        this.name = name;
        this.hotkeyList = hotkeyList;
        this.configList = configList;
    }

    public abstract List<ConfigTab> getConfigTabs();

    public List<ConfigHotkey> getHotkeyList() {
        return hotkeyList;
    }

    /**
     * Reads the saved values; a missing file or option keeps the default.
     */
    public void load() {
        Path file = Paths.get(System.getProperty("user.dir"), "config", name + ".json");
        if (!Files.isRegularFile(file)) return;
        List<ConfigBase<?>> options = new ArrayList<>(configList);
        options.addAll(hotkeyList);
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject saved = new JsonParser().parse(reader).getAsJsonObject();
            for (ConfigBase<?> option : options) {
                if (saved.has(option.getName())) option.setValueFromString(saved.get(option.getName()).getAsString());
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    /**
     * A screen that lists each tab with its options, their current values and their comments.
     */
    public GuiScreen getConfigScreen(GuiScreen parent) {
        return new GuiScreen() {
            @Override
            public void drawScreen(int mouseX, int mouseY, float partialTicks) {
                drawCenteredString(fontRenderer, name, width / 2, 10, 0xFFFFFF);
                for (ConfigTab tab : getConfigTabs()) {
                    drawCenteredString(fontRenderer, "[" + tab.getName() + "]", width / 2, 0, 0xFFFFFF);
                    for (ConfigBase<?> option : tab.getOptions()) {
                        drawCenteredString(fontRenderer, option.getName() + " = " + option.getStringValue()
                                + "  (" + I18n.getString(option.getComment()) + ")", width / 2, 0, 0xFFFFFF);
                    }
                }
                super.drawScreen(mouseX, mouseY, partialTicks);
            }
        };
    }
}
