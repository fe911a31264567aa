// Stand-in for Minecraft's Minecraft (host): only what SeldeTra calls; a singleton whose fields the start sets.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.io.File;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;

/**
 * setScreen only stores the screen and inits it at the window's scaled size. Unlike vanilla, null
 * stays null instead of becoming the title or death screen, and the old screen gets no removed()
 * call.
 */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public Screen screen;
    public Gui gui = new Gui();
    public Options options = new Options();
    public Font font = new Font();
    public File gameDirectory = new File("run");
    private final Window window = new Window();
    private final DeltaTracker timer = new DeltaTracker();
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
