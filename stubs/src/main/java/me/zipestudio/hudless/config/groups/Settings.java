// Stand-in for Hudless's Settings config group (mod hudless), written from what HudlessCompat calls, not from the mod's code.
package me.zipestudio.hudless.config.groups;

import me.zipestudio.hudless.config.LeafyConfig;

public final class Settings {
    public Boolean isEnableMod() {
        return LeafyConfig.enableMod;
    }
}
