// Stand-in for Hudless's Huds config group (mod hudless), written from what HudlessCompat calls, not from the mod's code.
package me.zipestudio.hudless.config.groups;

import me.zipestudio.hudless.config.LeafyConfig;

public final class Huds {
    public Boolean isHideStatusBar() {
        return LeafyConfig.hideStatusBar;
    }

    public Boolean isHideHotbar() {
        return LeafyConfig.hideHotbar;
    }

    public Boolean isHideProgressBar() {
        return LeafyConfig.hideProgressBar;
    }
}
