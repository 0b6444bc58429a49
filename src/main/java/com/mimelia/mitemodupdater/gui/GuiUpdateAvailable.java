package com.mimelia.mitemodupdater.gui;

import com.mimelia.mitemodupdater.update.InstallResult;
import com.mimelia.mitemodupdater.update.UpdateInfo;
import com.mimelia.mitemodupdater.update.UpdateInstaller;
import com.mimelia.mitemodupdater.update.UpdateNotifier;

import java.util.List;

import net.minecraft.GuiButton;
import net.minecraft.GuiScreen;
import net.minecraft.I18n;

/**
 * Lists the available updates and installs them on request.
 */
public class GuiUpdateAvailable extends GuiScreen {

    private static final int BUTTON_INSTALL = 0;
    private static final int BUTTON_CLOSE = 1;

    private final List<UpdateInfo> updates;
    private GuiButton installButton;
    /**
     * Set by the install callback, which may run on the installer thread, and only shown here.
     */
    private volatile InstallResult installResult;

    public GuiUpdateAvailable(List<UpdateInfo> updates) {
        this.updates = updates;
    }

    @Override
    public void initGui() {
        installButton = new GuiButton(BUTTON_INSTALL, width / 2 - 154, height - 28, 150, 20,
                I18n.getString("mite-mod-updater.gui.install"));
        buttonList.add(installButton);
        buttonList.add(new GuiButton(BUTTON_CLOSE, width / 2 + 4, height - 28, 150, 20,
                I18n.getString("mite-mod-updater.gui.close")));
        updateScreen();
    }

    @Override
    public void updateScreen() {
        installButton.enabled = !UpdateInstaller.INSTANCE.isInstalling();
    }

    @Override
    protected void actionPerformed(GuiButton button) {
        if (button.id == BUTTON_INSTALL) {
            UpdateInstaller.INSTANCE.installAsync(updates, this::onInstallFinished);
        } else if (button.id == BUTTON_CLOSE) {
            mc.displayGuiScreen(null);
        }
    }

    private void onInstallFinished(InstallResult result) {
        if (result.success()) {
            // The installer takes only the updates that can be installed automatically.
            UpdateNotifier.INSTANCE.acknowledgeInstalledUpdates(updates.stream().filter(UpdateInfo::canAutoInstall).toList());
        }
        installResult = result;
    }

    @Override
    public void drawScreen(int mouseX, int mouseY, float partialTicks) {
        drawDefaultBackground();
        drawCenteredString(fontRenderer, I18n.getString("mite-mod-updater.gui.title"), width / 2, 15, 0xFFFFFF);
        int y = 40;
        for (UpdateInfo update : updates) {
            String key = update.mandatory() ? "mite-mod-updater.gui.entryMandatory" : "mite-mod-updater.gui.entry";
            drawCenteredString(fontRenderer, I18n.getStringParams(key, update.modName(), update.currentVersion(),
                    update.latestVersion()), width / 2, y, update.mandatory() ? 0xFF5555 : 0xFFFFFF);
            y += 12;
        }

        InstallResult result = installResult;
        if (result != null) {
            drawCenteredString(fontRenderer, I18n.getStringParams(result.key(), result.argument()), width / 2,
                    height - 45, result.success() ? 0x55FF55 : 0xFF5555);
        }
        super.drawScreen(mouseX, mouseY, partialTicks);
    }
}
