/*
 * Draws the HUD heart icons and layers small pixel effects on top of them: gradual freeze tint,
 * hardcore markings, fire frames, the absorption shine, the XP wave, a water fill and falling rain
 * droplets. The hearts cover player health, absorption, Overflowing Bars overflow hearts and
 * config-screen previews. The hearts use vanilla sprites or the Overflowing Bars atlas, and every
 * blit respects the PartialHeartsCompat pixel mask. Water and rain work in three steps each frame.
 * First, beginUnderwaterFrame and beginRainFrame clear the per-frame slot lists and advance their
 * smoothing or schedule. Next, each heart draw registers its position. Last,
 * renderUnderwaterOverlays and renderRainDrops paint over every registered slot. All of this state
 * is static, so the begin → draw → render order must hold within a frame.
 */
package com.seldetra;

import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.client.render.PoisonBubbleRenderer;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.config.Config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

/**
 * Shared heart rendering helper.
 *
 * Hearts are drawn with the game's heart sprites. Animated FX in this mod are drawn
 * as very small pixel-art overlays on top.
 */
public final class HeartRenderer {
    /**
     * Every member is static, so the constructor is private and the class is never instantiated.
     */
    private HeartRenderer() {
    }

    // Vanilla heart sprites.
    private static final ResourceLocation EMPTY_HEART = vanillaHud("heart/container");
    private static final ResourceLocation EMPTY_HEART_FLASH = vanillaHud("heart/container_blinking");

    private static final ResourceLocation NORMAL_FULL = vanillaHud("heart/full");
    private static final ResourceLocation NORMAL_HALF = vanillaHud("heart/half");

    private static final ResourceLocation POISON_FULL = vanillaHud("heart/poisoned_full");
    private static final ResourceLocation POISON_HALF = vanillaHud("heart/poisoned_half");

    private static final ResourceLocation WITHER_FULL = vanillaHud("heart/withered_full");
    private static final ResourceLocation WITHER_HALF = vanillaHud("heart/withered_half");

    private static final ResourceLocation ABSORB_FULL = vanillaHud("heart/absorbing_full");
    private static final ResourceLocation ABSORB_HALF = vanillaHud("heart/absorbing_half");
    private static final ResourceLocation ABSORB_HARDCORE_FULL = vanillaHud("heart/absorbing_hardcore_full");
    private static final ResourceLocation ABSORB_HARDCORE_HALF = vanillaHud("heart/absorbing_hardcore_half");

    private static final ResourceLocation FROZEN_FULL = vanillaHud("heart/frozen_full");
    private static final ResourceLocation FROZEN_HALF = vanillaHud("heart/frozen_half");

    // Overflowing Bars icon atlas.
    private static final ResourceLocation OVERFLOWING_BARS_ICONS =
            ResourceLocation.fromNamespaceAndPath("overflowingbars", "textures/gui/icons.png");

    /**
     * Prefixes "hud/" and uses the default namespace, so "heart/full" becomes a sprite id under
     * the vanilla namespace, the form blitSprite takes.
     */
    private static ResourceLocation vanillaHud(String path) {
        return ResourceLocation.withDefaultNamespace("hud/" + path);
    }

    // Draws the empty heart container.
    public static void drawEmptyHeart(GuiGraphics g, int x, int y) {
        // Full opacity; the alpha overload handles the actual drawing.
        drawEmptyHeart(g, x, y, 1.0F);
    }

    // Same vanilla empty container, drawn with the given alpha.
    public static void drawEmptyHeart(GuiGraphics g, int x, int y, float alpha) {
        // Uses the client player, which may be null. In that case usesHardcoreHeartTextures falls
        // back to the client level's hardcore flag, so the container still switches to the
        // hardcore variant in hardcore worlds.
        drawHeart(g, x, y, getHeartSprite(Gui.HeartType.CONTAINER, Minecraft.getInstance().player, false, false), alpha);
    }

    /**
     * Blinking container variant, the one vanilla shows while health is flashing; it is drawn at
     * full opacity here.
     */
    public static void drawEmptyHeartFlash(GuiGraphics g, int x, int y) {
        drawEmptyHeartFlash(g, x, y, 1.0F);
    }
    public static void drawEmptyHeartFlash(GuiGraphics g, int x, int y, float alpha) {
        // Same sprite lookup as drawEmptyHeart, with the blinking flag set instead.
        drawHeart(g, x, y, getHeartSprite(Gui.HeartType.CONTAINER, Minecraft.getInstance().player, false, true), alpha);
    }

    // Draw the active player health heart with vanilla sprites, then add animation effect layers.
    public static void drawHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        // Order matters here. The base sprite comes first. The poison, underwater and rain
        // registrations draw nothing yet; they only record this heart for the later render passes.
        // The fire is painted last.
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            // Fire pixels cover the hardcore markings, so those markings are copied back from the
            // same styled sprite over the flames.
            redrawHardcoreStyledDetails(g, player, x, y, false, alpha);
        }
    }

    // Config preview: draws a normal player-health style heart without effect support.
    public static void drawConfigNormalHealthHeart(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        Player player = Minecraft.getInstance().player;
        // A preview only: always the NORMAL type with no freeze blend, no effects and no
        // registration, so no water, rain or fire ever appears on it.
        drawHeart(g, x, y, getHeartSprite(Gui.HeartType.NORMAL, player, halfHeart, false), alpha);
    }

    // Main animated health heart.
    public static void drawAnimatedHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        // Runs exactly the same sequence as drawHealthHeart for a full heart.
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreStyledDetails(g, player, x, y, false, alpha);
        }
    }

    public static void drawHalfHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        // The half flag travels to every layer, so the sprite, registrations and hardcore redraw
        // all use their half-heart shapes and column limits.
        drawStyledHealthHeart(g, player, x, y, true, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, true, alpha);
        registerUnderwaterHeart(x, y, true, alpha);
        registerRainHeart(x, y, true, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreStyledDetails(g, player, x, y, true, alpha);
        }
    }

    public static void drawAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        // Shine settings are read from the config on every call, so config changes apply on the
        // next frame. Absorption hearts are never registered with the poison bubble renderer.
        drawAbsorptionHeartVisual(
                g,
                x,
                y,
                false,
                alpha,
                getInGameAbsorptionShineTime(),
                Config.ABSORPTION_SOLAR_GRADIENT.get(),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue()
        );

        // Absorption hearts still take part in the water fill and rain, like health hearts.
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        // Fire on absorption depends only on the fire toggles and whether the client player is
        // burning. Freeze and status effects are ignored, unlike the health-heart rule.
        if (shouldDrawFireOnAbsorptionHeart()) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreAbsorptionDetails(g, Minecraft.getInstance().player, x, y, false, alpha);
        }
    }

    public static void drawAnimatedAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        // No separate animation path; this is the same drawing as drawAbsorptionHeart.
        drawAbsorptionHeart(g, x, y, alpha);
    }

    public static void drawHalfAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        // Half-heart counterpart of drawAbsorptionHeart; the half flag limits the shine and the
        // hardcore markings to columns up to 4.
        drawAbsorptionHeartVisual(
                g,
                x,
                y,
                true,
                alpha,
                getInGameAbsorptionShineTime(),
                Config.ABSORPTION_SOLAR_GRADIENT.get(),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue()
        );

        registerUnderwaterHeart(x, y, true, alpha);
        registerRainHeart(x, y, true, alpha);

        if (shouldDrawFireOnAbsorptionHeart()) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreAbsorptionDetails(g, Minecraft.getInstance().player, x, y, true, alpha);
        }
    }

    // === Overflowing Bars support ===
    // Base orange heart sprite, matching the normal Overflowing Bars texture layout.
    // With a special style (frozen, wither, poison) the styled health heart is drawn
    // instead of the orange Overflowing Bars heart.
    public static void drawOverflowingHealthHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        // True when the player is freezing, or when effect support is on and wither or poison is
        // active. The overflow heart then looks like the styled health heart instead of the orange
        // atlas heart.
        boolean specialStyle = usesSpecialHealthStyle(player);

        if (specialStyle) {
            drawStyledHealthHeart(g, player, x, y, halfHeart, alpha);
        } else {
            // The orange atlas heart gets the absorption hardcore markings rather than the
            // health-sprite detail pixels.
            drawOverflowingOrangeHeart(g, x, y, halfHeart, alpha);
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
        }

        // Only styled hearts feed the poison bubbles; the plain orange heart never registers
        // there.
        if (specialStyle) {
            PoisonBubbleRenderer.registerHeart(player, x, y, halfHeart, alpha);
        }
        registerUnderwaterHeart(x, y, halfHeart, alpha);
        registerRainHeart(x, y, halfHeart, alpha);

        // The health overflow heart uses the player-heart fire rules even when drawn orange, and
        // the redraw after the fire matches whichever base was drawn.
        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            if (specialStyle) {
                redrawHardcoreStyledDetails(g, player, x, y, halfHeart, alpha);
            } else {
                redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
            }
        }
    }

    public static void drawOverflowingAbsorptionHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        // Differs from drawOverflowingHealthHeart only in how fire is decided.
        boolean specialStyle = usesSpecialHealthStyle(player);

        if (specialStyle) {
            drawStyledHealthHeart(g, player, x, y, halfHeart, alpha);
        } else {
            drawOverflowingOrangeHeart(g, x, y, halfHeart, alpha);
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
        }

        if (specialStyle) {
            PoisonBubbleRenderer.registerHeart(player, x, y, halfHeart, alpha);
        }
        registerUnderwaterHeart(x, y, halfHeart, alpha);
        registerRainHeart(x, y, halfHeart, alpha);

        // A styled heart follows the player-heart fire rules, while the orange heart follows the
        // absorption-only rule.
        if (specialStyle ? shouldDrawFireOnPlayerHeart(player) : shouldDrawFireOnAbsorptionHeart()) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            if (specialStyle) {
                redrawHardcoreStyledDetails(g, player, x, y, halfHeart, alpha);
            } else {
                redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
            }
        }
    }

    public static void drawOverflowingUnderlyingHealthHeart(GuiGraphics g, Player player, int x, int y) {
        // Convenience overload at full opacity.
        drawOverflowingUnderlyingHealthHeart(g, player, x, y, 1.0F);
    }


    // Draw the real health heart under Overflowing Bars overflow hearts.
    public static void drawOverflowingUnderlyingHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        // Lies under the overflow hearts, so it gets no poison registration and no fire. Water and
        // rain are still registered, and their slot merging folds this heart into the overflow
        // heart drawn at the same x.
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);
    }

    // Absorption heart under Overflowing Bars overflow hearts; the solar shine is only
    // added when it is enabled.
    public static void drawOverflowingUnderlyingAbsorptionHeart(GuiGraphics g, Player player, int x, int y) {
        // With a special style the player's styled health heart replaces the absorption sprite,
        // matching drawOverflowingAbsorptionHeart.
        if (usesSpecialHealthStyle(player)) {
            drawStyledHealthHeart(g, player, x, y, false, 1.0F);
        } else {
            drawHeart(g, x, y, getAbsorptionHeartSprite(player, false), 1.0F);

            // Commits the batched sprite before the shine's fill pixels, so the shine blends over
            // a heart that has already been drawn.
            g.flush();
            // drawAbsorptionSolarShine does nothing when the shine setting is off or no level is
            // loaded; the sprite and markings are still drawn.
            drawAbsorptionSolarShine(g, x, y, 1.0F, false);
            redrawHardcoreAbsorptionDetails(g, player, x, y, false, 1.0F);
        }
        registerUnderwaterHeart(x, y, false, 1.0F);
        registerRainHeart(x, y, false, 1.0F);
    }

    // === XP wave overlay ===
    // Small green wave drawn over a heart.
    public static void drawXpWave(GuiGraphics g, int x, int y, float strength) {
        // Near-zero strength skips all pixels. The clamp below keeps each colour's alpha at or
        // below its fixed fraction when strength is above 1.
        if (strength <= 0.01F) return;

        strength = Math.max(0F, Math.min(1F, strength));

        // Each colour's alpha is a fixed share of strength. At strength 1, green gets 0.36 × 255 =
        // 91.8, which truncates to 91.
        int soft = applyAlpha(0xFF2EFF4F, 0.18F * strength);
        int green = applyAlpha(0xFF55FF55, 0.36F * strength);
        int lime = applyAlpha(0xFF9DFF4A, 0.50F * strength);
        int yellow = applyAlpha(0xFFE6FF4A, 0.56F * strength);
        int white = applyAlpha(0xFFFFFFFF, 0.42F * strength);

        // Offsets are relative to the heart's top-left corner. Rows y-2 and y-1 sit above the 9×9
        // sprite, and rows y+1 to y+3 narrow downward to form the wave.
        px(g, x + 2, y - 1, green);
        px(g, x + 3, y - 1, lime);
        px(g, x + 4, y - 1, white);
        px(g, x + 5, y - 1, lime);
        px(g, x + 6, y - 1, green);

        px(g, x + 1, y + 1, soft);
        px(g, x + 2, y + 1, green);
        px(g, x + 3, y + 1, lime);
        px(g, x + 4, y + 1, white);
        px(g, x + 5, y + 1, lime);
        px(g, x + 6, y + 1, green);
        px(g, x + 7, y + 1, soft);

        px(g, x + 2, y + 2, soft);
        px(g, x + 3, y + 2, green);
        px(g, x + 4, y + 2, yellow);
        px(g, x + 5, y + 2, green);
        px(g, x + 6, y + 2, soft);

        px(g, x + 3, y + 3, soft);
        px(g, x + 4, y + 3, lime);
        px(g, x + 5, y + 3, soft);

        // Loose sparkle pixels above and beside the main rows.
        px(g, x + 2, y - 2, white);
        px(g, x + 6, y - 2, yellow);
        px(g, x + 1, y, soft);
        px(g, x + 7, y, green);
    }

    // === Underwater heart support ===
    // Keep the main heart sprite from vanilla/built-in rendering, then draw one animated water
    // overlay on top.

    private static final class UnderwaterHeartSlot {
        /**
         * Slots are matched by exact x, so x never changes once a slot is created.
         */
        private final int x;
        /**
         * Mutable because a registration up to one pixel away in y merges into this slot and moves
         * it to the newest y.
         */
        private int y;
        private boolean halfHeart;
        private float heartAlpha;

        private UnderwaterHeartSlot(int x, int y, boolean halfHeart, float heartAlpha) {
            this.x = x;
            this.y = y;
            this.halfHeart = halfHeart;
            this.heartAlpha = heartAlpha;
        }
    }

    /**
     * Rebuilt every frame. It is cleared only by beginUnderwaterFrame and resetUnderwaterState,
     * appended by registerUnderwaterHeart, and read by renderUnderwaterOverlays.
     */
    private static final List<UnderwaterHeartSlot> UNDERWATER_HEART_SLOTS = new ArrayList<>();
    /**
     * Captured once per frame in beginUnderwaterFrame, so every heart's water animates with the
     * same phase.
     */
    private static float underwaterRenderTime = 0F;
    /**
     * Registration and rendering happen only while this is true. It is set at the end of
     * beginUnderwaterFrame, once the smoothed values are above the visibility threshold.
     */
    private static boolean underwaterFrameActive = false;
    /**
     * Compared by UUID in renderUnderwaterOverlays, together with the instance checks below.
     */
    private static UUID underwaterPlayerId = null;
    /**
     * Compared by reference. A different Player or ClientLevel instance restarts the smoothing
     * from zero.
     */
    private static Player underwaterTrackedPlayer = null;
    private static ClientLevel underwaterTrackedLevel = null;

    // Air loss smoothed over render time.
    private static float smoothedAirLoss = 0F;
    private static float smoothedAirLossVelocity = 0F;
    /**
     * NaN means no previous sample, so the first update snaps straight to the target instead of
     * springing toward it.
     */
    private static float lastUnderwaterRenderTime = Float.NaN;

    // 0 = above water, 1 = fully underwater. This makes the water fill glide in/out.
    // It drives the fill height directly.
    private static float underwaterEntryProgress = 0F;
    /**
     * Spring velocity paired with underwaterEntryProgress, in progress units per second.
     */
    private static float underwaterEntryVelocity = 0F;
    /**
     * NaN here makes the next entry update snap progress to 0, so water always rises in from
     * empty.
     */
    private static float lastUnderwaterEntryRenderTime = Float.NaN;

    /**
     * Must run before the hearts for this frame are drawn. Slots are cleared only here, so
     * skipping the call lets registrations pile up across frames.
     */
    public static void beginUnderwaterFrame(Player player) {
        UNDERWATER_HEART_SLOTS.clear();
        underwaterFrameActive = false;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel currentLevel = mc.level;

        // Without a player or level, everything is cleared and both time stamps become NaN, so the
        // next valid frame starts fresh.
        if (player == null || currentLevel == null) {
            resetUnderwaterState();
            return;
        }

        float renderTime = HeartAnimationClock.getTicks(mc);

        // Restarts both smoothers at zero. Time stamps are set to the current time rather than
        // NaN, so the values spring up from zero instead of snapping.
        if (underwaterTrackedPlayer != player || underwaterTrackedLevel != currentLevel) {
            resetUnderwaterSmoothing(player, currentLevel, renderTime);
        }

        // If the setting is disabled, do not draw, but also do not jump when it is enabled again.
        if (!Config.UNDERWATER_HEART_FILL.get()) {
            // Resetting on every disabled frame keeps the time stamps current. When the setting
            // comes back on, the first delta is tiny and the fill starts from empty.
            resetUnderwaterSmoothing(player, currentLevel, renderTime);
            return;
        }

        boolean underwater = player.isUnderWater();
        // The max keeps the division safe when max air is 0 or less. Air is clamped to 0..maxAir,
        // so negative air counts as total loss. Example: max 300 and air 75 give a target loss of
        // 1 − 0.25 = 0.75.
        int maxAir = Math.max(1, player.getMaxAirSupply());
        int air = Mth.clamp(player.getAirSupply(), 0, maxAir);

        // The water overlay follows the player's real air state:
        // no water above water, otherwise the fraction of air that has been lost.
        float targetAirLoss = underwater
                ? Mth.clamp(1F - ((float) air / maxAir), 0F, 1F)
                : 0F;

        // Both smoothers advance with the same render time; the overlay reads the results at draw
        // time.
        updateSmoothedAirLoss(targetAirLoss, renderTime);
        updateUnderwaterEntryProgress(underwater, renderTime);
        underwaterRenderTime = renderTime;

        // Also keep the overlay alive briefly while it is draining back out.
        underwaterFrameActive = underwaterEntryProgress > 0.003F || smoothedAirLoss > 0.003F;
    }

    /**
     * Hearts drawn more than once at the same x within one pixel of y merge into one slot. The
     * merged slot is full if any draw was full, and it keeps the highest alpha. Example: a half
     * heart at y 40 and a full heart at y 41 merge into a full slot at y 41.
     */
    private static void registerUnderwaterHeart(int x, int y, boolean halfHeart, float heartAlpha) {
        if (!underwaterFrameActive) return;
        if (heartAlpha <= 0.01F) return;

        for (UnderwaterHeartSlot slot : UNDERWATER_HEART_SLOTS) {
            if (slot.x == x && Math.abs(slot.y - y) <= 1) {
                slot.y = y;
                slot.halfHeart = slot.halfHeart && halfHeart;
                slot.heartAlpha = Math.max(slot.heartAlpha, heartAlpha);
                return;
            }
        }

        UNDERWATER_HEART_SLOTS.add(new UnderwaterHeartSlot(x, y, halfHeart, heartAlpha));
    }

    /**
     * Draws only when the frame is active, the player matches the tracked UUID and instance, the
     * client level is the tracked one, and at least one heart was registered.
     */
    public static void renderUnderwaterOverlays(GuiGraphics g, Player player) {
        if (!underwaterFrameActive || player == null) return;
        if (underwaterPlayerId == null || !underwaterPlayerId.equals(player.getUUID())) return;
        if (underwaterTrackedPlayer != player || underwaterTrackedLevel != Minecraft.getInstance().level) return;
        if (UNDERWATER_HEART_SLOTS.isEmpty()) return;

        // Flushes the batched heart sprites first, so the water pixels blend over them rather than
        // being drawn beneath.
        g.flush();

        // Blending must be on for the partial-alpha fill pixels. The colour reset keeps an earlier
        // tint from darkening the overlay.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        for (UnderwaterHeartSlot slot : UNDERWATER_HEART_SLOTS) {
            drawUnderwaterOverlayPixels(g, slot.x, slot.y, slot.halfHeart, slot.heartAlpha, underwaterRenderTime);
        }

        // The final flush draws the batched overlay pixels while blending is still on; only then
        // is state restored.
        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawUnderwaterOverlayPixels(GuiGraphics g, int x, int y, boolean halfHeart, float alpha, float renderTime) {
        // The configured opacity is scaled by the heart's own alpha, so faded hearts get fainter
        // water.
        float overlayAlpha = Config.UNDERWATER_HEART_FILL_ALPHA.get().floatValue() * alpha;
        if (overlayAlpha <= 0.01F) return;

        // Water height: a minimum fill, rising with air loss, plus extra height when air is critical.
        float minimumWaterHeight = 1.10F;
        float normalMaximumWaterHeight = 3.95F;
        float criticalExtraWaterHeight = 1.15F;
        // Heights are in pixels measured up from the heart's bottom row edge at local y 8. The
        // absolute maximum works out to 1.10 + 2.85 + 1.15 = 5.10.
        float absoluteMaximumWaterHeight = minimumWaterHeight + (normalMaximumWaterHeight - minimumWaterHeight) + criticalExtraWaterHeight;

        float easedAirLoss = smoothStep(smoothedAirLoss);
        // Critical air is 0 until loss reaches 0.72 and climbs to 1 at total loss. Example: loss
        // 0.86 gives 0.14 / 0.28 = 0.5, then smoothStep 0.5 = 0.5. Eased loss is smoothStep 0.86 ≈
        // 0.947, so the settled height is 1.10 + 2.85 × 0.947 + 1.15 × 0.5 ≈ 4.37.
        float criticalAir = smoothStep(Mth.clamp((smoothedAirLoss - 0.72F) / 0.28F, 0.0F, 1.0F));
        float settledWaterHeight = minimumWaterHeight
                + ((normalMaximumWaterHeight - minimumWaterHeight) * easedAirLoss)
                + (criticalExtraWaterHeight * criticalAir);

        // Dublo suavidade: a subida/descida ganha uma segunda ease-in-out,
        // então começa mais lenta e depois acelera de forma confortável.
        float entryEase = smoothStep(smoothStep(underwaterEntryProgress));
        // Entry progress scales the whole height, so after entering water the fill rises from
        // nothing to the settled level.
        float waterHeight = settledWaterHeight * entryEase;
        if (waterHeight <= 0.01F) return;

        // Fullness measures the height above the minimum over a 4-pixel range. Example: height
        // 4.37 gives 0.818, and smoothStep turns that into about 0.91.
        float fullness = smoothStep(Mth.clamp((waterHeight - minimumWaterHeight) / 4.0F, 0.0F, 1.0F));
        float fullWaveStrength = smoothStep(Mth.clamp((fullness - 0.18F) / 0.82F, 0.0F, 1.0F));
        // Even a barely filled heart keeps 34% of the wave motion; full hearts get 100%.
        float visibleWaveStrength = 0.34F + (fullWaveStrength * 0.66F);

        // While the heart is still filling, the animation runs faster; it settles back
        // to normal speed once the heart is nearly full.
        float fillingAnimationBlend = 1.0F - smoothStep(Mth.clamp((fullness - 0.72F) / 0.23F, 0.0F, 1.0F));
        // Every animated term is computed at both speeds and lerped by fillingAnimationBlend.
        // Blending the two outputs keeps motion continuous as the blend changes, where switching
        // the time scale directly would jump the phase. The blend is 1 below fullness 0.72 and 0
        // above 0.95.
        float fasterFillingTime = renderTime * 1.65F;

        // The bob amplitude below grows with fullness and critical air, from 0.05 up to 0.22
        // pixels.
        float normalSurfaceBob = (float) Math.sin(renderTime * 0.075F);
        float fasterSurfaceBob = (float) Math.sin(fasterFillingTime * 0.075F);
        float surfaceBob = Mth.lerp(fillingAnimationBlend, normalSurfaceBob, fasterSurfaceBob)
                * (0.05F + (fullness * 0.11F) + (criticalAir * 0.06F));
        // Local y grows downward from the heart's top. Height 4.37 with no bob puts the surface at
        // y ≈ 3.63.
        float baseSurfaceY = 8.0F - waterHeight + surfaceBob;

        // A half heart fills only the left columns 1 to 4.
        int maxLocalX = halfHeart ? 4 : 7;

        for (int localX = 1; localX <= maxLocalX; localX++) {
            // Two sines of different frequency and direction sum into the surface shape for each
            // column.
            float normalCrest = (float) Math.sin((localX * 0.46F) - (renderTime * 0.155F));
            float fasterCrest = (float) Math.sin((localX * 0.46F) - (fasterFillingTime * 0.155F));
            float crest = Mth.lerp(fillingAnimationBlend, normalCrest, fasterCrest);

            float normalSecondaryCrest = (float) Math.sin((localX * 0.82F) + (renderTime * 0.092F) + 1.35F);
            float fasterSecondaryCrest = (float) Math.sin((localX * 0.82F) + (fasterFillingTime * 0.092F) + 1.35F);
            float secondaryCrest = Mth.lerp(fillingAnimationBlend, normalSecondaryCrest, fasterSecondaryCrest);

            float surfaceOffset = (crest * (0.18F + (0.18F * fullWaveStrength)))
                    + (secondaryCrest * (0.05F + (0.07F * fullWaveStrength)));
            // Downward dips are shrunk to 62%, so troughs are shallower than crests.
            if (surfaceOffset < 0.0F) {
                surfaceOffset *= 0.62F;
            }

            // Keeps the surface inside 2.60..8.32 whatever the waves add.
            float surfaceY = Mth.clamp(baseSurfaceY + surfaceOffset, 2.60F, 8.32F);

            float normalBrightBandWave = (float) Math.sin((localX * 0.55F) - (renderTime * 0.205F));
            float fasterBrightBandWave = (float) Math.sin((localX * 0.55F) - (fasterFillingTime * 0.205F));
            float brightBandWave = Mth.lerp(fillingAnimationBlend, normalBrightBandWave, fasterBrightBandWave);
            // The two bright bands and one dark band sit 0.95, 2.15 and 1.55 pixels below the
            // surface and sway more as wave strength grows.
            float brightBandY = surfaceY + 0.95F + (brightBandWave * (0.22F + (0.42F * visibleWaveStrength)));

            float normalSecondBrightBandWave = (float) Math.sin((localX * 0.38F) - (renderTime * 0.145F) + 1.8F);
            float fasterSecondBrightBandWave = (float) Math.sin((localX * 0.38F) - (fasterFillingTime * 0.145F) + 1.8F);
            float secondBrightBandWave = Mth.lerp(fillingAnimationBlend, normalSecondBrightBandWave, fasterSecondBrightBandWave);
            float secondBrightBandY = surfaceY + 2.15F + (secondBrightBandWave * (0.18F + (0.34F * visibleWaveStrength)));

            float normalDarkBandWave = (float) Math.sin((localX * 0.43F) - (renderTime * 0.175F) + 0.65F);
            float fasterDarkBandWave = (float) Math.sin((localX * 0.43F) - (fasterFillingTime * 0.175F) + 0.65F);
            float darkBandWave = Mth.lerp(fillingAnimationBlend, normalDarkBandWave, fasterDarkBandWave);
            float darkBandY = surfaceY + 1.55F + (darkBandWave * (0.16F + (0.30F * visibleWaveStrength)));

            for (int localY = 1; localY <= 7; localY++) {
                // Skips pixels outside the heart interior, so the fill never spills over the
                // outline.
                if (!isInsideHeartLiquid(localX, localY)) continue;

                // Use pixel centers instead of pixel corners, with a wide smooth transition.
                float pixelCenterY = localY + 0.5F;
                // A pixel whose center lies on the surface gets coverage 0.5. About 0.59 pixels
                // below it gives 1, and 0.59 above gives 0. The double smoothStep below sharpens
                // that ramp.
                float coverage = Mth.clamp(0.5F + ((pixelCenterY - surfaceY) / 1.18F), 0.0F, 1.0F);
                coverage = smoothStep(smoothStep(coverage));
                if (coverage <= 0.003F) continue;

                // Distance below the surface picks the colour layer: under 0.85 uses the surface
                // tone, under 1.85 the mid tone, and anything deeper the deep tone.
                float depth = Math.max(0.0F, pixelCenterY - surfaceY);

                float normalFlow = ((float) Math.sin((localX * 0.40F) + (localY * 0.92F) - (renderTime * 0.115F)) * 0.5F) + 0.5F;
                float fasterFlow = ((float) Math.sin((localX * 0.40F) + (localY * 0.92F) - (fasterFillingTime * 0.115F)) * 0.5F) + 0.5F;
                float flow = Mth.lerp(fillingAnimationBlend, normalFlow, fasterFlow);
                flow = smoothStep(flow);

                // A slow diagonal flow value shifts each layer between two shades.
                int deepRgb = lerpRgb(0xFF2A8BCF, 0xFF45AEEB, flow * 0.62F);
                int midRgb = lerpRgb(0xFF50C3FA, 0xFF86DFFF, flow * 0.70F);
                int surfaceRgb = lerpRgb(0xFFB4EDFF, 0xFFE8FAFF, flow * 0.78F);

                // The water darkens when air is critically low.
                float criticalDarkness = criticalAir * entryEase;
                // Darkening scales with entry ease, so the dark tint fades out together with the
                // water.
                int criticalDeepRgb = 0xFF0A355F;
                int criticalMidRgb = 0xFF14557E;
                int criticalSurfaceRgb = 0xFF4F91AA;

                deepRgb = lerpRgb(deepRgb, criticalDeepRgb, criticalDarkness * 0.78F);
                midRgb = lerpRgb(midRgb, criticalMidRgb, criticalDarkness * 0.68F);
                surfaceRgb = lerpRgb(surfaceRgb, criticalSurfaceRgb, criticalDarkness * 0.52F);

                int rgb;
                float layerAlpha;
                // Deeper layers are slightly more transparent: 0.98, 0.93 and 0.86.
                if (depth < 0.85F) {
                    rgb = surfaceRgb;
                    layerAlpha = 0.98F;
                } else if (depth < 1.85F) {
                    rgb = midRgb;
                    layerAlpha = 0.93F;
                } else {
                    rgb = deepRgb;
                    layerAlpha = 0.86F;
                }

                // The base water pixel comes first. The shimmer, bands and glints below are
                // separate blended fills on the same pixel.
                px(g, x + localX, y + localY, applyAlpha(rgb, overlayAlpha * layerAlpha * coverage));

                // A soft moving shine across the fluid.
                float normalShimmerX = ((renderTime * 0.18F) % 10.0F) - 1.5F;
                // The shine column moves along a range from −1.5 to 8.5 and wraps, crossing the
                // heart every 10 / 0.18 ≈ 56 ticks at normal speed.
                float fasterShimmerX = ((fasterFillingTime * 0.18F) % 10.0F) - 1.5F;
                // Strongest on the column nearest the shine position and gone beyond 1.65 columns
                // away.
                float normalShimmer = smoothStep(Mth.clamp(1.0F - (Math.abs(localX - normalShimmerX) / 1.65F), 0.0F, 1.0F));
                float fasterShimmer = smoothStep(Mth.clamp(1.0F - (Math.abs(localX - fasterShimmerX) / 1.65F), 0.0F, 1.0F));
                float horizontalShimmer = Mth.lerp(fillingAnimationBlend, normalShimmer, fasterShimmer);

                // Critical darkness dims the shine by up to 25%.
                if (horizontalShimmer > 0.01F) {
                    px(
                            g,
                            x + localX,
                            y + localY,
                            applyAlpha(
                                    0xFFCFF4FF,
                                    overlayAlpha * coverage * horizontalShimmer * (0.10F + (visibleWaveStrength * 0.14F)) * (1.0F - (criticalDarkness * 0.25F))
                            )
                    );
                }

                // Bands are skipped only when wave strength is tiny; it never falls below 0.34, so
                // in practice they always run.
                if (visibleWaveStrength > 0.03F) {
                    // Each band lights pixels whose centers lie within 0.74 to 0.82 pixels of its
                    // wavy y position.
                    float brightDistance = Math.abs(pixelCenterY - brightBandY);
                    float brightBand = smoothStep(Mth.clamp(1.0F - (brightDistance / 0.82F), 0.0F, 1.0F));

                    float secondDistance = Math.abs(pixelCenterY - secondBrightBandY);
                    float secondBand = smoothStep(Mth.clamp(1.0F - (secondDistance / 0.76F), 0.0F, 1.0F));

                    float darkDistance = Math.abs(pixelCenterY - darkBandY);
                    float darkBand = smoothStep(Mth.clamp(1.0F - (darkDistance / 0.74F), 0.0F, 1.0F));

                    int darkBandRgb = 0xFF176DAE;
                    int secondBandRgb = 0xFF9DE7FF;
                    int brightBandRgb = 0xFFE9FCFF;

                    if (darkBand > 0.01F) {
                        px(
                                g,
                                x + localX,
                                y + localY,
                                applyAlpha(
                                        darkBandRgb,
                                        overlayAlpha * coverage * visibleWaveStrength * darkBand * 0.26F
                                )
                        );
                    }

                    if (secondBand > 0.01F) {
                        px(
                                g,
                                x + localX,
                                y + localY,
                                applyAlpha(
                                        secondBandRgb,
                                        overlayAlpha * coverage * visibleWaveStrength * secondBand * 0.34F
                                )
                        );
                    }

                    if (brightBand > 0.01F) {
                        px(
                                g,
                                x + localX,
                                y + localY,
                                applyAlpha(
                                        brightBandRgb,
                                        overlayAlpha * coverage * visibleWaveStrength * brightBand * 0.62F
                                )
                        );
                    }
                }

                // Small moving glints near the surface.
                if (depth < 1.10F) {
                    // Only pixels less than 1.10 pixels below the surface get these white glints,
                    // between 8% and 34% alpha.
                    float normalSurfaceGlint = (((float) Math.sin((localX * 0.72F) - (renderTime * 0.185F)) * 0.5F) + 0.5F);
                    float fasterSurfaceGlint = (((float) Math.sin((localX * 0.72F) - (fasterFillingTime * 0.185F)) * 0.5F) + 0.5F);
                    float surfaceGlint = Mth.lerp(fillingAnimationBlend, normalSurfaceGlint, fasterSurfaceGlint);
                    surfaceGlint = smoothStep(surfaceGlint);

                    px(g, x + localX, y + localY, applyAlpha(0xFFFFFFFF, overlayAlpha * coverage * (0.08F + (surfaceGlint * 0.26F))));
                }
            }
        }
    }

    /**
     * The water mask for 9×9 local coordinates. Row 1 leaves out column 4, the notch between the
     * lobes, rows 2 to 4 span columns 1 to 7, and the rows then narrow to column 4 alone at row 7.
     */
    private static boolean isInsideHeartLiquid(int localX, int localY) {
        return switch (localY) {
            case 1 -> localX >= 1 && localX <= 7 && localX != 4;
            case 2, 3, 4 -> localX >= 1 && localX <= 7;
            case 5 -> localX >= 2 && localX <= 6;
            case 6 -> localX >= 3 && localX <= 5;
            case 7 -> localX == 4;
            default -> false;
        };
    }

    /**
     * Blends only the RGB channels and always returns full alpha; callers set the real alpha
     * afterward with applyAlpha.
     */
    private static int lerpRgb(int fromRgb, int toRgb, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);

        int fromR = (fromRgb >> 16) & 0xFF;
        int fromG = (fromRgb >> 8) & 0xFF;
        int fromB = fromRgb & 0xFF;

        int toR = (toRgb >> 16) & 0xFF;
        int toG = (toRgb >> 8) & 0xFF;
        int toB = toRgb & 0xFF;

        // Channels are floored, so a channel going from 40 to 70 at t 0.5 yields 55.
        int r = Mth.floor(fromR + ((toR - fromR) * t));
        int g = Mth.floor(fromG + ((toG - fromG) * t));
        int b = Mth.floor(fromB + ((toB - fromB) * t));

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    // === Rain heart support ===
    // Each event picks one random heart and drops a small droplet down a random column.

    private static final class RainHeartSlot {
        /**
         * Merges the same way as underwater slots, but a later registration overwrites the half
         * flag and alpha instead of keeping full and maximum.
         */
        private final int x;
        private int y;
        private boolean halfHeart;
        private float heartAlpha;

        private RainHeartSlot(int x, int y, boolean halfHeart, float heartAlpha) {
            this.x = x;
            this.y = y;
            this.halfHeart = halfHeart;
            this.heartAlpha = heartAlpha;
        }
    }

    /**
     * Records where the drop started, its column inside the heart, and the game tick it spawned
     * on.
     */
    private static final class ActiveRainDrop {
        private final int heartX;
        private final int heartY;
        private final int centerX;
        /**
         * Set from rainGameTick when the drop spawns; age is later measured from it.
         */
        private final long startTick;

        private ActiveRainDrop(int heartX, int heartY, int centerX, long startTick) {
            this.heartX = heartX;
            this.heartY = heartY;
            this.centerX = centerX;
            this.startTick = startTick;
        }
    }

    /**
     * One shared generator for choosing hearts, columns and pauses.
     */
    private static final Random RAIN_RANDOM = new Random();
    /**
     * Rebuilt every frame like the underwater slots: cleared by beginRainFrame and filled by
     * registerRainHeart.
     */
    private static final List<RainHeartSlot> RAIN_HEART_SLOTS = new ArrayList<>();
    /**
     * Survives across frames until a drop ages out, loses its heart, or the scheduler resets.
     */
    private static final List<ActiveRainDrop> ACTIVE_RAIN_DROPS = new ArrayList<>();

    // Limit on droplets visible at the same time.
    private static final int MAX_ACTIVE_RAIN_DROPS = 3;
    /**
     * A drop takes 18 ticks to fall at speed 1; the speed setting divides that time.
     */
    private static final float RAIN_DROP_DURATION_TICKS = 18.0F;

    /**
     * Tracks which player the schedule belongs to; a different UUID rebuilds the schedule.
     */
    private static UUID rainPlayerId = null;
    private static float rainRenderTime = 0F;
    private static long rainGameTick = 0L;
    /**
     * A negative value means no drop is scheduled yet.
     */
    private static long nextRainDropTick = -1L;
    /**
     * The interval used for the current pause, kept so config changes can be detected; −1 means
     * none.
     */
    private static int scheduledRainIntervalTicks = -1;
    /**
     * Gates registration and rendering for the current frame.
     */
    private static boolean rainFrameActive = false;

    /**
     * Every early exit resets the scheduler, which also clears active drops. Drops vanish at once
     * when the setting turns off, the player goes underwater, rain stops at their block, or the
     * level unloads.
     */
    public static void beginRainFrame(Player player) {
        RAIN_HEART_SLOTS.clear();
        rainFrameActive = false;

        if (player == null || !Config.RAIN_HEART_DROPS.get()) {
            resetRainScheduler();
            return;
        }

        // Do not allow rain drops while underwater.
        if (player.isUnderWater()) {
            resetRainScheduler();
            return;
        }

        // Checks rain at the player's own block position, so standing under cover stops the drops.
        if (!player.level().isRainingAt(player.blockPosition())) {
            resetRainScheduler();
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            resetRainScheduler();
            return;
        }

        UUID currentPlayerId = player.getUUID();
        // Animation age uses the shared heart clock, while spawn timing uses the level's game
        // time.
        float currentRenderTime = HeartAnimationClock.getTicks(mc);
        long currentGameTick = mc.level.getGameTime();
        int configuredIntervalTicks = getConfiguredRainIntervalTicks();

        // A new or different player gets a full random pause before the first drop.
        if (rainPlayerId == null || !rainPlayerId.equals(currentPlayerId)) {
            resetRainScheduler();
            rainPlayerId = currentPlayerId;
            scheduledRainIntervalTicks = configuredIntervalTicks;
            nextRainDropTick = currentGameTick + getRandomRainPause(configuredIntervalTicks);
        } else if (scheduledRainIntervalTicks != configuredIntervalTicks) {
            // Counts as more frequent when no interval was set before or the new interval is
            // shorter. Example: moving from 200 to 60 gives a random pause of 48 to 72 ticks, cut
            // down to 2, so a drop comes almost at once.
            boolean becameMoreFrequent = scheduledRainIntervalTicks < 0
                    || configuredIntervalTicks < scheduledRainIntervalTicks;

            scheduledRainIntervalTicks = configuredIntervalTicks;

            // Do not carry an old long pause after the interval changes.
            // If frequency increased, make the next droplet arrive soon.
            long newDelay = getRandomRainPause(configuredIntervalTicks);
            // A longer interval uses the full new pause, so no old short wait carries over.
            nextRainDropTick = currentGameTick + (becameMoreFrequent ? Math.min(newDelay, 2L) : newDelay);
        }

        rainRenderTime = currentRenderTime;
        rainGameTick = currentGameTick;
        rainFrameActive = true;

        // Speed is floored at 0.2 for the age check.
        float speed = Math.max(0.2F, Config.RAIN_HEART_DROPS_SPEED.get().floatValue());
        // Drops are discarded once their scaled age passes 20, a little beyond the 18 at which
        // drawRandomRainDrop stops drawing them.
        ACTIVE_RAIN_DROPS.removeIf(drop -> ((rainRenderTime - drop.startTick) * speed) > 20.0F);

        // Schedule a droplet if none is scheduled yet.
        if (nextRainDropTick < 0L) {
            // Fallback so there is always a pending drop time while rain is active.
            scheduledRainIntervalTicks = configuredIntervalTicks;
            nextRainDropTick = currentGameTick + getRandomRainPause(configuredIntervalTicks);
        }
    }

    /**
     * Same merge rule as the underwater slots: same x and y within one pixel update the existing
     * slot.
     */
    private static void registerRainHeart(int x, int y, boolean halfHeart, float heartAlpha) {
        if (!rainFrameActive) return;
        if (heartAlpha <= 0.01F) return;

        for (RainHeartSlot slot : RAIN_HEART_SLOTS) {
            if (slot.x == x && Math.abs(slot.y - y) <= 1) {
                slot.y = y;
                slot.halfHeart = halfHeart;
                slot.heartAlpha = heartAlpha;
                return;
            }
        }

        RAIN_HEART_SLOTS.add(new RainHeartSlot(x, y, halfHeart, heartAlpha));
    }

    /**
     * Must run after the hearts for this frame have registered, since spawning and drawing use
     * only this frame's slots.
     */
    public static void renderRainDrops(GuiGraphics g, Player player) {
        if (!rainFrameActive || player == null) return;
        if (rainPlayerId == null || !rainPlayerId.equals(player.getUUID())) return;

        // Drops whose heart is no longer registered within 5 pixels are removed, for example when
        // that heart is not drawn this frame.
        ACTIVE_RAIN_DROPS.removeIf(drop -> findCurrentRainSlot(drop) == null);

        // At most one drop spawns per call, and only when the scheduled tick has arrived, fewer
        // than three drops are active, and hearts are registered.
        if (rainGameTick >= nextRainDropTick && ACTIVE_RAIN_DROPS.size() < MAX_ACTIVE_RAIN_DROPS && !RAIN_HEART_SLOTS.isEmpty()) {
            List<RainHeartSlot> availableSlots = new ArrayList<>();

            for (RainHeartSlot slot : RAIN_HEART_SLOTS) {
                boolean alreadyUsed = false;
                for (ActiveRainDrop drop : ACTIVE_RAIN_DROPS) {
                    // Hearts with an active drop within 5 pixels of their y are excluded, so one
                    // heart never carries two drops.
                    if (slot.x == drop.heartX && Math.abs(slot.y - drop.heartY) <= 5) {
                        alreadyUsed = true;
                        break;
                    }
                }

                if (!alreadyUsed) {
                    availableSlots.add(slot);
                }
            }

            if (!availableSlots.isEmpty()) {
                // Picks uniformly among the free hearts; the column comes from
                // chooseRainDropCenter.
                RainHeartSlot selected = availableSlots.get(RAIN_RANDOM.nextInt(availableSlots.size()));
                ACTIVE_RAIN_DROPS.add(new ActiveRainDrop(
                        selected.x,
                        selected.y,
                        chooseRainDropCenter(selected.halfHeart),
                        rainGameTick
                ));
            }

            // The next pause is scheduled even when every heart was busy, so a blocked turn is
            // skipped rather than retried the next frame.
            nextRainDropTick = rainGameTick + getRandomRainPause(scheduledRainIntervalTicks);
        }

        // Nothing to draw once no drops remain.
        if (ACTIVE_RAIN_DROPS.isEmpty()) return;

        // Not floored here; drawRandomRainDrop applies the 0.2 minimum itself.
        float speed = Config.RAIN_HEART_DROPS_SPEED.get().floatValue();
        float configuredAlpha = Config.RAIN_HEART_DROPS_ALPHA.get().floatValue();
        // Returns after spawning, so the schedule keeps running even while drops are invisible.
        if (configuredAlpha <= 0.01F) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        for (ActiveRainDrop drop : ACTIVE_RAIN_DROPS) {
            RainHeartSlot slot = findCurrentRainSlot(drop);
            if (slot == null) continue;

            // Age runs from the drop's start tick to this frame's render time, and the heart's
            // alpha scales the configured opacity.
            float age = rainRenderTime - drop.startTick;
            float effectAlpha = configuredAlpha * slot.heartAlpha;
            drawRandomRainDrop(g, slot.x, slot.y, slot.halfHeart, drop.centerX, age, speed, effectAlpha);
        }

        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Finds the registered heart in the same column whose y is closest, within 5 pixels. On a tie
     * the first slot in the list wins.
     */
    private static RainHeartSlot findCurrentRainSlot(ActiveRainDrop drop) {
        RainHeartSlot closest = null;
        int closestDistance = Integer.MAX_VALUE;

        for (RainHeartSlot slot : RAIN_HEART_SLOTS) {
            if (slot.x != drop.heartX) continue;

            int distance = Math.abs(slot.y - drop.heartY);
            if (distance <= 5 && distance < closestDistance) {
                closest = slot;
                closestDistance = distance;
            }
        }

        return closest;
    }

    /**
     * The drop column is 2 to 7 for a full heart and 2 to 4 for a half heart, both ends inclusive.
     */
    private static int chooseRainDropCenter(boolean halfHeart) {
        int minimumX = 2;
        int maximumX = halfHeart ? 4 : 7;
        return minimumX + RAIN_RANDOM.nextInt(maximumX - minimumX + 1);
    }

    /**
     * Config values outside 40..300 ticks are clamped into that range.
     */
    private static int getConfiguredRainIntervalTicks() {
        return Mth.clamp(Config.RAIN_HEART_DROPS_INTERVAL.get(), 40, 300);
    }

    // Random pause between 80% and 120% of the configured interval.
    private static long getRandomRainPause(int configuredIntervalTicks) {
        // Example: interval 100 gives a pause drawn uniformly from 80 to 120 inclusive. The max
        // keeps both bounds at least 1.
        int minimumPause = Math.max(1, Math.round(configuredIntervalTicks * 0.80F));
        int maximumPause = Math.max(minimumPause, Math.round(configuredIntervalTicks * 1.20F));
        return minimumPause + RAIN_RANDOM.nextInt(maximumPause - minimumPause + 1);
    }

    /**
     * Clears identity, timing, schedule and both lists; the next active frame rebuilds everything
     * from scratch.
     */
    private static void resetRainScheduler() {
        rainPlayerId = null;
        rainRenderTime = 0F;
        rainGameTick = 0L;
        nextRainDropTick = -1L;
        scheduledRainIntervalTicks = -1;
        rainFrameActive = false;
        ACTIVE_RAIN_DROPS.clear();
        RAIN_HEART_SLOTS.clear();
    }

    private static void drawRandomRainDrop(
            GuiGraphics g,
            int heartX,
            int heartY,
            boolean halfHeart,
            int dropCenterX,
            float age,
            float speed,
            float alpha
    ) {
        // Progress is the scaled age over 18 ticks. Example: age 9 at speed 1 gives 0.5.
        float progress = Mth.clamp((age * Math.max(0.2F, speed)) / RAIN_DROP_DURATION_TICKS, 0.0F, 1.0F);
        if (progress >= 1.0F) return;

        // The drop drifts 0.55 pixels right and 5.35 pixels down over its life, eased at both
        // ends. At progress 0.5 it sits at column + 0.275, y 2.875.
        float movement = smoothStep(progress);
        float localXFloat = dropCenterX + (movement * 0.55F);
        float localYFloat = 0.20F + (movement * 5.35F);

        // It fades in over the first 16% and out over the last 28%; at progress 0.5 both factors
        // are 1.
        float fadeIn = smoothStep(Mth.clamp(progress / 0.16F, 0.0F, 1.0F));
        float fadeOut = smoothStep(Mth.clamp((1.0F - progress) / 0.28F, 0.0F, 1.0F));
        float visibleAlpha = alpha * fadeIn * fadeOut;
        if (visibleAlpha <= 0.01F) return;

        // Example: x = column + 0.275 and y 2.875 split into a base of (column, 2) with blends
        // 0.275 and 0.875.
        int x0 = (int) Math.floor(localXFloat);
        int y0 = (int) Math.floor(localYFloat);
        float xBlend = localXFloat - x0;
        float yBlend = localYFloat - y0;

        // Split the droplet over four neighbouring positions for sub-pixel movement.
        drawRainDropShape(g, heartX, heartY, x0, y0, halfHeart, visibleAlpha * (1.0F - xBlend) * (1.0F - yBlend));
        // The four bilinear weights always add up to the visible alpha. With the example blends,
        // the lower-left copy gets 0.725 × 0.875 ≈ 0.63 of it.
        drawRainDropShape(g, heartX, heartY, x0 + 1, y0, halfHeart, visibleAlpha * xBlend * (1.0F - yBlend));
        drawRainDropShape(g, heartX, heartY, x0, y0 + 1, halfHeart, visibleAlpha * (1.0F - xBlend) * yBlend);
        drawRainDropShape(g, heartX, heartY, x0 + 1, y0 + 1, halfHeart, visibleAlpha * xBlend * yBlend);
    }

    private static void drawRainDropShape(
            GuiGraphics g,
            int heartX,
            int heartY,
            int centerX,
            int topY,
            boolean halfHeart,
            float alpha
    ) {
        // Faint copies are skipped so near-zero weights add no fills.
        if (alpha <= 0.01F) return;

        // Small falling droplet: bright tip + tiny trailing stroke.
        drawRainPixel(g, heartX, heartY, centerX, topY, halfHeart, 0xFFD9F7FF, alpha * 0.94F);
        // Tip pixel first, then a trail below and to the left; the last fill adds a white
        // highlight over the second row.
        drawRainPixel(g, heartX, heartY, centerX - 1, topY + 1, halfHeart, 0xFF63BCEB, alpha * 0.72F);
        drawRainPixel(g, heartX, heartY, centerX, topY + 1, halfHeart, 0xFFBDEEFF, alpha * 0.92F);
        drawRainPixel(g, heartX, heartY, centerX - 1, topY + 2, halfHeart, 0xFF3E9ED8, alpha * 0.64F);
        drawRainPixel(g, heartX, heartY, centerX, topY + 2, halfHeart, 0xFF74C9EF, alpha * 0.80F);
        drawRainPixel(g, heartX, heartY, centerX, topY + 1, halfHeart, 0xFFFFFFFF, alpha * 0.34F);
    }

    private static void drawRainPixel(
            GuiGraphics g,
            int heartX,
            int heartY,
            int localX,
            int localY,
            boolean halfHeart,
            int rgb,
            float alpha
    ) {
        // A pixel is dropped when it is too faint, sits to the right of a half heart's column 4,
        // or falls outside the water mask. Parts of the drop leaving the heart disappear instead
        // of spilling out.
        if (alpha <= 0.01F) return;
        if (halfHeart && localX > 4) return;
        if (!isInsideHeartWater(localX, localY)) return;

        px(g, heartX + localX, heartY + localY, applyAlpha(rgb, alpha));
    }

    /**
     * Springs smoothedAirLoss toward the target with the shared rise-and-settle curve used by
     * updateUnderwaterEntryProgress.
     */
    private static void updateSmoothedAirLoss(float targetAirLoss, float renderTime) {
        // The first sample after a reset to NaN snaps to the target with zero velocity.
        if (!Float.isFinite(lastUnderwaterRenderTime)) {
            smoothedAirLoss = targetAirLoss;
            smoothedAirLossVelocity = 0F;
            lastUnderwaterRenderTime = renderTime;
            return;
        }

        // Minecraft ticks are 20 per second.
        float deltaTicks = Mth.clamp(renderTime - lastUnderwaterRenderTime, 0.0F, 1.0F);
        // The delta is clamped to 0..1 tick. A clock that goes backward freezes the value, and
        // long frames advance it by at most one tick.
        float deltaSeconds = deltaTicks / 20.0F;

        // Critically-damped spring-like smoothing.
        float smoothTimeSeconds = 0.42F;
        // omega = 2 / 0.42 ≈ 4.76 per second.
        float omega = 2.0F / smoothTimeSeconds;
        float x = omega * deltaSeconds;
        // A polynomial approximation of exp(−x). With a 1-tick step, x ≈ 0.238 and decay ≈ 1 /
        // 1.268 ≈ 0.788.
        float decay = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);

        float change = smoothedAirLoss - targetAirLoss;
        float temporary = (smoothedAirLossVelocity + omega * change) * deltaSeconds;
        smoothedAirLossVelocity = (smoothedAirLossVelocity - omega * temporary) * decay;
        // Example: from 0 with no velocity toward 1, one tick gives temporary ≈ −0.238, velocity ≈
        // 0.89 and a loss of about 0.024, which then keeps accelerating toward 1.
        smoothedAirLoss = targetAirLoss + (change + temporary) * decay;

        // The clamp stops spring overshoot from pushing the loss below 0 or above 1.
        smoothedAirLoss = Mth.clamp(smoothedAirLoss, 0.0F, 1.0F);
        lastUnderwaterRenderTime = renderTime;
    }

    /**
     * Same spring as the air loss, with target 1 underwater and 0 above water.
     */
    private static void updateUnderwaterEntryProgress(boolean underwater, float renderTime) {
        // The first sample snaps to 0 rather than to the target, so a player already underwater
        // still sees the water rise in.
        if (!Float.isFinite(lastUnderwaterEntryRenderTime)) {
            underwaterEntryProgress = 0F;
            underwaterEntryVelocity = 0F;
            lastUnderwaterEntryRenderTime = renderTime;
            return;
        }

        float deltaTicks = Mth.clamp(renderTime - lastUnderwaterEntryRenderTime, 0.0F, 1.0F);
        float deltaSeconds = deltaTicks / 20.0F;
        float target = underwater ? 1.0F : 0.0F;

        // Filling in is a bit quicker than draining back out.
        float smoothTimeSeconds = underwater ? 0.72F : 0.95F;
        // omega is 2 / 0.72 ≈ 2.78 while filling and 2 / 0.95 ≈ 2.11 while draining.
        float omega = 2.0F / smoothTimeSeconds;
        float x = omega * deltaSeconds;
        float decay = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);

        float change = underwaterEntryProgress - target;
        float temporary = (underwaterEntryVelocity + omega * change) * deltaSeconds;
        underwaterEntryVelocity = (underwaterEntryVelocity - omega * temporary) * decay;
        underwaterEntryProgress = target + (change + temporary) * decay;

        underwaterEntryProgress = Mth.clamp(underwaterEntryProgress, 0.0F, 1.0F);
        lastUnderwaterEntryRenderTime = renderTime;
    }

    /**
     * Records the new player and level. Values drop to zero, but the time stamps stay current
     * rather than NaN, so the next update springs from zero.
     */
    private static void resetUnderwaterSmoothing(Player player, ClientLevel level, float renderTime) {
        underwaterPlayerId = player.getUUID();
        underwaterTrackedPlayer = player;
        underwaterTrackedLevel = level;
        smoothedAirLoss = 0F;
        smoothedAirLossVelocity = 0F;
        lastUnderwaterRenderTime = renderTime;
        underwaterEntryProgress = 0F;
        underwaterEntryVelocity = 0F;
        lastUnderwaterEntryRenderTime = renderTime;
    }

    /**
     * Full clear, including the NaN time stamps, so the next tracked frame starts like the very
     * first one.
     */
    public static void resetUnderwaterState() {
        UNDERWATER_HEART_SLOTS.clear();
        underwaterFrameActive = false;
        underwaterRenderTime = 0F;
        underwaterPlayerId = null;
        underwaterTrackedPlayer = null;
        underwaterTrackedLevel = null;
        smoothedAirLoss = 0F;
        smoothedAirLossVelocity = 0F;
        lastUnderwaterRenderTime = Float.NaN;
        underwaterEntryProgress = 0F;
        underwaterEntryVelocity = 0F;
        lastUnderwaterEntryRenderTime = Float.NaN;
    }

    /**
     * Clamped 3v² − 2v³. Example: 0.25 becomes 0.15625, and 0.5 stays 0.5.
     */
    private static float smoothStep(float value) {
        value = Mth.clamp(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    /**
     * Rain mask; it is narrower than the water mask. Row 1 holds only the two lobes, row 4 spans 2
     * to 6, row 5 spans 3 to 5, and rows 6 and 7 hold only column 4.
     */
    private static boolean isInsideHeartWater(int localX, int localY) {
        return switch (localY) {
            case 1 -> localX == 2 || localX == 3 || localX == 5 || localX == 6;
            case 2, 3 -> localX >= 1 && localX <= 7;
            case 4 -> localX >= 2 && localX <= 6;
            case 5 -> localX >= 3 && localX <= 5;
            case 6, 7 -> localX == 4;
            default -> false;
        };
    }


    // === Main health heart helpers ===
    private static boolean shouldDrawFireOnPlayerHeart(Player player) {
        // After the global toggle and the burning check, the first matching state decides. The
        // order is freezing, wither, poison, modded effect, then normal.
        if (!Config.FIRE_HEARTS.get()) return false;
        if (player == null || !player.isOnFire()) return false;

        // Freezing is checked even when effect support is off, matching usesSpecialHealthStyle.
        if (getGradualFreezeProgress(player) > 0.001F) {
            return Config.FIRE_HEART_ON_FROZEN.get();
        }

        // The effect branches apply only with effect support on; otherwise a burning heart falls
        // through to the normal toggle.
        if (Config.EFFECT_SUPPORT.get() && player.hasEffect(MobEffects.WITHER)) {
            return Config.FIRE_HEART_ON_WITHER.get();
        }

        if (Config.EFFECT_SUPPORT.get() && player.hasEffect(MobEffects.POISON)) {
            return Config.FIRE_HEART_ON_POISON.get();
        }

        if (Config.EFFECT_SUPPORT.get() && hasModdedEffect(player)) {
            return Config.FIRE_HEART_ON_MODDED_EFFECTS.get();
        }

        return Config.FIRE_HEART_ON_NORMAL.get();
    }

    /**
     * Ignores freezing and effects and always reads the client player, whichever player the heart
     * belongs to.
     */
    private static boolean shouldDrawFireOnAbsorptionHeart() {
        Minecraft mc = Minecraft.getInstance();
        if (!Config.FIRE_HEARTS.get()) return false;
        if (!Config.FIRE_HEART_ON_ABSORPTION.get()) return false;
        if (mc.player == null) return false;
        return mc.player.isOnFire();
    }

    /**
     * Full-heart shortcut for getUnfrozenHealthHeartSprite.
     */
    private static ResourceLocation getFullHealthHeartSprite(Player player) {
        return getUnfrozenHealthHeartSprite(player, false);
    }

    private static ResourceLocation getHalfHealthHeartSprite(Player player) {
        return getUnfrozenHealthHeartSprite(player, true);
    }

    /**
     * Null players use the plain style.
     */
    private static boolean usesSpecialHealthStyle(Player player) {
        if (player == null) return false;
        // Any measurable freezing forces the styled heart, because drawStyledHealthHeart blends
        // the frozen sprite over it.
        if (getGradualFreezeProgress(player) > 0.001F) return true;
        if (!Config.EFFECT_SUPPORT.get()) return false;

        return player.hasEffect(MobEffects.WITHER)
                || player.hasEffect(MobEffects.POISON);
    }

    /**
     * Counts an effect as modded when its registry key's namespace is not "minecraft". Effects
     * without a key are not counted.
     */
    private static boolean hasModdedEffect(Player player) {
        return player.getActiveEffects().stream()
                .anyMatch(instance -> instance.getEffect().unwrapKey()
                        .map(key -> !"minecraft".equals(key.location().getNamespace()))
                        .orElse(false));
    }

    private static float getGradualFreezeProgress(Player player) {
        if (player == null) {
            return 0.0F;
        }

        // Eased freeze amount. Example: 50% frozen stays 0.5, and 25% becomes about 0.16.
        return smoothStep(Mth.clamp(player.getPercentFrozen(), 0.0F, 1.0F));
    }


    /**
     * The player's own level is checked first, then the client level, so a null player can still
     * get hardcore sprites.
     */
    private static boolean usesHardcoreHeartTextures(Player player) {
        if (player != null && player.level() != null && player.level().getLevelData().isHardcore()) {
            return true;
        }

        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getLevelData().isHardcore();
    }

    /**
     * The heart type picks the sprite; the hardcore, half and blinking flags choose the variant.
     */
    private static ResourceLocation getHeartSprite(Gui.HeartType heartType, Player player, boolean halfHeart, boolean blinking) {
        return heartType.getSprite(usesHardcoreHeartTextures(player), halfHeart, blinking);
    }

    private static ResourceLocation getAbsorptionHeartSprite(Player player, boolean halfHeart) {
        if (usesHardcoreHeartTextures(player)) {
            return halfHeart ? ABSORB_HARDCORE_HALF : ABSORB_HARDCORE_FULL;
        }
        return halfHeart ? ABSORB_HALF : ABSORB_FULL;
    }

    /**
     * Wither wins over poison. Freezing is not chosen here; drawStyledHealthHeart blends it on
     * top.
     */
    private static ResourceLocation getUnfrozenHealthHeartSprite(Player player, boolean halfHeart) {
        Gui.HeartType type = Gui.HeartType.NORMAL;
        if (player != null && Config.EFFECT_SUPPORT.get()) {
            if (player.hasEffect(MobEffects.WITHER)) {
                type = Gui.HeartType.WITHERED;
            } else if (player.hasEffect(MobEffects.POISON)) {
                type = Gui.HeartType.POISIONED;
            }
        }
        return getHeartSprite(type, player, halfHeart, false);
    }

    /**
     * Draws the effect or normal sprite, then cross-fades the frozen sprite over it.
     */
    private static void drawStyledHealthHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        drawHeart(g, x, y, getUnfrozenHealthHeartSprite(player, halfHeart), alpha);

        float freezeProgress = getGradualFreezeProgress(player);
        if (freezeProgress > 0.001F) {
            // The frozen layer's alpha is the heart alpha times freeze progress; 50% frozen at
            // full alpha draws it at 0.5.
            drawHeart(g, x, y, getHeartSprite(Gui.HeartType.FROZEN, player, halfHeart, false), alpha * freezeProgress);
        }
    }

    private static void redrawHardcoreStyledDetails(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        // Outside hardcore there are no markings to restore, so nothing is drawn.
        if (!usesHardcoreHeartTextures(player)) return;

        redrawHardcoreSpriteDetails(g, x, y, getUnfrozenHealthHeartSprite(player, halfHeart), halfHeart, alpha);

        float freezeProgress = getGradualFreezeProgress(player);
        if (freezeProgress > 0.001F) {
            // Restores the frozen sprite's markings with the same blend as drawStyledHealthHeart.
            redrawHardcoreSpriteDetails(g, x, y, getHeartSprite(Gui.HeartType.FROZEN, player, halfHeart, false), halfHeart, alpha * freezeProgress);
        }
    }

    // Hardcore heart detail pixels that are redrawn from the heart sprite on top of overlays.
    private static final int[][] HARDCORE_DETAIL_PIXELS_FULL = {
           {2,2},
                {6,2},
            {2,3},{3,3},                {5,3},{6,3},
                {3,4},            {5,4},
    };

    /**
     * Exactly the full-heart pixels whose x is at most 4, so half hearts restore only their left
     * side.
     */
    private static final int[][] HARDCORE_DETAIL_PIXELS_HALF = {
           {2,2},
            {2,3},{3,3},
                {3,4},
    };

    // Absorption-exclusive hardcore markings. Only these pixels are redrawn, so the
    // absorption shine stays visible everywhere else.
    private static final ResourceLocation HARDCORE_ABSORPTION_MARKINGS =
            ResourceLocation.fromNamespaceAndPath("seldetra", "textures/gui/hardcore_absorption_markings.png");

    /**
     * The half-heart case uses these same pixels and skips those right of column 4 inside the
     * loop.
     */
    private static final int[][] HARDCORE_ABSORPTION_MARKING_PIXELS = {
            {2,2}, {3,2}, {5,2}, {6,2},
            {2,3}, {3,3}, {5,3}, {6,3},
            {3,4}, {5,4},
    };

    private static void redrawHardcoreAbsorptionDetails(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        // Returns before touching render state when fully transparent or outside hardcore.
        alpha = clamp01(alpha);
        if (alpha <= 0.001F) return;
        if (!usesHardcoreHeartTextures(player)) return;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        // Prepares the mask for the upcoming blits, so pixels hidden by the partial-hearts mask
        // are skipped below.
        PartialHeartsCompat.prepareNextBlit();
        for (int[] pixel : HARDCORE_ABSORPTION_MARKING_PIXELS) {
            int px = pixel[0];
            int py = pixel[1];

            if (halfHeart && px > 4) continue;
            if (!PartialHeartsCompat.isPixelVisible(px, py)) continue;

            // The marking texture is 9x9, so heart pixel coordinates map directly to its UVs.
            g.blit(HARDCORE_ABSORPTION_MARKINGS, x + px, y + py, 0, px, py, 1, 1, 9, 9);
        }

        // The flush draws the batched marking blits with this call's alpha before the colour
        // resets to white.
        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Checks hardcore through the client player rather than a passed player, then copies single
     * 1×1 texels from the given sprite at their own coordinates.
     */
    private static void redrawHardcoreSpriteDetails(GuiGraphics g, int x, int y, ResourceLocation sprite, boolean halfHeart, float alpha) {
        if (alpha <= 0.001F) return;
        if (!usesHardcoreHeartTextures(Minecraft.getInstance().player)) return;

        // The half list keeps only pixels left of column 5.
        int[][] pixels = halfHeart ? HARDCORE_DETAIL_PIXELS_HALF : HARDCORE_DETAIL_PIXELS_FULL;
        g.setColor(1.0F, 1.0F, 1.0F, clamp01(alpha));

        for (int[] pixel : pixels) {
            int px = pixel[0];
            int py = pixel[1];
            if (!PartialHeartsCompat.isPixelVisible(px, py)) continue;
            // Treats the sprite as 9×9 and copies the texel at (px, py) to the same spot on
            // screen.
            g.blitSprite(sprite, 9, 9, px, py, x + px, y + py, 1, 1);
        }

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Shared sprite path for most hearts: alpha clamped to 0..1, fully transparent hearts skipped,
     * and the white tint reset afterward.
     */
    private static void drawHeart(GuiGraphics g, int x, int y, ResourceLocation sprite, float alpha) {
        alpha = clamp01(alpha);
        if (alpha <= 0.001F) return;

        // Blending is switched on only for partial alpha; opaque hearts leave blend state
        // untouched.
        boolean translucent = alpha < 0.999F;
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }

        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        PartialHeartsCompat.prepareNextBlit();

        // With a partial mask the heart is drawn as up to 81 single-pixel blits of the visible
        // texels; otherwise one 9×9 blit is used.
        if (PartialHeartsCompat.hasActiveMask()) {
            for (int pixelY = 0; pixelY < 9; pixelY++) {
                for (int pixelX = 0; pixelX < 9; pixelX++) {
                    if (!PartialHeartsCompat.isPixelVisible(pixelX, pixelY)) continue;
                    g.blitSprite(sprite, 9, 9, pixelX, pixelY, x + pixelX, y + pixelY, 1, 1);
                }
            }
        } else {
            g.blitSprite(sprite, x, y, 9, 9);
        }

        if (translucent) {
            // Flushes while blending is still on, so the batched translucent sprite is drawn
            // blended before blending is disabled.
            g.flush();
            RenderSystem.disableBlend();
        }
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * Returns 0 without a level, so the shine stays at its start position on menu screens.
     */
    private static float getInGameAbsorptionShineTime() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0F;
        return HeartAnimationClock.getTicks(mc);
    }

    /**
     * Draws the sprite, flushes, adds the shine if enabled, then restores the hardcore absorption
     * markings on top.
     */
    private static void drawAbsorptionHeartVisual(
            GuiGraphics g,
            int x,
            int y,
            boolean halfHeart,
            float alpha,
            float timeTicks,
            boolean shineEnabled,
            float shineSpeed,
            float shineStrength
    ) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        ResourceLocation absorptionSprite = getAbsorptionHeartSprite(Minecraft.getInstance().player, halfHeart);
        Player player = Minecraft.getInstance().player;
        drawHeart(g, x, y, absorptionSprite, alpha);

        // The flush makes the sprite draw before the shine's fill pixels blend over it.
        g.flush();
        if (shineEnabled) {
            // The moving shine is drawn over the absorbing heart.
            drawAbsorptionShine(g, x, y, halfHeart, alpha, timeTicks, shineSpeed, shineStrength);
        }

        // Markings go on after the shine, so the shine never covers them.
        redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * In-game path: uses the config settings and the shared clock, and does nothing without a
     * level.
     */
    private static void drawAbsorptionSolarShine(GuiGraphics g, int heartX, int heartY, float heartAlpha, boolean halfHeart) {
        if (!Config.ABSORPTION_SOLAR_GRADIENT.get()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        drawAbsorptionShine(
                g,
                heartX,
                heartY,
                halfHeart,
                heartAlpha,
                HeartAnimationClock.getTicks(mc),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue()
        );
    }

    /**
     * Strength and heart alpha are clamped to 0..1, and either one near zero skips the shine.
     */
    private static void drawAbsorptionShine(
            GuiGraphics g,
            int heartX,
            int heartY,
            boolean halfHeart,
            float heartAlpha,
            float timeTicks,
            float speed,
            float strength
    ) {
        strength = clamp01(strength);
        heartAlpha = clamp01(heartAlpha);
        if (strength <= 0.01F || heartAlpha <= 0.01F) return;

        float cycleLength = 20.0F;
        // The sweep position cycles every 20 / (0.076 × speed) ticks, about 263 at speed 1, moving
        // from −5.5 to 14.5. Example: 100 ticks at speed 1 gives 7.6 − 5.5 = 2.1.
        float sweep = (timeTicks * 0.076F * speed % cycleLength) - 5.5F;

        float outerBaseAlpha = heartAlpha * strength * 0.58F;
        float coreBaseAlpha = heartAlpha * strength * 0.92F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (int localY = 1; localY <= 6; localY++) {
            // Each row shifts the center right by 0.44, which slants the band. With sweep 2.1, row
            // 3 centers at 3.42.
            float diagonalCenter = sweep + (localY * 0.44F);

            for (int localX = 1; localX <= 7; localX++) {
                if (halfHeart && localX > 4) continue;
                if (!isInsideHeartFill(localX, localY)) continue;

                // Example: column 3 in row 3 is 0.42 from the center. The outer glow gets about
                // 0.96 and the core about 0.70 after smoothing.
                float distance = Math.abs(localX - diagonalCenter);

                float outer = smooth01(1.0F - (distance / 3.80F));
                float core = smooth01(1.0F - (distance / 1.15F));

                if (outer > 0.01F) {
                    px(g, heartX + localX, heartY + localY, applyAlpha(0xFFFFC94F, outerBaseAlpha * outer));
                }
                if (core > 0.01F) {
                    px(g, heartX + localX, heartY + localY, applyAlpha(0xFFFFFFFF, coreBaseAlpha * core));
                }
            }
        }

        g.flush();
        RenderSystem.disableBlend();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Fill mask for the shine. It matches the rain mask except that it ends at row 6.
     */
    private static boolean isInsideHeartFill(int x, int y) {
        return switch (y) {
            case 1 -> x == 2 || x == 3 || x == 5 || x == 6;
            case 2, 3 -> x >= 1 && x <= 7;
            case 4 -> x >= 2 && x <= 6;
            case 5 -> x >= 3 && x <= 5;
            case 6 -> x == 4;
            default -> false;
        };
    }

    /**
     * Same curve as smoothStep, written with clamp01.
     */
    private static float smooth01(float value) {
        value = clamp01(value);
        return value * value * (3.0F - 2.0F * value);
    }

    // Draws the base orange heart from the Overflowing Bars icon atlas:
    // full heart is at UV x=0, y=27; half heart is at UV x=9, y=27.
    private static void drawOverflowingOrangeHeart(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        // Same alpha, blend and mask handling as drawHeart, but it blits from the 256×256
        // Overflowing Bars atlas instead of a sprite.
        alpha = clamp01(alpha);
        if (alpha <= 0.001F) return;

        boolean translucent = alpha < 0.999F;
        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }

        // The half heart sits 9 pixels right of the full one on the same row.
        int u = halfHeart ? 9 : 0;
        int v = 27;

        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        PartialHeartsCompat.prepareNextBlit();

        if (PartialHeartsCompat.hasActiveMask()) {
            for (int pixelY = 0; pixelY < 9; pixelY++) {
                for (int pixelX = 0; pixelX < 9; pixelX++) {
                    if (!PartialHeartsCompat.isPixelVisible(pixelX, pixelY)) continue;
                    // The texel offset matches the screen offset, so masked pixels line up with
                    // the atlas heart.
                    g.blit(OVERFLOWING_BARS_ICONS, x + pixelX, y + pixelY, u + pixelX, v + pixelY, 1, 1, 256, 256);
                }
            }
        } else {
            g.blit(OVERFLOWING_BARS_ICONS, x, y, u, v, 9, 9, 256, 256);
        }

        if (translucent) {
            g.flush();
            RenderSystem.disableBlend();
        }
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    // These pixel positions are the "shape" of the fire.
    // Animation.java decides which state/frame should be used.
    private static void drawFireOverlay(GuiGraphics g, int x, int y, int frame, float heartAlpha) {
        // A configurable minimum alpha keeps the fire visible on faded hearts.
        float minAlpha = Config.FIRE_HEART_MIN_ALPHA.get().floatValue();
        // The minimum is not clamped here. Example: minimum 0.4 with heart alpha 0.5 gives 0.4 +
        // 0.5 × 0.6 = 0.7.
        float fireAlpha = minAlpha + heartAlpha * (1.0F - minAlpha);

        // Fire palette from dark orange to a hot pale-yellow center.
        int dark = applyAlpha(0xFFFF4A00, fireAlpha);
        int orange = applyAlpha(0xFFFF7A00, fireAlpha);
        int light = applyAlpha(0xFFFFC21A, fireAlpha);
        int hot = applyAlpha(0xFFFFFF73, fireAlpha);

        // The top flame uses rows above the heart (negative y offsets), while the inside flame
        // stays within rows 2 to 6 of the heart.
        boolean top = Config.FIRE_HEART_TOP.get();
        boolean inside = Config.FIRE_HEART_INSIDE.get();

        // Each of the three frames has its own top shape and inside shape.

        // Frame 0.
        if (frame == 0) {
            // Only frames 0, 1 and 2 have shapes; any other frame value draws no fire.
            if (top) {
                px(g, x + 2, y - 2, dark);
                px(g, x + 3, y - 3, light);
                px(g, x + 4, y - 2, orange);
                px(g, x + 6, y - 1, dark);

                px(g, x + 1, y - 1, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, orange);

                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }

            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, light);
                px(g, x + 4, y + 2, hot);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, dark);
                px(g, x + 3, y + 3, orange);
                px(g, x + 4, y + 3, hot);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, orange);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, dark);
                px(g, x + 4, y + 5, orange);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, orange);
            }
        }

        // Frame 1.
        if (frame == 1) {
            if (top) {
                px(g, x + 1, y - 3, dark);
                px(g, x + 2, y - 2, light);
                px(g, x + 4, y - 3, orange);
                px(g, x + 5, y - 2, light);

                px(g, x + 1, y - 1, orange);
                px(g, x + 2, y - 1, hot);
                px(g, x + 3, y - 1, light);
                px(g, x + 4, y - 1, orange);
                px(g, x + 5, y - 1, dark);
                px(g, x + 6, y - 1, light);

                px(g, x, y, dark);
                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }

            if (inside) {
                px(g, x + 2, y + 2, dark);
                px(g, x + 3, y + 2, orange);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, hot);
                px(g, x + 2, y + 3, orange);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, light);
                px(g, x + 5, y + 3, orange);
                px(g, x + 6, y + 3, dark);
                px(g, x + 2, y + 4, dark);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, orange);
                px(g, x + 4, y + 5, light);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, light);
            }
        }

        // Frame 2.
        if (frame == 2) {
            if (top) {
                px(g, x + 3, y - 3, dark);
                px(g, x + 4, y - 2, light);
                px(g, x + 6, y - 3, orange);

                px(g, x + 1, y - 2, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, hot);
                px(g, x + 6, y - 1, orange);

                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
            }

            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, hot);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, light);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, orange);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, dark);
                px(g, x + 3, y + 4, dark);
                px(g, x + 4, y + 4, orange);
                px(g, x + 5, y + 4, hot);
                px(g, x + 3, y + 5, light);
                px(g, x + 4, y + 5, hot);
                px(g, x + 5, y + 5, orange);
                px(g, x + 4, y + 6, orange);
            }
        }
    }



    public static void drawConfigFireHeart(
            GuiGraphics g,
            int x,
            int y,
            int legacyHeartU,
            boolean absorptionHeart,
            boolean halfHeart,
            float heartAlpha,
            int frame,
            float minimumFireAlpha,
            boolean drawTopFlame,
            boolean drawInsideFlame,
            boolean compactTopForArmor
    ) {
        // The preview reads the client player only to choose the hardcore sprite variants.
        Player player = Minecraft.getInstance().player;
        ResourceLocation sprite = absorptionHeart
                ? getAbsorptionHeartSprite(player, halfHeart)
                : spriteForLegacyU(legacyHeartU);

        // The heart is drawn before the fire so the flame pixels land on top.
        drawHeart(g, x, y, sprite, heartAlpha);

        drawConfigFireOverlay(
                g,
                x,
                y,
                frame,
                heartAlpha,
                minimumFireAlpha,
                drawTopFlame,
                drawInsideFlame,
                compactTopForArmor
        );

        // Markings are restored after the fire, as in the in-game paths.
        if (absorptionHeart) {
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, heartAlpha);
        } else {
            redrawHardcoreSpriteDetails(g, x, y, sprite, halfHeart, heartAlpha);
        }
    }

    /**
     * Unlike the in-game path, the caller supplies time and shine settings, so a preview can
     * animate without a level.
     */
    public static void drawConfigAbsorptionHeart(
            GuiGraphics g,
            int x,
            int y,
            boolean halfHeart,
            float alpha,
            float timeTicks,
            boolean shineEnabled,
            float shineSpeed,
            float shineStrength
    ) {
        drawAbsorptionHeartVisual(
                g,
                x,
                y,
                halfHeart,
                alpha,
                timeTicks,
                shineEnabled,
                shineSpeed,
                shineStrength
        );
    }

    /**
     * Draws the same three frame patterns as drawFireOverlay, but the caller supplies every
     * setting instead of reading the config.
     */
    public static void drawConfigFireOverlay(
            GuiGraphics g,
            int x,
            int y,
            int frame,
            float heartAlpha,
            float minimumFireAlpha,
            boolean drawTopFlame,
            boolean drawInsideFlame,
            boolean compactTopForArmor
    ) {
        // The preview clamps the minimum to 0..1, unlike the in-game overlay.
        float minAlpha = Mth.clamp(minimumFireAlpha, 0.0F, 1.0F);
        boolean top = drawTopFlame;
        boolean inside = drawInsideFlame;
        // Same formula as the in-game overlay: the heart's alpha lifted by the minimum.
        float fireAlpha = minAlpha + heartAlpha * (1.0F - minAlpha);

        int dark = applyAlpha(0xFFFF4A00, fireAlpha);
        int orange = applyAlpha(0xFFFF7A00, fireAlpha);
        int light = applyAlpha(0xFFFFC21A, fireAlpha);
        int hot = applyAlpha(0xFFFFFF73, fireAlpha);

        // As in-game, only frames 0 to 2 draw anything.
        if (frame == 0) {
            if (top) {
                px(g, x + 2, y - 2, dark);
                px(g, x + 3, y - 3, light);
                px(g, x + 4, y - 2, orange);
                px(g, x + 6, y - 1, dark);

                px(g, x + 1, y - 1, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, orange);

                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }

            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, light);
                px(g, x + 4, y + 2, hot);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, dark);
                px(g, x + 3, y + 3, orange);
                px(g, x + 4, y + 3, hot);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, orange);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, dark);
                px(g, x + 4, y + 5, orange);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, orange);
            }
        }

        if (frame == 1) {
            if (top) {
                px(g, x + 1, y - 3, dark);
                px(g, x + 2, y - 2, light);
                px(g, x + 4, y - 3, orange);
                px(g, x + 5, y - 2, light);

                px(g, x + 1, y - 1, orange);
                px(g, x + 2, y - 1, hot);
                px(g, x + 3, y - 1, light);
                px(g, x + 4, y - 1, orange);
                px(g, x + 5, y - 1, dark);
                px(g, x + 6, y - 1, light);

                px(g, x, y, dark);
                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
                px(g, x + 6, y, dark);
            }

            if (inside) {
                px(g, x + 2, y + 2, dark);
                px(g, x + 3, y + 2, orange);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, hot);
                px(g, x + 2, y + 3, orange);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, light);
                px(g, x + 5, y + 3, orange);
                px(g, x + 6, y + 3, dark);
                px(g, x + 2, y + 4, dark);
                px(g, x + 3, y + 4, orange);
                px(g, x + 4, y + 4, hot);
                px(g, x + 5, y + 4, light);
                px(g, x + 3, y + 5, orange);
                px(g, x + 4, y + 5, light);
                px(g, x + 5, y + 5, hot);
                px(g, x + 4, y + 6, light);
            }
        }

        if (frame == 2) {
            if (top) {
                px(g, x + 3, y - 3, dark);
                px(g, x + 4, y - 2, light);
                px(g, x + 6, y - 3, orange);

                px(g, x + 1, y - 2, dark);
                px(g, x + 2, y - 1, orange);
                px(g, x + 3, y - 1, hot);
                px(g, x + 4, y - 1, light);
                px(g, x + 5, y - 1, hot);
                px(g, x + 6, y - 1, orange);

                px(g, x + 1, y, orange);
                px(g, x + 2, y, light);
                px(g, x + 3, y, hot);
                px(g, x + 4, y, light);
                px(g, x + 5, y, orange);
            }

            if (inside) {
                px(g, x + 2, y + 2, orange);
                px(g, x + 3, y + 2, hot);
                px(g, x + 4, y + 2, light);
                px(g, x + 5, y + 2, orange);
                px(g, x + 2, y + 3, light);
                px(g, x + 3, y + 3, hot);
                px(g, x + 4, y + 3, orange);
                px(g, x + 5, y + 3, light);
                px(g, x + 6, y + 3, dark);
                px(g, x + 3, y + 4, dark);
                px(g, x + 4, y + 4, orange);
                px(g, x + 5, y + 4, hot);
                px(g, x + 3, y + 5, light);
                px(g, x + 4, y + 5, hot);
                px(g, x + 5, y + 5, orange);
                px(g, x + 4, y + 6, orange);
            }
        }
    }

    /**
     * Maps a fixed set of U offsets to sprite variants, always following the current hardcore
     * state. Any unlisted value gives the normal full heart.
     */
    private static ResourceLocation spriteForLegacyU(int u) {
        Player player = Minecraft.getInstance().player;
        return switch (u) {
            case 61 -> getHeartSprite(Gui.HeartType.NORMAL, player, true, false);
            case 88 -> getHeartSprite(Gui.HeartType.POISIONED, player, false, false);
            case 97 -> getHeartSprite(Gui.HeartType.POISIONED, player, true, false);
            case 124 -> getHeartSprite(Gui.HeartType.WITHERED, player, false, false);
            case 133 -> getHeartSprite(Gui.HeartType.WITHERED, player, true, false);
            case 160 -> getAbsorptionHeartSprite(player, false);
            case 169 -> getAbsorptionHeartSprite(player, true);
            case 178 -> getHeartSprite(Gui.HeartType.FROZEN, player, false, false);
            case 187 -> getHeartSprite(Gui.HeartType.FROZEN, player, true, false);
            default -> getHeartSprite(Gui.HeartType.NORMAL, player, false, false);
        };
    }


    /**
     * Replaces the alpha byte and keeps the RGB. Alpha is truncated and clamped, so 0.5 gives 127,
     * and values above 1 saturate at 255.
     */
    private static int applyAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, (int) (alpha * 255.0F)));
        return (a << 24) | (color & 0x00FFFFFF);
    }

    /**
     * One 1×1 fill per call, which is why the effects batch many of these and flush before
     * changing render state.
     */
    private static void px(GuiGraphics g, int x, int y, int color) {
        g.fill(x, y, x + 1, y + 1, color);
    }
}
