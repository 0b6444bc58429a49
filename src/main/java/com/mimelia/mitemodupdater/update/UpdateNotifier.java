/*
 * Runs the startup update check and shows its result to the player. startInitialCheck runs
 * UpdateChecker.check on a daemon thread, retrying after failures, and publishes the list to a
 * volatile field. tick then delivers it once, by chat, by the update screen, or both, depending on
 * the configured mode and on whether the player or a free screen is present. A hotkey can open the
 * screen for pending updates at any time, and acknowledgeInstalledUpdates drops installed entries
 * from the list. The automaticDeliveryCompleted flag stops tick from repeating a delivery.
 */
package com.mimelia.mitemodupdater.update;

import com.mimelia.mitemodupdater.MiteModUpdaterLogger;
import com.mimelia.mitemodupdater.config.EnumNotificationMode;
import com.mimelia.mitemodupdater.config.MiteModUpdaterConfig;
import com.mimelia.mitemodupdater.gui.GuiUpdateAvailable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatMessageComponent;
import net.minecraft.EnumChatFormatting;
import net.minecraft.GuiScreen;
import net.minecraft.Minecraft;

public enum UpdateNotifier {
    INSTANCE;

    private static final int MAX_RETRIES = 3;
    private static final long RETRY_DELAY_MS = 3_000L;

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MITE Mod Updater");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Replaced as a whole, never changed in place, so readers can take one snapshot and use it
     * without locking.
     */
    private volatile List<UpdateInfo> availableUpdates = List.of();
    private volatile boolean automaticDeliveryCompleted;
    private volatile boolean started;

    /**
     * At most one check runs per game session; a disabled config returns without setting started,
     * so a later call after enabling can still start it.
     */
    public synchronized void startInitialCheck() {
        if (started) {
            MiteModUpdaterLogger.info("Initial update check already started, skipping duplicate bootstrap");
            return;
        }
        if (!MiteModUpdaterConfig.enabled.getBooleanValue()) {
            MiteModUpdaterLogger.warn("Update checker is disabled in config, skipping startup check");
            return;
        }

        started = true;
        MiteModUpdaterLogger.info("Starting background update check");
        executor.execute(() -> {
            MiteModUpdaterLogger.info("Background update check thread started");
            List<UpdateInfo> updates = checkWithRetries();
            // An empty result marks delivery as done, so tick() does nothing further. The flag is
            // written before the list is published, so it can't undo a delivery tick() already made.
            automaticDeliveryCompleted = updates.isEmpty();
            availableUpdates = updates;
            if (!updates.isEmpty()) {
                MiteModUpdaterLogger.info("Background update check finished with " + updates.size() + " update(s)");
            } else {
                MiteModUpdaterLogger.info("Background update check finished with no updates to deliver");
            }
        });
    }

    public void tick(Minecraft mc) {
        List<UpdateInfo> updates = availableUpdates;
        if (updates.isEmpty() || mc == null) {
            return;
        }

        // OFF returns before the delivered flag is set, so switching notifications back on later
        // still delivers once.
        EnumNotificationMode mode = MiteModUpdaterConfig.notificationMode.getEnumValue();
        if (mode == EnumNotificationMode.OFF) {
            return;
        }

        if (automaticDeliveryCompleted) {
            return;
        }

        boolean canSendChat = mc.thePlayer != null;
        // The screen may open only when no screen is showing or the main menu is up, so it never
        // replaces another open GUI.
        boolean canOpenScreen = mc.currentScreen == null || isMainMenu(mc);
        // For example, in BOTH mode on the main menu with no player, only the screen opens, and
        // chat is skipped for that delivery.
        boolean readyToDeliver = (mode == EnumNotificationMode.CHAT && canSendChat)
                || (mode == EnumNotificationMode.SCREEN && canOpenScreen)
                || (mode == EnumNotificationMode.BOTH && (canOpenScreen || canSendChat));

        if (!readyToDeliver) {
            return;
        }

        MiteModUpdaterLogger.info("Delivering " + updates.size() + " update(s) using mode=" + mode);
        // Set before delivering so the next tick cannot deliver the same updates again.
        automaticDeliveryCompleted = true;
        deliver(mc, updates, mode, canSendChat, canOpenScreen);
    }

    public boolean openPendingUpdatesScreen(Minecraft mc) {
        if (mc == null) {
            return false;
        }

        List<UpdateInfo> updates = availableUpdates;
        if (updates.isEmpty()) {
            MiteModUpdaterLogger.info("Update screen hotkey pressed, but there are no pending updates to show");
            return false;
        }

        GuiScreen currentScreen = mc.currentScreen;
        // Returns false rather than stacking a second update screen on top of the one already
        // open.
        if (currentScreen instanceof GuiUpdateAvailable) {
            return false;
        }

        MiteModUpdaterLogger.info("Opening update screen from hotkey for " + updates.size() + " pending update(s)");
        // Marks delivery done so tick will not reopen the screen automatically afterwards.
        automaticDeliveryCompleted = true;
        mc.displayGuiScreen(new GuiUpdateAvailable(updates));
        return true;
    }

    public synchronized void acknowledgeInstalledUpdates(List<UpdateInfo> installedUpdates) {
        if (installedUpdates == null || installedUpdates.isEmpty() || availableUpdates.isEmpty()) {
            return;
        }

        List<UpdateInfo> remaining = new ArrayList<>(availableUpdates);
        // Matches by UpdateInfo equality; if nothing matched, the list is left as it was and
        // nothing is logged.
        if (!remaining.removeAll(installedUpdates)) {
            return;
        }

        availableUpdates = List.copyOf(remaining);
        MiteModUpdaterLogger.info("Acknowledged " + installedUpdates.size() + " installed update(s); "
                + availableUpdates.size() + " update(s) remain pending");
    }

    /**
     * Makes MAX_RETRIES + 1 attempts, that is 4, with 3 seconds between them, and returns an empty
     * list after the last failure. Only the final failure is logged with a stack trace.
     */
    private static List<UpdateInfo> checkWithRetries() {
        for (int attempt = 0; attempt <= MAX_RETRIES; attempt++) {
            try {
                MiteModUpdaterLogger.info("Update check attempt " + (attempt + 1) + "/" + (MAX_RETRIES + 1));
                return UpdateChecker.check();
            } catch (Exception error) {
                if (attempt >= MAX_RETRIES) {
                    MiteModUpdaterLogger.error("Update check attempt " + (attempt + 1) + " failed", error);
                    MiteModUpdaterLogger.warn("Update check exhausted all retries");
                    return List.of();
                }

                MiteModUpdaterLogger.warn("Update check attempt " + (attempt + 1) + " failed: " + describe(error));
                sleepBeforeRetry();
            }
        }

        return List.of();
    }

    private static String describe(Throwable error) {
        String message = error.getMessage();
        if (message == null || message.isEmpty()) {
            return error.getClass().getName();
        }
        return error.getClass().getName() + ": " + message;
    }

    private static void sleepBeforeRetry() {
        try {
            Thread.sleep(RETRY_DELAY_MS);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag; the next sleep then throws at once, so any remaining
            // attempts run without delay.
            Thread.currentThread().interrupt();
        }
    }

    private static void deliver(Minecraft mc, List<UpdateInfo> updates, EnumNotificationMode mode,
                                boolean canSendChat, boolean canOpenScreen) {

        if (canSendChat && (mode == EnumNotificationMode.CHAT || mode == EnumNotificationMode.BOTH)) {
            for (UpdateInfo update : updates) {
                sendChat(mc, update);
            }
        }

        if (canOpenScreen && (mode == EnumNotificationMode.SCREEN || mode == EnumNotificationMode.BOTH)) {
            MiteModUpdaterLogger.info("Opening update screen for " + updates.size() + " update(s)");
            mc.displayGuiScreen(new GuiUpdateAvailable(updates));
        }
    }

    private static boolean isMainMenu(Minecraft mc) {
        // Compares by class name suffix, so any screen class whose name ends in "GuiMainMenu"
        // counts as the main menu.
        return mc.currentScreen != null && mc.currentScreen.getClass().getName().endsWith("GuiMainMenu");
    }

    private static void sendChat(Minecraft mc, UpdateInfo info) {
        if (mc == null || mc.thePlayer == null) {
            return;
        }

        ChatMessageComponent title = ChatMessageComponent.createFromTranslationWithSubstitutions(
                        "mite-mod-updater.chat.update",
                        info.modName(), info.currentVersion(), info.latestVersion())
                .setColor(info.mandatory() ? EnumChatFormatting.RED : EnumChatFormatting.YELLOW);

        mc.thePlayer.sendChatToPlayer(title);

        // Links to the release page when one is known, otherwise to the download; if both are
        // empty, no link line is sent.
        String url = !info.releaseUrl().isEmpty() ? info.releaseUrl() : info.downloadUrl();
        if (!url.isEmpty()) {
            MiteModUpdaterLogger.info("Sending chat link for " + info.modId() + ": " + url);
            mc.thePlayer.sendChatToPlayer(ChatMessageComponent.createFromTranslationWithSubstitutions(
                            "mite-mod-updater.chat.url", url)
                    .setColor(EnumChatFormatting.LIGHT_GRAY));
        }
    }
}
