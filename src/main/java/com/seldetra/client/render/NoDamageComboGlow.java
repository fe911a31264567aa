/*
 * Tracks a no-damage combo from client events and turns it into a fading, pulsing heart glow.
 * onClientTick runs every tick: it asks the server for stats every 20 animation ticks, watches
 * hurtTime for damage, and counts new kills from the stat totals. onAttackEntity counts hits. Both
 * compare the counts to the configured thresholds through setTargetVisible, which records the
 * start of a fade. The HUD reads isActive, getProgress and renderHeart with render times that must
 * come from HeartAnimationClock, since fades are timed on that clock. renderPreviewHeart draws the
 * same glow from explicit values without touching combo state.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.config.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;

/**
 * Optional HUD-only feedback: enough consecutive hits or kills without the
 * local player taking damage makes their hearts softly pulse.
 *
 * Full health is not required, but damage, death, or respawn resets the combo.
 */
@EventBusSubscriber(modid = "seldetra", value = Dist.CLIENT)
public final class NoDamageComboGlow {
    /**
     * A different LocalPlayer instance for the current player, e.g. after respawning, triggers
     * initializeFor, which clears the combo.
     */
    private static LocalPlayer trackedPlayer;
    private static int comboHits;
    private static int comboKills;
    /**
     * Baseline stat total; only increases above it count as new kills.
     */
    private static int lastTotalKills;
    /**
     * hurtTime from the previous tick, kept so damage is caught once, on its rising edge.
     */
    private static int lastHurtTime;
    private static float lastStatsRequestTime;
    /**
     * Number of stats requests sent since the baseline was last reset; below 2, the totals only
     * move the baseline.
     */
    private static int statsRequests;
    private static boolean targetVisible;
    /**
     * Glow progress at the moment the latest fade began, so a reversed fade continues from where
     * it was.
     */
    private static float transitionFrom;
    /**
     * -1 means no fade is recorded, and getProgress then snaps straight to 0 or 1.
     */
    private static float transitionStartTime = -1.0F;

    private NoDamageComboGlow() {
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        if (player == null || mc.level == null) {
            resetAll();
            return;
        }

        // Ticks come from the same clock the HUD renders with. That clock stops while the pause
        // menu is open, so stats requests stop too.
        float time = HeartAnimationClock.getTicks(mc);

        // On the first tick for a new player, the state is only initialised; nothing is counted.
        if (trackedPlayer != player) {
            initializeFor(player, time);
            return;
        }

        // The server sends the stat totals only when the client asks for them, so they are asked
        // for once a second.
        if (time - lastStatsRequestTime >= 20.0F) {
            // The time of each request is stored so the next one goes out 20 animation ticks
            // later.
            player.connection.send(new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.REQUEST_STATS));
            lastStatsRequestTime = time;
            statsRequests++;
        }

        // While the glow is disabled, the baseline follows the current total and statsRequests is
        // cleared. Re-enabling therefore never counts kills made while it was off.
        if (!Config.NO_DAMAGE_COMBO_GLOW.get()) {
            comboHits = 0;
            comboKills = 0;
            lastTotalKills = getTotalKills(player);
            statsRequests = 0;
            setTargetVisible(false, time);
            lastHurtTime = player.hurtTime;
            return;
        }

        // Death clears the combo the same way damage does.
        if (player.isDeadOrDying() || player.getHealth() <= 0.0F) {
            comboHits = 0;
            comboKills = 0;
            lastTotalKills = getTotalKills(player);
            statsRequests = 0;
            setTargetVisible(false, time);
            lastHurtTime = player.hurtTime;
            return;
        }

        // Only the tick where hurtTime rises from 0 resets, so one hit resets the combo once, not
        // on every tick of the hurt animation.
        if (player.hurtTime > 0 && lastHurtTime <= 0) {
            comboHits = 0;
            comboKills = 0;
            lastTotalKills = getTotalKills(player);
            statsRequests = 0;
            setTargetVisible(false, time);
            lastHurtTime = player.hurtTime;
            return;
        }
        lastHurtTime = player.hurtTime;

        int totalKills = getTotalKills(player);
        // A drop in the stat total moves the baseline down and clears kills instead of counting a
        // negative difference. Until a request sent after the baseline was taken has been answered
        // (surely by the second one), the totals only set the baseline, so kills from before it are
        // not counted.
        if (totalKills < lastTotalKills || statsRequests < 2) {
            lastTotalKills = totalKills;
            comboKills = 0;
        } else if (totalKills > lastTotalKills) {
            // For example, with a baseline of 12 and a new total of 15, comboKills grows by 3.
            comboKills += totalKills - lastTotalKills;
            lastTotalKills = totalKills;
        }

        setTargetVisible(hasReachedThreshold(), time);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof LocalPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // Only client-side attacks on living targets count.
        if (!player.level().isClientSide || !target.isAlive()) {
            return;
        }

        if (!Config.NO_DAMAGE_COMBO_GLOW.get()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // Attack events for any player other than the current local one are ignored.
        if (mc.player != player || player.isDeadOrDying()) {
            return;
        }

        // A hit arriving before the first tick for this player initialises the state first, so the
        // hit is counted against a fresh combo.
        if (trackedPlayer != player) {
            initializeFor(player, HeartAnimationClock.getTicks(mc));
        }
        // Counted when the attack is made; an attack that lands damage counts the same as any
        // other.
        comboHits++;
        setTargetVisible(hasReachedThreshold(), HeartAnimationClock.getTicks(mc));
    }

    public static boolean isActive() {
        // True while the glow is wanted, or while the last fade began from a visible glow, so a
        // fade-out keeps being drawn.
        return Config.NO_DAMAGE_COMBO_GLOW.get() && (targetVisible || transitionFrom > 0.001F);
    }

    public static float getProgress(float renderTime) {
        if (!Config.NO_DAMAGE_COMBO_GLOW.get()) {
            return 0.0F;
        }
        if (transitionStartTime < 0.0F) {
            return targetVisible ? 1.0F : 0.0F;
        }

        float duration = Config.NO_DAMAGE_COMBO_FADE_DURATION.get().floatValue();
        // A fade duration of (almost) zero jumps straight to the target. For example, with
        // duration 10, a fade toward visible that started at time 100 from 0 gives 0.5 at render
        // time 105.
        float raw = duration <= 0.001F
                ? 1.0F
                : Mth.clamp((renderTime - transitionStartTime) / duration, 0.0F, 1.0F);
        float smooth = smoother01(raw);
        // Eases from the recorded start value toward 1 or 0, so reversing mid-fade causes no jump.
        return Mth.lerp(smooth, transitionFrom, targetVisible ? 1.0F : 0.0F);
    }

    public static void renderHeart(net.minecraft.client.gui.GuiGraphics graphics, int x, int y, boolean halfHeart, float heartAlpha, float renderTime) {
        float progress = getProgress(renderTime);
        // The heart's own alpha scales the glow, so a fading heart takes its glow with it.
        if (progress <= 0.002F || heartAlpha <= 0.002F) {
            return;
        }

        float strength = Config.NO_DAMAGE_COMBO_GLOW_STRENGTH.get().floatValue();
        float pulseSpeed = Config.NO_DAMAGE_COMBO_PULSE_SPEED.get().floatValue();
        drawGlow(graphics, x, y, halfHeart, heartAlpha * progress, strength, pulseSpeed, renderTime);
    }

    public static void renderPreviewHeart(
            net.minecraft.client.gui.GuiGraphics graphics,
            int x,
            int y,
            boolean halfHeart,
            float previewProgress,
            float strength,
            float pulseSpeed,
            float renderTime
    ) {
        // Preview values are clamped into the ranges the HUD path gets from config. Combo state
        // and the enable switch are not consulted.
        drawGlow(
                graphics,
                x,
                y,
                halfHeart,
                Mth.clamp(previewProgress, 0.0F, 1.0F),
                Mth.clamp(strength, 0.0F, 1.0F),
                Math.max(0.0F, pulseSpeed),
                renderTime
        );
    }

    /**
     * Starts a recorded fade at progress 0 with no target, so the glow stays hidden until a
     * threshold is met.
     */
    private static void initializeFor(LocalPlayer player, float time) {
        trackedPlayer = player;
        comboHits = 0;
        comboKills = 0;
        lastTotalKills = getTotalKills(player);
        lastHurtTime = player.hurtTime;
        // The first stats request goes out on the next tick.
        lastStatsRequestTime = Float.NEGATIVE_INFINITY;
        statsRequests = 0;
        targetVisible = false;
        transitionFrom = 0.0F;
        transitionStartTime = time;
    }

    private static int getTotalKills(LocalPlayer player) {
        // Sums the mob-kill and player-kill stats as last received from the server, each floored
        // at 0.
        int mobKills = player.getStats().getValue(Stats.CUSTOM.get(Stats.MOB_KILLS));
        int playerKills = player.getStats().getValue(Stats.CUSTOM.get(Stats.PLAYER_KILLS));
        return Math.max(0, mobKills) + Math.max(0, playerKills);
    }

    private static boolean hasReachedThreshold() {
        int requiredKills = Config.NO_DAMAGE_COMBO_KILLS.get();
        int requiredHits = Config.NO_DAMAGE_COMBO_HITS.get();

        // A requirement of 0 disables that path; with both at 0 the glow never turns on. Either
        // path alone is enough.
        boolean killsReached = requiredKills > 0 && comboKills >= requiredKills;
        boolean hitsReached = requiredHits > 0 && comboHits >= requiredHits;
        return killsReached || hitsReached;
    }

    private static void setTargetVisible(boolean visible, float time) {
        // When visibility is unchanged, this returns early so an ongoing fade is not restarted
        // every tick.
        if (visible == targetVisible) {
            return;
        }
        // Progress is read before targetVisible flips, because getProgress needs the old target to
        // give the current value.
        transitionFrom = getProgress(time);
        transitionStartTime = time;
        targetVisible = visible;
    }

    /**
     * The stats request fields are left as they are; initializeFor resets them when the next
     * player appears.
     */
    public static void resetAll() {
        trackedPlayer = null;
        comboHits = 0;
        comboKills = 0;
        lastTotalKills = 0;
        lastHurtTime = 0;
        targetVisible = false;
        transitionFrom = 0.0F;
        transitionStartTime = -1.0F;
    }

    private static void drawGlow(
            net.minecraft.client.gui.GuiGraphics graphics,
            int x,
            int y,
            boolean halfHeart,
            float progress,
            float strength,
            float pulseSpeed,
            float renderTime
    ) {
        if (progress <= 0.002F || strength <= 0.002F) {
            return;
        }

        // Several alpha layers of single pixels over the 9x9 heart sprite
        // fake a soft glow.
        float breathing = 1.0F;
        if (pulseSpeed > 0.001F) {
            // Breathing swings between 0.70 and 1.00. With pulseSpeed 1 the period is 2π/0.2 ≈
            // 31.4 ticks, about 1.6 s at 20 ticks per second.
            breathing = 0.70F + 0.30F * (0.5F + 0.5F * Mth.sin(renderTime * pulseSpeed * 0.20F));
        }

        // The square root lifts low strengths, e.g. 0.25 becomes 0.5.
        float visibleStrength = Mth.sqrt(Mth.clamp(strength, 0.0F, 1.0F));
        float intensity = Mth.clamp(progress * visibleStrength * breathing, 0.0F, 1.0F);
        if (intensity <= 0.002F) {
            return;
        }

        // Outer glow layer.
        glowPixel(graphics, x, y, 1, 1, 0xFFFFB52E, intensity * 0.18F, halfHeart);
        glowPixel(graphics, x, y, 2, 1, 0xFFFFC23D, intensity * 0.28F, halfHeart);
        glowPixel(graphics, x, y, 3, 1, 0xFFFFD45C, intensity * 0.32F, halfHeart);
        glowPixel(graphics, x, y, 5, 1, 0xFFFFC23D, intensity * 0.22F, halfHeart);
        glowPixel(graphics, x, y, 6, 1, 0xFFFFB52E, intensity * 0.14F, halfHeart);

        glowPixel(graphics, x, y, 0, 2, 0xFFFFB52E, intensity * 0.16F, halfHeart);
        glowPixel(graphics, x, y, 1, 2, 0xFFFFC84A, intensity * 0.30F, halfHeart);
        glowPixel(graphics, x, y, 2, 2, 0xFFFFDC70, intensity * 0.48F, halfHeart);
        glowPixel(graphics, x, y, 3, 2, 0xFFFFF0B0, intensity * 0.58F, halfHeart);
        glowPixel(graphics, x, y, 4, 2, 0xFFFFDC70, intensity * 0.38F, halfHeart);
        glowPixel(graphics, x, y, 5, 2, 0xFFFFC84A, intensity * 0.24F, halfHeart);
        glowPixel(graphics, x, y, 6, 2, 0xFFFFB52E, intensity * 0.16F, halfHeart);
        glowPixel(graphics, x, y, 7, 2, 0xFFFFA91F, intensity * 0.12F, halfHeart);

        glowPixel(graphics, x, y, 1, 3, 0xFFFFC23D, intensity * 0.24F, halfHeart);
        glowPixel(graphics, x, y, 2, 3, 0xFFFFD96A, intensity * 0.38F, halfHeart);
        glowPixel(graphics, x, y, 3, 3, 0xFFFFE99A, intensity * 0.42F, halfHeart);
        glowPixel(graphics, x, y, 4, 3, 0xFFFFD96A, intensity * 0.30F, halfHeart);
        glowPixel(graphics, x, y, 5, 3, 0xFFFFC23D, intensity * 0.18F, halfHeart);

        glowPixel(graphics, x, y, 2, 4, 0xFFFFC84A, intensity * 0.22F, halfHeart);
        glowPixel(graphics, x, y, 3, 4, 0xFFFFD96A, intensity * 0.28F, halfHeart);
        glowPixel(graphics, x, y, 4, 4, 0xFFFFC84A, intensity * 0.22F, halfHeart);
        glowPixel(graphics, x, y, 2, 5, 0xFFFFB52E, intensity * 0.14F, halfHeart);
        glowPixel(graphics, x, y, 3, 5, 0xFFFFC23D, intensity * 0.18F, halfHeart);
        glowPixel(graphics, x, y, 4, 5, 0xFFFFB52E, intensity * 0.14F, halfHeart);
        // These two pixels sit in row 0, above the heart fill. Glow pixels are not masked by the
        // fill, so the glow spills past the outline.
        glowPixel(graphics, x, y, 2, 0, 0xFFFFD45C, intensity * 0.30F, halfHeart);
        glowPixel(graphics, x, y, 5, 0, 0xFFFFC23D, intensity * 0.20F, halfHeart);

        // Bright highlight in the upper left of the heart.
        glowPixel(graphics, x, y, 2, 1, 0xFFFFF1B8, intensity * 0.58F, halfHeart);
        glowPixel(graphics, x, y, 3, 1, 0xFFFFFFFF, intensity * 0.76F, halfHeart);
        glowPixel(graphics, x, y, 2, 2, 0xFFFFFFFF, intensity * 0.62F, halfHeart);
        glowPixel(graphics, x, y, 3, 2, 0xFFFFFFFF, intensity * 0.48F, halfHeart);

        // Small corner accents.
        glowPixel(graphics, x, y, 0, 3, 0xFFFFB52E, intensity * 0.18F, halfHeart);
        glowPixel(graphics, x, y, 7, 3, 0xFFFFB52E, intensity * 0.14F, halfHeart);
        glowPixel(graphics, x, y, 1, 6, 0xFFFFB52E, intensity * 0.14F, halfHeart);
        glowPixel(graphics, x, y, 6, 6, 0xFFFFB52E, intensity * 0.12F, halfHeart);
    }

    private static void glowPixel(
            net.minecraft.client.gui.GuiGraphics graphics,
            int heartX,
            int heartY,
            int localX,
            int localY,
            int rgb,
            float alpha,
            boolean halfHeart
    ) {
        if (alpha <= 0.002F) {
            return;
        }
        // Like the shine, a half heart keeps only columns 0..4.
        if (halfHeart && localX > 4) {
            return;
        }

        // Rounds instead of truncating, e.g. 0.5 gives 128.
        int a = Mth.clamp(Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 0, 255);
        int color = (a << 24) | (rgb & 0x00FFFFFF);
        graphics.fill(heartX + localX, heartY + localY, heartX + localX + 1, heartY + localY + 1, color);
    }

    private static float smoother01(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
    }
}
