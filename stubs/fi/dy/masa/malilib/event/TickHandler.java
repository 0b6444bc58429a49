package fi.dy.masa.malilib.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.Minecraft;

/**
 * Stand-in for malilib's client tick handler registry; the game stand-in calls onClientTick.
 */
public final class TickHandler {

    private static final TickHandler INSTANCE = new TickHandler();

    private final List<Consumer<Minecraft>> clientTickHandlers = new CopyOnWriteArrayList<>();

    public static TickHandler getInstance() {
        return INSTANCE;
    }

    /**
     * A handler added twice runs twice per tick; malilib skips duplicates.
     */
    public void registerClientTickHandler(Consumer<Minecraft> handler) {
        clientTickHandlers.add(handler);
    }

    public void onClientTick(Minecraft mc) {
        for (Consumer<Minecraft> handler : clientTickHandlers) {
            handler.accept(mc);
        }
    }
}
