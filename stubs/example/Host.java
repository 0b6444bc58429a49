package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fi.dy.masa.malilib.config.ConfigManager;

import io.github.prospector.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.minecraft.GuiScreen;
import net.minecraft.Minecraft;
import net.xiaoyu233.fml.FishModLoader;

/**
 * Example host: plays the loader's and the game's part for the mod on the class path. The current
 * directory is the game folder. With the argument "server" the mod starts in the server
 * environment. Commands, one a line on standard input:
 * tick N | join | key NAME | click LABEL | screen | config | set OPTION VALUE | quit
 */
public final class Host {

    public static void main(String[] args) throws Exception {
        FishModLoader.setEnvironmentType(args.length > 0 && args[0].equals("server") ? EnvType.SERVER : EnvType.CLIENT);
        JsonObject entrypoints;
        try (Reader reader = new InputStreamReader(Host.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            entrypoints = new JsonParser().parse(reader).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        Minecraft mc = new Minecraft();
        // Only the "main" entrypoints are built and run here, each through its no-argument
        // constructor; the Fabric loader also runs the "client" or "server" entrypoints that match
        // the environment.
        for (var entrypoint : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        mc.displayGuiScreen(null);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split(" ", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tick" -> {
                    // The game runs 20 client ticks a second.
                    for (int i = 0; i < Integer.parseInt(argument); i++) {
                        mc.runTick();
                        Thread.sleep(50L);
                    }
                }
                case "join" -> mc.joinWorld();
                case "key" -> ConfigManager.getInstance().onKeyPressed(argument);
                case "click" -> System.out.println(mc.currentScreen != null && mc.currentScreen.clickButton(argument)
                        ? "clicked " + argument : "no enabled button " + argument);
                case "screen" -> printScreen(mc.currentScreen);
                case "config" -> {
                    String className = entrypoints.getAsJsonArray("modmenu").get(0).getAsString();
                    ModMenuApi api = (ModMenuApi) Class.forName(className).getDeclaredConstructor().newInstance();
                    mc.displayGuiScreen(api.getModConfigScreenFactory().create(mc.currentScreen));
                    printScreen(mc.currentScreen);
                }
                case "set" -> {
                    String[] option = argument.split(" ", 2);
                    boolean found = ConfigManager.getInstance().setOption(option[0], option.length > 1 ? option[1] : "");
                    System.out.println(found ? "set " + argument : "no option " + option[0]);
                }
                case "quit" -> {
                    return;
                }
                default -> System.out.println("unknown command: " + line);
            }
        }
    }

    private static void printScreen(GuiScreen screen) {
        if (screen == null) {
            System.out.println("no screen (in game)");
            return;
        }
        System.out.println("screen " + screen.getClass().getName());
        for (String text : screen.render()) {
            System.out.println("  " + text);
        }
    }
}
