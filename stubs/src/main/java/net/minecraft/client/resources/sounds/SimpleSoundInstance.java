// Stand-in for Minecraft's SimpleSoundInstance (host): only what SeldeTra calls, plus a positioned sound for the start.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Ignores pitch and keeps only the sound's location and position, while vanilla also stores pitch,
 * volume and sound source.
 */
public class SimpleSoundInstance implements SoundInstance {
    private final ResourceLocation location;
    private final double x;
    private final double y;
    private final double z;

    public SimpleSoundInstance(ResourceLocation location, float pitch, double x, double y, double z) {
        this.location = location;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound.value().getLocation(), pitch, 0.0, 0.0, 0.0);
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }
}
