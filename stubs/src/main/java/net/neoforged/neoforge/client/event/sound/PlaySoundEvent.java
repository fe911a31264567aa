// Stand-in for NeoForge's PlaySoundEvent (host): only what SeldeTra calls.
package net.neoforged.neoforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

public class PlaySoundEvent extends Event {
    private final SoundInstance originalSound;
    private final SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) {
        this.originalSound = sound;
        this.sound = sound;
    }

    /**
     * This is always the original sound here, whereas NeoForge listeners may replace it.
     */
    public SoundInstance getSound() {
        return sound;
    }

    public SoundInstance getOriginalSound() {
        return originalSound;
    }
}
