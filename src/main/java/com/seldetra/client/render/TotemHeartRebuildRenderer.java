/*
 * Plays a client-side particle animation that rebuilds the health and absorption hearts after a
 * totem of undying saves the local player. onPlaySound arms a 12-tick window when the totem-use
 * sound plays within 6 blocks. onClientTick then starts the animation when three signs hold: a
 * totem was held recently, health is 4 or less, and the totem's effects are present. If the window
 * runs out, it starts anyway without the effect check. The HUD calls render each frame, which
 * turns the stored start into elapsed ticks and draws particles for each target heart; all state
 * sits in static fields that resetAll clears.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.state.RegenerationWaveState;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundEvent;

@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public final class TotemHeartRebuildRenderer {
    private static final ResourceLocation TOTEM_USE_SOUND = ResourceLocation.withDefaultNamespace("item.totem.use");
    private static final int HEARTS_PER_ROW = 10;
    private static final int HEART_SPACING_X = 8;
    private static final int HEART_SPACING_Y = 10;

    /**
     * Player and level seen last tick; a new object for either clears the pending window and any
     * running animation.
     */
    private static Player trackedPlayer = null;
    private static ClientLevel trackedLevel = null;
    private static long clientTickCounter = 0L;
    /**
     * Far-past sentinel: the counter minus this stays positive without overflow (about 2^61 plus
     * the counter), so the 12-tick held check fails until a totem is actually seen.
     */
    private static long lastHeldTotemTick = Long.MIN_VALUE / 4L;
    /**
     * Ticks left in the window armed by the totem-use sound; zero means no save is awaited.
     */
    private static int pendingTotemSoundTicks = 0;
    /**
     * Start of the running animation on the HeartAnimationClock scale; any negative value means
     * none, and render stops drawing once it sees one.
     */
    private static float animationStartTicks = -1.0F;
    private static long animationSeed = 0L;

    private TotemHeartRebuildRenderer() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Counts every client tick, even with no player, so lastHeldTotemTick comparisons measure
        // real ticks.
        clientTickCounter++;

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        ClientLevel level = mc.level;

        if (player == null || level == null) {
            resetAll();
            return;
        }

        if (trackedPlayer != player || trackedLevel != level) {
            trackedPlayer = player;
            trackedLevel = level;
            lastHeldTotemTick = Long.MIN_VALUE / 4L;
            pendingTotemSoundTicks = 0;
            animationStartTicks = -1.0F;
        }

        // Recorded before the config check, so a totem held while the feature was off still counts
        // right after it is turned on.
        if (player.getMainHandItem().is(Items.TOTEM_OF_UNDYING)
                || player.getOffhandItem().is(Items.TOTEM_OF_UNDYING)) {
            lastHeldTotemTick = clientTickCounter;
        }

        if (!Config.TOTEM_HEART_REBUILD.get()) {
            pendingTotemSoundTicks = 0;
            animationStartTicks = -1.0F;
            return;
        }

        if (pendingTotemSoundTicks <= 0) {
            return;
        }

        // The 12-tick limit matches the sound window; the totem leaves the hand when used, so only
        // a recent sighting ties the save to this player.
        boolean heldTotemRecently = clientTickCounter - lastHeldTotemTick <= 12L;
        boolean lowAfterSave = player.getHealth() > 0.0F && player.getHealth() <= 4.0F;
        boolean hasTotemEffects = player.hasEffect(MobEffects.REGENERATION)
                && (player.getAbsorptionAmount() > 0.0F || player.hasEffect(MobEffects.FIRE_RESISTANCE));

        // With all three signs present the animation starts at once; otherwise the window is
        // counted down below.
        if (heldTotemRecently && lowAfterSave && hasTotemEffects) {
            startAnimation(mc, player);
            pendingTotemSoundTicks = 0;
            return;
        }

        pendingTotemSoundTicks--;
        // When the window runs out with the totem and low health still confirmed, the animation
        // starts without the effect check, so a missing regeneration or absorption effect does not
        // block it.
        if (pendingTotemSoundTicks == 0 && heldTotemRecently && lowAfterSave) {
            startAnimation(mc, player);
        }
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        // Uses the event's current sound, or the originally requested one when that is null.
        SoundInstance sound = event.getSound();
        if (sound == null) {
            sound = event.getOriginalSound();
        }
        if (sound == null || !TOTEM_USE_SOUND.equals(sound.getLocation())) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }

        double dx = sound.getX() - player.getX();
        double dy = sound.getY() - player.getY();
        double dz = sound.getZ() - player.getZ();
        // Squared distance avoids a square root: 36 is a 6-block radius, so a totem used 7 blocks
        // away (49) is ignored.
        if ((dx * dx + dy * dy + dz * dz) > 36.0D) {
            return;
        }

        // Only arms the window; onClientTick decides over the next ticks whether the save was this
        // player's.
        pendingTotemSoundTicks = 12;
    }

    public static void render(
            GuiGraphics graphics,
            Minecraft mc,
            Player player,
            int startX,
            int startY,
            int currentHealth,
            int maxHealthPoints,
            int absorptionPoints,
            boolean overflowingBars,
            float renderTime
    ) {
        if (!Config.TOTEM_HEART_REBUILD.get() || animationStartTicks < 0.0F) {
            return;
        }
        // Creative and spectator players show no health hearts, so the animation is cancelled
        // rather than paused.
        if (player == null || mc.level == null || mc.gameMode == null
                || mc.gameMode.getPlayerMode().isCreative() || player.isSpectator()) {
            animationStartTicks = -1.0F;
            return;
        }

        // Clamped at zero so a start ahead of renderTime draws nothing instead of negative
        // progress.
        float elapsed = Math.max(0.0F, renderTime - animationStartTicks);
        float duration = Config.TOTEM_HEART_REBUILD_DURATION.get().floatValue();
        float stagger = Config.TOTEM_HEART_REBUILD_STAGGER.get().floatValue();
        // Recomputed every frame from live health, so hearts gained or lost mid-animation change
        // both the count and the end time.
        int targetCount = getTargetHeartCount(currentHealth, maxHealthPoints, absorptionPoints, overflowingBars);
        if (targetCount <= 0) {
            animationStartTicks = -1.0F;
            return;
        }

        // The last heart starts (count-1)*stagger ticks after the first and then runs duration
        // ticks: duration 20, stagger 2 and 10 hearts give 20+9*2 = 38, and the state is cleared
        // once elapsed passes 40.
        float totalDuration = duration + Math.max(0, targetCount - 1) * stagger;
        if (elapsed > totalDuration + 2.0F) {
            animationStartTicks = -1.0F;
            return;
        }

        renderTargets(
                graphics,
                mc,
                startX,
                startY,
                currentHealth,
                maxHealthPoints,
                absorptionPoints,
                overflowingBars,
                elapsed,
                duration,
                stagger,
                Config.TOTEM_HEART_REBUILD_PARTICLES.get(),
                Config.TOTEM_HEART_REBUILD_SPREAD.get().floatValue(),
                animationSeed);

        graphics.flush();
    }

    public static void renderConfigPreview(
            GuiGraphics graphics,
            int startX,
            int startY,
            float previewTimeTicks,
            int targetHeartCount,
            float duration,
            float stagger,
            int particleCount,
            float spread
    ) {
        if (targetHeartCount <= 0) {
            return;
        }

        float totalDuration = duration + Math.max(0, targetHeartCount - 1) * stagger;
        float pause = 18.0F;
        // Loops for a settings screen: a 38-tick animation gives a 56-tick cycle whose last 18
        // ticks draw nothing; a negative modulo result is shifted back into range.
        float cycle = Math.max(1.0F, totalDuration + pause);
        float elapsed = previewTimeTicks % cycle;
        if (elapsed < 0.0F) {
            elapsed += cycle;
        }
        if (elapsed > totalDuration) {
            return;
        }

        long seed = 5723071746451730292L;
        for (int i = 0; i < targetHeartCount; i++) {
            // mc is null and the bounce off, so preview hearts sit in flat rows and slot i doubles
            // as the ordinal.
            renderHeartAssembly(graphics, null, startX, startY, i, i, elapsed, duration, stagger, particleCount, spread, seed, false);
        }
        graphics.flush();
    }

    private static void renderTargets(
            GuiGraphics graphics,
            Minecraft mc,
            int startX,
            int startY,
            int currentHealth,
            int maxHealthPoints,
            int absorptionPoints,
            boolean overflowingBars,
            float elapsed,
            float duration,
            float stagger,
            int particleCount,
            float spread,
            long seed
    ) {
        int healthSlots;
        int absorptionSlots;
        int absorptionStartIndex;

        // These slot counts must match getTargetHeartCount, which sets the animation's total
        // duration from the same numbers.
        if (overflowingBars) {
            healthSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
            absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, healthSlots);
            absorptionStartIndex = healthSlots;
        } else {
            healthSlots = Mth.ceil(maxHealthPoints / 2.0F);
            absorptionSlots = Mth.ceil(absorptionPoints / 2.0F);
            absorptionStartIndex = healthSlots;
        }

        // Only filled health slots get particles and come before absorption, so ordinals, and thus
        // start times, run from slot 0 through the absorption hearts.
        int filledHealthSlots = Math.min(healthSlots, Mth.ceil(currentHealth / 2.0F));
        int ordinal = 0;
        for (int i = 0; i < filledHealthSlots; i++) {
            renderHeartAssembly(graphics, mc, startX, startY, i, ordinal++, elapsed, duration, stagger, particleCount, spread, seed, true);
        }
        for (int i = 0; i < absorptionSlots; i++) {
            // Absorption hearts take slots after all max-health slots; without overflowing bars,
            // 20 max health puts the first one at slot 10, row 1.
            renderHeartAssembly(graphics, mc, startX, startY, absorptionStartIndex + i, ordinal++, elapsed, duration, stagger, particleCount, spread, seed, true);
        }
    }

    private static void renderHeartAssembly(
            GuiGraphics graphics,
            Minecraft mc,
            int startX,
            int startY,
            int logicalHeartIndex,
            int ordinal,
            float elapsed,
            float duration,
            float stagger,
            int particleCount,
            float spread,
            long seed,
            boolean useHudBounce
    ) {
        // Each heart starts ordinal*stagger ticks late: ordinal 3, stagger 2, duration 20 and
        // elapsed 16 give (16-6)/20 = 0.5; a duration below 1 counts as 1 to avoid dividing by
        // zero.
        float localProgress = (elapsed - ordinal * stagger) / Math.max(1.0F, duration);
        // Hearts not yet started or already finished draw nothing.
        if (localProgress <= 0.0F || localProgress >= 1.0F) {
            return;
        }

        float progress = Mth.clamp(localProgress, 0.0F, 1.0F);
        float eased = smoother01(progress);
        // Rows stack upward: slot 13 is row 1, column 3, at startX+24 and startY-10.
        int row = logicalHeartIndex / HEARTS_PER_ROW;
        int col = logicalHeartIndex % HEARTS_PER_ROW;
        int heartX = startX + col * HEART_SPACING_X;
        int heartY = useHudBounce && mc != null
                ? getHeartY(mc, startY, row, logicalHeartIndex)
                : startY - row * HEART_SPACING_Y;

        // Offsets to the middle of the 9-pixel heart sprite.
        float centerX = heartX + 4.5F;
        float centerY = heartY + 4.5F;

        for (int particle = 0; particle < particleCount; particle++) {
            // The key depends only on seed, heart slot and particle number, so every frame
            // rebuilds the same paths; key+1 to key+7 give each particle separate random traits.
            long key = seed ^ (logicalHeartIndex * 0x9E3779B97F4A7C15L) ^ (particle * 0xD1B54A32D192ED03L);
            float angle = random01(key) * (Mth.TWO_PI);
            float radius = spread * (0.58F + random01(key + 1L) * 0.72F);
            float direction = random01(key + 2L) < 0.5F ? -1.0F : 1.0F;
            float turns = 1.5F + random01(key + 3L) * 1.35F;
            // remaining falls from 1 to 0 as eased progress grows, so each particle spirals
            // inward, its radius shrinking and its extra angle of up to turns radians unwinding
            // until it lands on the centre.
            float remaining = 1.0F - eased;
            float curvedAngle = angle + direction * remaining * turns;
            float px = centerX + Mth.cos(curvedAngle) * radius * remaining;
            // The vertical radius is squashed to 0.68 and given up to ±2 pixels of jitter that
            // also fades out at the centre.
            float py = centerY + Mth.sin(curvedAngle) * radius * 0.68F * remaining
                    + (random01(key + 4L) - 0.5F) * 4.0F * remaining;
            // Fades in over the first 12% and out over the last 24% of the heart's progress; at
            // 0.5 both are 1.
            float fadeIn = Mth.clamp(progress / 0.12F, 0.0F, 1.0F);
            float fadeOut = Mth.clamp((1.0F - progress) / 0.24F, 0.0F, 1.0F);
            float alpha = fadeIn * fadeOut * (0.68F + random01(key + 5L) * 0.32F);
            int size = random01(key + 6L) > 0.78F ? 2 : 1;

            float colorChoice = random01(key + 7L);
            // Roughly 18% pale, 40% gold and 42% orange particles; about 22% are 2 pixels wide.
            int baseColor = colorChoice < 0.18F ? 0xFFFFF1B0 : (colorChoice < 0.58F ? 0xFFFFD45A : 0xFFFFA62E);
            int color = withAlpha(baseColor, alpha);

            int drawX = Math.round(px - size * 0.5F);
            int drawY = Math.round(py - size * 0.5F);
            graphics.fill(drawX, drawY, drawX + size, drawY + size, color);
        }

        // A cross-shaped glint covers the last third: at progress 0.83 glintProgress is 0.5 and
        // its alpha peaks at 0.78; arms are 2 pixels before that point and 1 after.
        if (progress > 0.66F) {
            float glintProgress = (progress - 0.66F) / 0.34F;
            float glintAlpha = (float) Math.sin(glintProgress * Math.PI) * 0.78F;
            int glintColor = withAlpha(0xFFFFE789, glintAlpha);
            int cx = Math.round(centerX);
            int cy = Math.round(centerY);
            int arm = glintProgress < 0.5F ? 2 : 1;
            graphics.fill(cx - arm, cy, cx + arm + 1, cy + 1, glintColor);
            graphics.fill(cx, cy - arm, cx + 1, cy + arm + 1, glintColor);
        }
    }

    private static int getHeartY(Minecraft mc, int startY, int row, int logicalHeartIndex) {
        float customBounce = 0.0F;
        if (Config.CUSTOM_REGENERATION_EFFECT.get()) {
            customBounce = Animation.getRegenBounce(mc, logicalHeartIndex, RegenerationWaveState.get());
        }

        // The bounce is divided by 2.3 and eased with 3t²-2t³ before being subtracted, so a
        // positive bounce lifts the heart with the regeneration wave; with the custom effect off
        // it stays 0.
        float easedBounce = customBounce / 2.3F;
        easedBounce = easedBounce * easedBounce * (3.0F - 2.0F * easedBounce);
        return (int) (startY - row * HEART_SPACING_Y - easedBounce);
    }

    /**
     * Same slot rules as renderTargets: health 7, max 20 and absorption 4 give min(10, 4) + 2 = 6
     * hearts.
     */
    private static int getTargetHeartCount(int currentHealth, int maxHealthPoints, int absorptionPoints, boolean overflowingBars) {
        if (overflowingBars) {
            int normalSlots = OverflowingBarsCompat.getNormalHeartSlots(maxHealthPoints);
            int filledHealth = Math.min(normalSlots, Mth.ceil(currentHealth / 2.0F));
            int absorptionSlots = OverflowingBarsCompat.getAbsorptionHeartSlots(absorptionPoints, normalSlots);
            return filledHealth + absorptionSlots;
        }

        int maxHealthSlots = Mth.ceil(maxHealthPoints / 2.0F);
        int filledHealth = Math.min(maxHealthSlots, Mth.ceil(currentHealth / 2.0F));
        int absorptionSlots = Mth.ceil(absorptionPoints / 2.0F);
        return filledHealth + absorptionSlots;
    }

    private static void startAnimation(Minecraft mc, Player player) {
        animationStartTicks = HeartAnimationClock.getTicks(mc);
        // Seed from the player's UUID mixed with the level's game time, so each save gets a new
        // particle layout that stays fixed for the whole animation.
        animationSeed = mix64(player.getUUID().getMostSignificantBits() ^ player.getUUID().getLeastSignificantBits()
                ^ (mc.level == null ? 0L : mc.level.getGameTime()));
    }

    /**
     * Quintic ease 6t^5-15t^4+10t^3, flat at both ends: 0.5 maps to 0.5 and 0.25 to about 0.10.
     */
    private static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }

    private static int withAlpha(int rgb, float alpha) {
        // Rounds, so alpha 0.5 gives 128; the colour's own alpha bits are replaced.
        int a = Mth.clamp(Math.round(alpha * 255.0F), 0, 255);
        return (rgb & 0x00FFFFFF) | (a << 24);
    }

    private static float random01(long seed) {
        long mixed = mix64(seed);
        // Top 24 bits of the mixed value over 2^24, giving 0 up to just below 1.
        return (mixed >>> 40) / 16777216.0F;
    }

    private static long mix64(long value) {
        // Alternating xor-shifts and multiplications spread each input bit across the result, so
        // neighbouring keys like key and key+1 give unrelated values.
        value ^= value >>> 30;
        value *= 0xBF58476D1CE4E5B9L;
        value ^= value >>> 27;
        value *= 0x94D049BB133111EBL;
        value ^= value >>> 31;
        return value;
    }

    /**
     * Leaves clientTickCounter and animationSeed alone: the counter must keep growing, and
     * startAnimation makes a new seed anyway.
     */
    public static void resetAll() {
        trackedPlayer = null;
        trackedLevel = null;
        lastHeldTotemTick = Long.MIN_VALUE / 4L;
        pendingTotemSoundTicks = 0;
        animationStartTicks = -1.0F;
    }
}
