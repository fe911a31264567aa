/*
 * Draws the player's health and absorption hearts and layers animated effects over them: frozen
 * and fire overlays, redrawn hardcore details, an absorption shine, a water fill while underwater
 * and occasional rain drops in rain. Each frame the caller runs beginUnderwaterFrame and
 * beginRainFrame, then the draw*Heart methods, which paint a heart and record its position in the
 * underwater and rain slot lists, then renderUnderwaterOverlays and renderRainDrops, which paint
 * over those slots. All state is static and kept across frames. resetClientState clears it
 * together with the fire, frozen and hot-bath state.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.Animation;
import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.compat.PartialHeartsCompat;
import com.seldetra.compat.hearts.HeartStyle;
import com.seldetra.compat.hearts.HeartStyleRegistry;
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
 * Holds only static members and has a private constructor, so every caller shares one set of frame
 * state.
 */
public final class HeartRenderer extends FireHeartRenderer {
    /**
     * Local {x, y} pixels inside a HEART_SIZE square that redrawHardcoreSpriteDetails copies from
     * a hardcore sprite after fire has been painted over the heart. x grows to the right and y
     * grows downward from the heart's top-left corner.
     */
    private static final int[][] HARDCORE_DETAIL_PIXELS_FULL = {
            {2,2},{6,2},{2,3},{3,3},{5,3},{6,3},{3,4},{5,4}
    };

    /**
     * Subset of the full list with x of 3 or less, used for half hearts so no detail pixel lands
     * on the empty right half.
     */
    private static final int[][] HARDCORE_DETAIL_PIXELS_HALF = {
            {2,2},{2,3},{3,3},{3,4}
    };

    /**
     * 9×9 texture whose pixels redrawHardcoreAbsorptionDetails copies one at a time, using each
     * pixel's local position as its texture coordinate.
     */
    private static final ResourceLocation HARDCORE_ABSORPTION_MARKINGS =
            ResourceLocation.fromNamespaceAndPath(
                    "seldetra",
                    "textures/gui/hardcore_absorption_markings.png"
            );

    /**
     * Ten marking pixels. With halfHeart set, the entries whose x exceeds 4 are skipped, which
     * leaves six.
     */
    private static final int[][] HARDCORE_ABSORPTION_MARKING_PIXELS = {
            {2,2},{3,2},{5,2},{6,2},
            {2,3},{3,3},{5,3},{6,3},
            {3,4},{5,4}
    };

    private static final ResourceLocation EMPTY_HEART = heartSprite("container");
    private static final ResourceLocation EMPTY_HEART_FLASH = heartSprite("container_blinking");

    private static final ResourceLocation NORMAL_FULL = heartSprite("full");
    private static final ResourceLocation NORMAL_HALF = heartSprite("half");
    private static final ResourceLocation POISON_FULL = heartSprite("poisoned_full");
    private static final ResourceLocation POISON_HALF = heartSprite("poisoned_half");
    private static final ResourceLocation WITHER_FULL = heartSprite("withered_full");
    private static final ResourceLocation WITHER_HALF = heartSprite("withered_half");
    /**
     * Absorption sprites chosen by getAbsorptionHeartSprite. The hardcore pair replaces the normal
     * pair whenever usesHardcoreHeartTextures is true.
     */
    private static final ResourceLocation ABSORB_FULL = heartSprite("absorbing_full");
    private static final ResourceLocation ABSORB_HALF = heartSprite("absorbing_half");
    private static final ResourceLocation ABSORB_HARDCORE_FULL = heartSprite("absorbing_hardcore_full");
    private static final ResourceLocation ABSORB_HARDCORE_HALF = heartSprite("absorbing_hardcore_half");

    /**
     * 256×256 icon sheet from which drawOverflowingOrangeHeart cuts a single HEART_SIZE cell.
     */
    private static final ResourceLocation OVERFLOWING_BARS_ICONS =
            ResourceLocation.fromNamespaceAndPath(
                    "overflowingbars",
                    "textures/gui/icons.png"
            );


    /**
     * Identity of the player and level that the underwater smoothing belongs to. A change in
     * either one restarts the smoothing from zero.
     */
    private static UUID underwaterPlayerId = null;
    private static Player underwaterTrackedPlayer = null;
    private static ClientLevel underwaterTrackedLevel = null;
    /**
     * Spring state for the fraction of air used up: 0 with full air and 1 with none. The velocity
     * carries over between frames, so the fill eases instead of jumping.
     */
    private static float smoothedAirLoss = 0.0F;
    private static float smoothedAirLossVelocity = 0.0F;
    /**
     * NaN means no smoothing step has run since the last full reset, which makes the next
     * updateSmoothedAirLoss snap straight to its target.
     */
    private static float lastUnderwaterRenderTime = Float.NaN;
    /**
     * Spring state from 0 (dry) to 1 (submerged for a while). It scales the water height, so the
     * fill rises after diving and drains after surfacing.
     */
    private static float underwaterEntryProgress = 0.0F;
    private static float underwaterEntryVelocity = 0.0F;
    /**
     * NaN here makes the next updateUnderwaterEntryProgress start the progress at 0 instead of
     * easing it.
     */
    private static float lastUnderwaterEntryRenderTime = Float.NaN;

    /**
     * Hearts recorded during the current frame by registerUnderwaterHeart. The list is cleared at
     * the start of beginUnderwaterFrame and read by renderUnderwaterOverlays.
     */
    private static final List<UnderwaterHeartSlot> UNDERWATER_HEART_SLOTS = new ArrayList<>();

    /**
     * Clock value captured in beginUnderwaterFrame, so that all hearts of one frame animate from
     * the same time.
     */
    private static float underwaterRenderTime = 0.0F;
    /**
     * True only when beginUnderwaterFrame found either spring above 0.003. While it is false, no
     * hearts are recorded and no overlay is drawn.
     */
    private static boolean underwaterFrameActive = false;

    /**
     * One generator serves slot picking, drop column and pause length.
     */
    private static final Random RAIN_RANDOM = new Random();
    private static final List<RainHeartSlot> RAIN_HEART_SLOTS = new ArrayList<>();
    /**
     * Drops currently falling. Each one remembers the heart it started on and is matched back to
     * that heart every frame.
     */
    private static final List<ActiveRainDrop> ACTIVE_RAIN_DROPS = new ArrayList<>();

    /**
     * Cap on drops falling at once: renderRainDrops spawns no new drop while three are live.
     */
    private static final int MAX_ACTIVE_RAIN_DROPS = 3;
    /**
     * Fall time in render ticks at speed 1. drawRandomRainDrop divides age×speed by this value, so
     * at speed 2 a drop finishes in 9 ticks.
     */
    private static final float RAIN_DROP_DURATION_TICKS = 18.0F;

    /**
     * Player the rain scheduler belongs to. A different UUID restarts the schedule.
     */
    private static UUID rainPlayerId = null;
    /**
     * Render clock and game tick captured in beginRainFrame. The render clock drives the drop
     * animation, while the game tick drives spawning.
     */
    private static float rainRenderTime = 0.0F;
    private static long rainGameTick = 0L;

    /**
     * Game tick at or after which the next drop may spawn. -1 means nothing is scheduled.
     */
    private static long nextRainDropTick = -1L;
    /**
     * Interval in game ticks that the current schedule was built from, or -1 until one exists.
     * beginRainFrame compares it with the configured value to detect a settings change.
     */
    private static int scheduledRainIntervalTicks = -1;

    /**
     * Gates registerRainHeart and renderRainDrops for this frame, in the same way
     * underwaterFrameActive gates the water passes.
     */
    private static boolean rainFrameActive = false;

    private HeartRenderer() {}

    /**
     * Resets underwater, rain, fire, frozen and hot-bath state together, so no earlier positions
     * or timings survive into the next render.
     */
    public static void resetClientState() {
        resetUnderwaterState();
        resetRainScheduler();
        resetFireState();
        FrozenHeartRenderer.reset();
        HotBathDirtRenderer.reset();
    }

    /**
     * Forwards the same arguments unchanged to HotBathDirtRenderer.
     */
    public static void renderHotBathDirtyHearts(GuiGraphics graphics,
                                                Player player,
                                                int startX,
                                                int startY,
                                                int currentHealth,
                                                int maxHealthPoints,
                                                int absorptionPoints) {

        HotBathDirtRenderer.renderHotBathDirtyHearts(
                graphics,
                player,
                startX,
                startY,
                currentHealth,
                maxHealthPoints,
                absorptionPoints
        );
    }

    /**
     * Overload that draws at full opacity.
     */
    public static void drawEmptyHeart(GuiGraphics g, int x, int y) {
        drawEmptyHeart(g, x, y, 1.0F);
    }

    /**
     * Draws an empty container for the local player. An external HeartStyle takes priority when
     * one resolves; otherwise the vanilla container sprite is used, in its hardcore form in
     * hardcore worlds.
     */
    public static void drawEmptyHeart(GuiGraphics g, int x, int y, float alpha) {
        Player player = Minecraft.getInstance().player;
        HeartStyle style = HeartStyleRegistry.resolve(player);
        if (style != null) {
            drawExternalHeart(g, player, x, y, style, false, true, false, alpha);
        } else {
            drawHeart(g, x, y, getHeartSprite(Gui.HeartType.CONTAINER, player, false, false), alpha);
        }
    }

    public static void drawEmptyHeartFlash(GuiGraphics g, int x, int y) {
        drawEmptyHeartFlash(g, x, y, 1.0F);
    }

    /**
     * Same as drawEmptyHeart, but passes blinking=true so the style or sprite lookup picks the
     * blinking container.
     */
    public static void drawEmptyHeartFlash(GuiGraphics g, int x, int y, float alpha) {
        Player player = Minecraft.getInstance().player;
        HeartStyle style = HeartStyleRegistry.resolve(player);
        if (style != null) {
            drawExternalHeart(g, player, x, y, style, false, true, true, alpha);
        } else {
            drawHeart(g, x, y, getHeartSprite(Gui.HeartType.CONTAINER, player, false, true), alpha);
        }
    }

    /**
     * Paints a full health heart, then registers it with the poison bubble, underwater and rain
     * passes so that their later overlays land on it. When fire is allowed it goes over
     * everything, and the hardcore details are redrawn afterwards so the flames do not hide them.
     */
    public static void drawHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreStyledDetails(g, player, x, y, false, alpha);
        }
    }

    /**
     * Config preview: a plain NORMAL sprite with no style, no overlays and no slot registration.
     */
    public static void drawConfigNormalHealthHeart(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        Player player = Minecraft.getInstance().player;
        drawHeart(g, x, y, getHeartSprite(Gui.HeartType.NORMAL, player, halfHeart, false), alpha);
    }

    /**
     * Same steps as drawHealthHeart.
     */
    public static void drawAnimatedHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreStyledDetails(g, player, x, y, false, alpha);
        }
    }

    /**
     * Half-heart variant. The styled heart, the registrations and the hardcore redraw all use
     * halfHeart=true, so the effects stay on the left half.
     */
    public static void drawHalfHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        drawStyledHealthHeart(g, player, x, y, true, alpha);
        PoisonBubbleRenderer.registerHeart(player, x, y, true, alpha);
        registerUnderwaterHeart(x, y, true, alpha);
        registerRainHeart(x, y, true, alpha);

        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            redrawHardcoreStyledDetails(g, player, x, y, true, alpha);
        }
    }

    /**
     * Draws an absorption heart using the solar shine settings read from Config on each call.
     * Unlike health hearts, it is not registered for poison bubbles. Its fire uses the palette
     * from resolveAbsorptionFireHeartPalette, and the markings and frost details are then redrawn
     * over the flames.
     */
    public static void drawAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        drawAbsorptionHeartVisual(g, x, y, false, alpha, getInGameAbsorptionShineTime(),
                Config.ABSORPTION_SOLAR_GRADIENT.get(),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue()
        );
        FrozenHeartRenderer.drawOverlay(g, Minecraft.getInstance().player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);

        if (shouldDrawFireOnAbsorptionHeart()) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha, resolveAbsorptionFireHeartPalette());
            redrawHardcoreAbsorptionDetailsWithFrost(g, Minecraft.getInstance().player, x, y, false, alpha);
        }
    }

    /**
     * Delegates to drawAbsorptionHeart.
     */
    public static void drawAnimatedAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        drawAbsorptionHeart(g, x, y, alpha);
    }

    /**
     * Half-heart twin of drawAbsorptionHeart.
     */
    public static void drawHalfAbsorptionHeart(GuiGraphics g, int x, int y, float alpha) {
        drawAbsorptionHeartVisual(g, x, y, true, alpha, getInGameAbsorptionShineTime(),
                Config.ABSORPTION_SOLAR_GRADIENT.get(),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue()
        );
        FrozenHeartRenderer.drawOverlay(g, Minecraft.getInstance().player, x, y, true, alpha);
        registerUnderwaterHeart(x, y, true, alpha);
        registerRainHeart(x, y, true, alpha);

        if (shouldDrawFireOnAbsorptionHeart()) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha, resolveAbsorptionFireHeartPalette());
            redrawHardcoreAbsorptionDetailsWithFrost(g, Minecraft.getInstance().player, x, y, true, alpha);
        }
    }

    /**
     * Heart for a health row beyond the first. If wither or poison restyles hearts, the
     * effect-styled heart is drawn. Otherwise an orange cell from the icon sheet is drawn,
     * followed by the hardcore absorption markings and frost.
     */
    public static void drawOverflowingHealthHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        boolean specialStyle = usesSpecialHealthStyle(player);

        if (specialStyle) {
            drawStyledHealthHeart(g, player, x, y, halfHeart, alpha);
        } else {
            drawOverflowingOrangeHeart(g, x, y, halfHeart, alpha);
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
            FrozenHeartRenderer.drawOverlay(g, player, x, y, halfHeart, alpha);
        }

        // Poison bubbles are attached only when the heart itself is drawn in the effect style.
        if (specialStyle) {
            PoisonBubbleRenderer.registerHeart(player, x, y, halfHeart, alpha);
        }

        registerUnderwaterHeart(x, y, halfHeart, alpha);
        registerRainHeart(x, y, halfHeart, alpha);

        // Fire is decided by the player's heart state even for the orange heart. The redraw that
        // follows matches whatever was painted underneath.
        if (shouldDrawFireOnPlayerHeart(player)) {
            drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);

            if (specialStyle) {
                redrawHardcoreStyledDetails(g, player, x, y, halfHeart, alpha);
            } else {
                redrawHardcoreAbsorptionDetailsWithFrost(g, player, x, y, halfHeart, alpha);
            }
        }
    }

    /**
     * Overflow row of absorption. The non-styled path draws the orange cell and flushes so the
     * batched cell reaches the screen before the shine pixels are added. It then redraws the
     * markings and frost over the shine.
     */
    public static void drawOverflowingAbsorptionHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        boolean specialStyle = usesSpecialHealthStyle(player);

        if (specialStyle) {
            drawStyledHealthHeart(g, player, x, y, halfHeart, alpha);
        } else {
            drawOverflowingOrangeHeart(g, x, y, halfHeart, alpha);
            g.flush();

            drawAbsorptionSolarShine(g, x, y, alpha, halfHeart);
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
            FrozenHeartRenderer.drawOverlay(g, player, x, y, halfHeart, alpha);
        }

        if (specialStyle) {
            PoisonBubbleRenderer.registerHeart(player, x, y, halfHeart, alpha);
        }

        registerUnderwaterHeart(x, y, halfHeart, alpha);
        registerRainHeart(x, y, halfHeart, alpha);

        // Styled hearts follow the player-heart fire rules and the normal palette. Orange hearts
        // follow the absorption fire setting and the absorption palette.
        boolean drawFire = specialStyle ? shouldDrawFireOnPlayerHeart(player) : shouldDrawFireOnAbsorptionHeart();
        if (drawFire) {
            if (specialStyle) {
                drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha);
            } else {
                drawFireOverlay(g, x, y, Animation.getFireHeartFrame(Minecraft.getInstance()), alpha, resolveAbsorptionFireHeartPalette());
            }

            if (specialStyle) {
                redrawHardcoreStyledDetails(g, player, x, y, halfHeart, alpha);
            } else {
                redrawHardcoreAbsorptionDetailsWithFrost(g, player, x, y, halfHeart, alpha);
            }
        }
    }

    /**
     * Overload that draws at full opacity.
     */
    public static void drawOverflowingUnderlyingHealthHeart(GuiGraphics g, Player player, int x, int y) {
        drawOverflowingUnderlyingHealthHeart(g, player, x, y, 1.0F);
    }

    /**
     * Base heart drawn beneath an overflow row: a styled health heart plus slot registration, with
     * no poison bubbles and no fire.
     */
    public static void drawOverflowingUnderlyingHealthHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        drawStyledHealthHeart(g, player, x, y, false, alpha);
        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);
    }

    public static void drawOverflowingUnderlyingAbsorptionHeart(GuiGraphics g, Player player, int x, int y) {
        drawOverflowingUnderlyingAbsorptionHeart(g, player, x, y, 1.0F);
    }

    /**
     * Base absorption heart for an overflow row. The non-styled path follows the order of
     * drawAbsorptionHeartVisual (sprite, flush, shine, markings) and adds frost, but draws no
     * fire.
     */
    public static void drawOverflowingUnderlyingAbsorptionHeart(GuiGraphics g, Player player, int x, int y, float alpha) {
        if (usesSpecialHealthStyle(player)) {
            drawStyledHealthHeart(g, player, x, y, false, alpha);
        } else {
            drawHeart(g, x, y, getAbsorptionHeartSprite(player, false), alpha);
            g.flush();
            drawAbsorptionSolarShine(g, x, y, alpha, false);
            redrawHardcoreAbsorptionDetails(g, player, x, y, false, alpha);
            FrozenHeartRenderer.drawOverlay(g, player, x, y, false, alpha);
        }

        registerUnderwaterHeart(x, y, false, alpha);
        registerRainHeart(x, y, false, alpha);
    }

    /**
     * Draws a small sparkle of single pixels around the top of a heart at (x, y), with each
     * color's alpha scaled by strength. A strength of 0.01 or less draws nothing, and values above
     * 1 are capped. For example, strength 0.5 gives the lime pixels an alpha factor of 0.25.
     */
    public static void drawXpWave(GuiGraphics g, int x, int y, float strength) {
        if (strength <= 0.01F) {
            return;
        }

        float s = Math.max(0.0F, Math.min(1.0F, strength));

        int soft = applyAlpha(0xFF2EFF4F, 0.18F * s);
        int green = applyAlpha(0xFF55FF55, 0.36F * s);
        int lime = applyAlpha(0xFF9DFF4A, 0.50F * s);
        int yellow = applyAlpha(0xFFE6FF4A, 0.56F * s);
        int white = applyAlpha(0xFFFFFFFF, 0.42F * s);

        // Row y-1 sits just above the heart, and rows y+1 to y+3 narrow toward column 4. The last
        // four pixels are single accents at y-2 and y.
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

        px(g, x + 2, y - 2, white);
        px(g, x + 6, y - 2, yellow);
        px(g, x + 1, y, soft);
        px(g, x + 7, y, green);
    }

    /**
     * Must run once per frame before any heart is drawn. It clears last frame's slots, decides
     * whether the water fill shows and advances both springs by the time elapsed since the
     * previous frame.
     */
    public static void beginUnderwaterFrame(Player player) {
        UNDERWATER_HEART_SLOTS.clear();
        underwaterFrameActive = false;

        Minecraft mc = Minecraft.getInstance();
        ClientLevel currentLevel = mc.level;

        // Without a player or world there is nothing to track, so everything returns to the NaN
        // start state.
        if (player == null || currentLevel == null) {
            resetUnderwaterState();
            return;
        }

        float renderTime = HeartAnimationClock.getTicks(mc);

        // Switching player or world restarts both springs at zero from the current time, so the
        // new player's fill eases in rather than inheriting the old level.
        if (underwaterTrackedPlayer != player || underwaterTrackedLevel != currentLevel) {
            resetUnderwaterSmoothing(player, currentLevel, renderTime);
        }

        // With the option off, the springs are held at zero every frame, so turning it back on
        // starts from dry.
        if (!Config.UNDERWATER_HEART_FILL.get()) {
            resetUnderwaterSmoothing(player, currentLevel, renderTime);
            return;
        }

        // Air loss is the used fraction of the air bar and counts only while underwater. For
        // example, max air 300 and air 75 give 1 - 75/300 = 0.75. Clamping air and keeping max air
        // at least 1 keeps the ratio in range and avoids dividing by zero.
        boolean underwater = player.isUnderWater();
        int maxAir = Math.max(1, player.getMaxAirSupply());
        int air = Mth.clamp(player.getAirSupply(), 0, maxAir);
        float targetAirLoss = underwater ? Mth.clamp(1.0F - air / (float) maxAir, 0.0F, 1.0F) : 0.0F;
        updateSmoothedAirLoss(targetAirLoss, renderTime);
        updateUnderwaterEntryProgress(underwater, renderTime);

        underwaterRenderTime = renderTime;
        // The overlay stays alive while either spring is above 0.003, so it keeps draining visibly
        // for a while after the player leaves water.
        underwaterFrameActive = underwaterEntryProgress > 0.003F || smoothedAirLoss > 0.003F;
    }

    /**
     * Records one drawn heart; hearts at alpha 0.01 or less are ignored. A heart at the same x and
     * within 1 pixel vertically, such as an underlying heart with an overflow heart drawn over it,
     * merges into the existing slot. The merged y takes the latest value, the slot stays half only
     * if both were half, and alpha keeps the larger value.
     */
    private static void registerUnderwaterHeart(int x, int y, boolean halfHeart, float heartAlpha) {
        if (!underwaterFrameActive) {
            return;
        }

        if (heartAlpha <= 0.01F) {
            return;
        }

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
     * Paints the water fill over every recorded heart. It returns early unless the frame is active
     * and the player and world are the ones beginUnderwaterFrame tracked, so a frame never paints
     * with another player's air state.
     */
    public static void renderUnderwaterOverlays(GuiGraphics g, Player player) {
        if (!underwaterFrameActive || player == null) {
            return;
        }

        if (underwaterPlayerId == null || !underwaterPlayerId.equals(player.getUUID())) {
            return;
        }

        if (underwaterTrackedPlayer != player || underwaterTrackedLevel != Minecraft.getInstance().level) {
            return;
        }

        if (UNDERWATER_HEART_SLOTS.isEmpty()) {
            return;
        }

        // Flushing first pushes the batched heart sprites out, so the blended water pixels are
        // composited over them.
        g.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        for (UnderwaterHeartSlot slot : UNDERWATER_HEART_SLOTS) {
            drawUnderwaterOverlayPixels(g, slot.x, slot.y, slot.halfHeart, slot.heartAlpha, underwaterRenderTime);
        }

        // Restores the white color and disables blending so later GUI draws are neither tinted nor
        // blended.
        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    /**
     * Fills one heart with animated water. The height comes from the smoothed air loss, plus a
     * critical boost once loss passes 0.72, scaled by the entry spring. Each column then gets a
     * wavy surface line. Each liquid pixel below the line gets a depth-banded color, a moving
     * shimmer, wave bands and a surface glint, all layered with px.
     */
    private static void drawUnderwaterOverlayPixels(GuiGraphics g, int x, int y, boolean halfHeart, float alpha, float renderTime) {
        float overlayAlpha = Config.UNDERWATER_HEART_FILL_ALPHA.get().floatValue() * alpha;
        if (overlayAlpha <= 0.01F) {
            return;
        }

        // Heights are in pixels, measured upward from local row 8, the bottom edge of the heart.
        float minimumWaterHeight = 1.10F;
        float normalMaximumWaterHeight = 3.95F;
        float criticalExtraWaterHeight = 1.15F;
        float absoluteMaximumWaterHeight = 5.10F;

        float easedAirLoss = smoothStep(smoothedAirLoss);
        // The critical term starts only above 0.72 loss. For example, loss 0.86 feeds (0.86 -
        // 0.72) / 0.28 = 0.5 into smoothStep, which adds part of the extra 1.15 pixels so the
        // water climbs faster near drowning.
        float criticalAir = smoothStep(Mth.clamp((smoothedAirLoss - 0.72F) / 0.28F, 0.0F, 1.0F));
        float settledWaterHeight = minimumWaterHeight
                + easedAirLoss * (normalMaximumWaterHeight - minimumWaterHeight)
                + criticalAir * criticalExtraWaterHeight;

        // Scaling by the eased entry progress makes the fill rise after submerging and sink back
        // after surfacing, even while air loss alone would stay where it is.
        float entryEase = smoothStep(smoothStep(underwaterEntryProgress));
        float waterHeight = settledWaterHeight * entryEase;

        if (waterHeight <= 0.01F) {
            return;
        }

        // fullness maps heights from 1.10 to 5.10 pixels onto the 0-1 clamp input; for example,
        // height 3.10 gives 0.5 before easing. visibleWaveStrength is 0.34 plus 0.66 times the
        // eased wave strength, whose clamp input stays 0 until fullness passes 0.18.
        float fullness = smoothStep(Mth.clamp((waterHeight - minimumWaterHeight) / 4.00F, 0.0F, 1.0F));
        float fullWaveStrength = smoothStep(Mth.clamp((fullness - 0.18F) / 0.82F, 0.0F, 1.0F));
        float visibleWaveStrength = 0.34F + fullWaveStrength * 0.66F;
        // Each animated term below is computed on both the normal clock and the 1.65× clock, then
        // mixed with Mth.lerp using this weight. The weight changes only while fullness moves from
        // 0.72 to 0.95, because the clamp saturates outside that range.
        float fillingAnimationBlend = 1.0F - smoothStep(Mth.clamp((fullness - 0.72F) / 0.23F, 0.0F, 1.0F));
        float fasterFillingTime = renderTime * 1.65F;

        float normalSurfaceBob = (float) Math.sin(renderTime * 0.075F);
        float fasterSurfaceBob = (float) Math.sin(fasterFillingTime * 0.075F);
        // Bob of the whole surface, with an amplitude that grows with fullness and with critical
        // air.
        float surfaceBob = Mth.lerp(fillingAnimationBlend, normalSurfaceBob, fasterSurfaceBob)
                * (0.05F + fullness * 0.11F + criticalAir * 0.06F);
        float baseSurfaceY = 8.0F - waterHeight + surfaceBob;

        // Half hearts fill columns 1 to 4 only.
        int maxLocalX = halfHeart ? 4 : 7;

        for (int localX = 1; localX <= maxLocalX; localX++) {
            float normalCrest = (float) Math.sin(localX * 0.46F - renderTime * 0.155F);
            float fasterCrest = (float) Math.sin(localX * 0.46F - fasterFillingTime * 0.155F);
            float crest = Mth.lerp(fillingAnimationBlend, normalCrest, fasterCrest);

            float normalSecondaryCrest = (float) Math.sin(localX * 0.82F + renderTime * 0.092F + 1.35F);
            float fasterSecondaryCrest = (float) Math.sin(localX * 0.82F + fasterFillingTime * 0.092F + 1.35F);
            float secondaryCrest = Mth.lerp(fillingAnimationBlend, normalSecondaryCrest, fasterSecondaryCrest);

            // Two sine crests add up to a per-column surface offset whose amplitude rises with
            // wave strength.
            float surfaceOffset = crest * (0.18F + 0.18F * fullWaveStrength)
                    + secondaryCrest * (0.05F + 0.07F * fullWaveStrength);

            // Because y grows downward, a negative offset lifts the surface. Scaling it by 0.62
            // makes upward swings smaller than downward ones.
            if (surfaceOffset < 0.0F) {
                surfaceOffset *= 0.62F;
            }

            // Keeps each column's surface between local 2.60 and 8.32, just below the bottom row.
            float surfaceY = Mth.clamp(baseSurfaceY + surfaceOffset, 2.60F, 8.32F);

            float normalBrightBandWave = (float) Math.sin(localX * 0.55F - renderTime * 0.205F);
            float fasterBrightBandWave = (float) Math.sin(localX * 0.55F - fasterFillingTime * 0.205F);
            float brightBandWave = Mth.lerp(fillingAnimationBlend, normalBrightBandWave, fasterBrightBandWave);
            // Three wavy bands ride at fixed depths under the surface line (0.95, 1.55 and 2.15
            // pixels). Later steps paint them as two highlights and one darker stripe.
            float brightBandY = surfaceY + 0.95F + brightBandWave * (0.22F + 0.42F * visibleWaveStrength);

            float normalSecondBrightBandWave = (float) Math.sin(localX * 0.38F - renderTime * 0.145F + 1.80F);
            float fasterSecondBrightBandWave = (float) Math.sin(localX * 0.38F - fasterFillingTime * 0.145F + 1.80F);
            float secondBrightBandWave = Mth.lerp(fillingAnimationBlend, normalSecondBrightBandWave, fasterSecondBrightBandWave);
            float secondBrightBandY = surfaceY + 2.15F + secondBrightBandWave * (0.18F + 0.34F * visibleWaveStrength);

            float normalDarkBandWave = (float) Math.sin(localX * 0.43F - renderTime * 0.175F + 0.65F);
            float fasterDarkBandWave = (float) Math.sin(localX * 0.43F - fasterFillingTime * 0.175F + 0.65F);
            float darkBandWave = Mth.lerp(fillingAnimationBlend, normalDarkBandWave, fasterDarkBandWave);
            float darkBandY = surfaceY + 1.55F + darkBandWave * (0.16F + 0.30F * visibleWaveStrength);

            for (int localY = 1; localY <= 7; localY++) {
                // Limits drawing to the heart interior defined by isInsideHeartLiquid.
                if (!isInsideHeartLiquid(localX, localY)) {
                    continue;
                }

                float pixelCenterY = localY + 0.5F;
                // Gives the surface a soft edge. A pixel whose center sits on the surface gets 0.5
                // before easing, and one whose center is 0.59 pixel below gets 1. For example,
                // with the surface at 5.0, row 5 (center 5.5) gets 0.5/1.18 + 0.5 ≈ 0.92 and row 4
                // (center 4.5) gets ≈ 0.08.
                float coverage = Mth.clamp((pixelCenterY - surfaceY) / 1.18F + 0.5F, 0.0F, 1.0F);
                coverage = smoothStep(smoothStep(coverage));

                if (coverage <= 0.003F) {
                    continue;
                }

                // Depth picks the color layer below: under 0.85 uses the surface color, under 1.85
                // the mid color, and anything deeper the deep color. With the surface at 5.0, row
                // 6 (center 6.5, depth 1.5) uses the mid color.
                float depth = Math.max(0.0F, pixelCenterY - surfaceY);
                float normalFlow = ((float) Math.sin(localX * 0.40F + localY * 0.92F - renderTime * 0.115F) * 0.5F + 0.5F);
                float fasterFlow = ((float) Math.sin(localX * 0.40F + localY * 0.92F - fasterFillingTime * 0.115F) * 0.5F + 0.5F);
                float flow = Mth.lerp(fillingAnimationBlend, normalFlow, fasterFlow);
                flow = smoothStep(flow);

                // Base ARGB color of each layer. Each is blended toward a second color by the
                // flowing pattern and toward a third by criticalDarkness.
                int deepRgb = 0xFF2A8BCF;
                int midRgb = 0xFF50C3FA;
                int surfaceRgb = 0xFFB4EDFF;

                deepRgb = lerpRgb(deepRgb, 0xFF45AEEB, flow * 0.62F);
                midRgb = lerpRgb(midRgb, 0xFF86DFFF, flow * 0.70F);
                surfaceRgb = lerpRgb(surfaceRgb, 0xFFE8FAFF, flow * 0.78F);

                // Gated by entryEase, so the critical tint fades together with the water after
                // surfacing.
                float criticalDarkness = criticalAir * entryEase;
                deepRgb = lerpRgb(deepRgb, 0xFF0A355F, criticalDarkness * 0.78F);
                midRgb = lerpRgb(midRgb, 0xFF14557E, criticalDarkness * 0.68F);
                surfaceRgb = lerpRgb(surfaceRgb, 0xFF4F91AA, criticalDarkness * 0.52F);

                int rgb;
                float layerAlpha;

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

                // Base layer. The later px calls blend extra tints over this same pixel.
                px(g, x + localX, y + localY, applyAlpha(rgb, overlayAlpha * layerAlpha * coverage));

                // The shimmer column travels from -1.5 to 8.5 and wraps, a cycle of 10 / 0.18 ≈ 56
                // render ticks on the normal clock. Pixels within 1.65 columns of it brighten.
                float normalShimmerX = ((renderTime * 0.18F) % 10.0F) - 1.5F;
                float fasterShimmerX = ((fasterFillingTime * 0.18F) % 10.0F) - 1.5F;

                float normalShimmer = smoothStep(Mth.clamp(1.0F - Math.abs(localX - normalShimmerX) / 1.65F, 0.0F, 1.0F));
                float fasterShimmer = smoothStep(Mth.clamp(1.0F - Math.abs(localX - fasterShimmerX) / 1.65F, 0.0F, 1.0F));
                float horizontalShimmer = Mth.lerp(fillingAnimationBlend, normalShimmer, fasterShimmer);

                if (horizontalShimmer > 0.01F) {
                    px(g, x + localX, y + localY, applyAlpha(
                            0xFFCFF4FF,
                            overlayAlpha * coverage * horizontalShimmer
                                    * (0.10F + visibleWaveStrength * 0.14F)
                                    * (1.0F - criticalDarkness * 0.25F)
                    ));
                }

                // Bands are skipped when the waves are nearly flat. Each band's weight falls off
                // linearly within about 0.8 pixels of its line, then is eased.
                if (visibleWaveStrength > 0.03F) {
                    float brightDistance = Math.abs(pixelCenterY - brightBandY);
                    float brightBand = smoothStep(Mth.clamp(1.0F - brightDistance / 0.82F, 0.0F, 1.0F));

                    float secondDistance = Math.abs(pixelCenterY - secondBrightBandY);
                    float secondBand = smoothStep(Mth.clamp(1.0F - secondDistance / 0.76F, 0.0F, 1.0F));

                    float darkDistance = Math.abs(pixelCenterY - darkBandY);
                    float darkBand = smoothStep(Mth.clamp(1.0F - darkDistance / 0.74F, 0.0F, 1.0F));

                    int darkBandRgb = 0xFF176DAE;
                    int secondBandRgb = 0xFF9DE7FF;
                    int brightBandRgb = 0xFFE9FCFF;

                    if (darkBand > 0.01F) {
                        px(g, x + localX, y + localY, applyAlpha(
                                darkBandRgb,
                                overlayAlpha * coverage * visibleWaveStrength * darkBand * 0.26F
                        ));
                    }

                    if (secondBand > 0.01F) {
                        px(g, x + localX, y + localY, applyAlpha(
                                secondBandRgb,
                                overlayAlpha * coverage * visibleWaveStrength * secondBand * 0.34F
                        ));
                    }

                    if (brightBand > 0.01F) {
                        px(g, x + localX, y + localY, applyAlpha(
                                brightBandRgb,
                                overlayAlpha * coverage * visibleWaveStrength * brightBand * 0.62F
                        ));
                    }
                }

                // The top 1.10 pixels of water get an extra white glint that drifts across the
                // columns.
                if (depth < 1.10F) {
                    float normalSurfaceGlint = ((float) Math.sin(localX * 0.72F - renderTime * 0.185F) * 0.5F + 0.5F);
                    float fasterSurfaceGlint = ((float) Math.sin(localX * 0.72F - fasterFillingTime * 0.185F) * 0.5F + 0.5F);
                    float surfaceGlint = Mth.lerp(fillingAnimationBlend, normalSurfaceGlint, fasterSurfaceGlint);
                    surfaceGlint = smoothStep(surfaceGlint);

                    px(g, x + localX, y + localY, applyAlpha(
                            0xFFFFFFFF,
                            overlayAlpha * coverage * (0.08F + surfaceGlint * 0.26F)
                    ));
                }
            }
        }
    }

    /**
     * Interior mask in local coordinates: rows 1 to 7, narrowing to column 4 at the bottom, with
     * column 4 excluded on row 1 where the two upper halves meet.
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
     * Mixes each RGB channel linearly, with t clamped to 0-1, and truncates with floor. The
     * inputs' alpha bytes are dropped and the result is always opaque. For example, channels 0x00
     * and 0xFF at t 0.5 give floor(127.5) = 127.
     */
    private static int lerpRgb(int from, int to, float t) {
        t = Mth.clamp(t, 0.0F, 1.0F);

        int fromR = (from >> 16) & 0xFF;
        int fromG = (from >> 8) & 0xFF;
        int fromB = from & 0xFF;

        int toR = (to >> 16) & 0xFF;
        int toG = (to >> 8) & 0xFF;
        int toB = to & 0xFF;

        int r = Mth.floor(fromR + (toR - fromR) * t);
        int g = Mth.floor(fromG + (toG - fromG) * t);
        int b = Mth.floor(fromB + (toB - fromB) * t);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * Runs once per frame before hearts are drawn. Rain is considered only while the option is on,
     * the player is not underwater and it is raining at the player's block. Otherwise the
     * scheduler is reset, which also discards any live drops.
     */
    public static void beginRainFrame(Player player) {
        RAIN_HEART_SLOTS.clear();
        rainFrameActive = false;

        if (player == null || !Config.RAIN_HEART_DROPS.get()) {
            resetRainScheduler();
            return;
        }

        if (player.isUnderWater() || !player.level().isRainingAt(player.blockPosition())) {
            resetRainScheduler();
            return;
        }

        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            resetRainScheduler();
            return;
        }

        UUID currentPlayerId = player.getUUID();
        float currentRenderTime = HeartAnimationClock.getTicks(mc);
        long currentGameTick = mc.level.getGameTime();

        // Configured interval, clamped to 40-300 game ticks.
        int configuredIntervalTicks = getConfiguredRainIntervalTicks();

        // For a new player, starts a fresh schedule one random pause from now.
        if (rainPlayerId == null || !rainPlayerId.equals(currentPlayerId)) {
            resetRainScheduler();

            rainPlayerId = currentPlayerId;
            scheduledRainIntervalTicks = configuredIntervalTicks;
            nextRainDropTick = currentGameTick + getRandomRainPause(configuredIntervalTicks);
        } else if (scheduledRainIntervalTicks != configuredIntervalTicks) {
            // The interval changed in settings. If drops became more frequent, or no interval
            // existed yet, the next drop comes within 2 ticks instead of waiting out the old,
            // longer pause. If they became less frequent, a full new pause is drawn. For example,
            // a change from 200 to 60 schedules the next drop 2 ticks from now.
            boolean becameMoreFrequent = scheduledRainIntervalTicks < 0
                    || configuredIntervalTicks < scheduledRainIntervalTicks;

            scheduledRainIntervalTicks = configuredIntervalTicks;

            long newDelay = getRandomRainPause(configuredIntervalTicks);
            nextRainDropTick = currentGameTick + (becameMoreFrequent ? Math.min(newDelay, 2L) : newDelay);
        }

        rainRenderTime = currentRenderTime;
        rainGameTick = currentGameTick;
        rainFrameActive = true;

        // Drops are pruned once age×speed passes 20 render ticks, just past the 18-tick fall
        // length, so finished drops free their heart. Speed is floored at 0.20 here, as in
        // drawRandomRainDrop.
        float speed = Math.max(0.20F, Config.RAIN_HEART_DROPS_SPEED.get().floatValue());
        ACTIVE_RAIN_DROPS.removeIf(drop -> (rainRenderTime - drop.startTick) * speed > 20.0F);

        // Builds a fresh schedule if none is pending.
        if (nextRainDropTick < 0L) {
            scheduledRainIntervalTicks = configuredIntervalTicks;
            nextRainDropTick = currentGameTick + getRandomRainPause(configuredIntervalTicks);
        }
    }

    /**
     * Records a heart for rain. A heart at the same x and within 1 pixel vertically updates the
     * existing slot. Unlike the underwater list, the latest call's half state and alpha replace
     * the old values.
     */
    private static void registerRainHeart(int x, int y, boolean halfHeart, float heartAlpha) {
        if (!rainFrameActive) {
            return;
        }

        if (heartAlpha <= 0.01F) {
            return;
        }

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
     * Spawns and draws drops. Once the game tick reaches the scheduled time and fewer than three
     * drops are live, it picks a random heart that has no drop already falling in it. The pause to
     * the next attempt restarts whether or not a heart was free, so when every heart is busy that
     * attempt is simply skipped.
     */
    public static void renderRainDrops(GuiGraphics g, Player player) {
        if (!rainFrameActive || player == null) {
            return;
        }

        if (rainPlayerId == null || !rainPlayerId.equals(player.getUUID())) {
            return;
        }

        // Drops whose heart no longer appears among this frame's slots are discarded before
        // spawning.
        ACTIVE_RAIN_DROPS.removeIf(drop -> findCurrentRainSlot(drop) == null);

        if (rainGameTick >= nextRainDropTick
                && ACTIVE_RAIN_DROPS.size() < MAX_ACTIVE_RAIN_DROPS
                && !RAIN_HEART_SLOTS.isEmpty()) {

            List<RainHeartSlot> availableSlots = new ArrayList<>();

            for (RainHeartSlot slot : RAIN_HEART_SLOTS) {
                boolean alreadyUsed = false;

                for (ActiveRainDrop drop : ACTIVE_RAIN_DROPS) {
                    // A slot counts as used when a live drop started in the same column within 5
                    // pixels vertically, the same tolerance findCurrentRainSlot uses to follow a
                    // heart.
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
                RainHeartSlot selected = availableSlots.get(RAIN_RANDOM.nextInt(availableSlots.size()));

                ACTIVE_RAIN_DROPS.add(new ActiveRainDrop(
                        selected.x,
                        selected.y,
                        chooseRainDropCenter(selected.halfHeart),
                        rainRenderTime
                ));
            }

            // The pause uses the interval the schedule was built from, which beginRainFrame keeps
            // in step with the config.
            nextRainDropTick = rainGameTick + getRandomRainPause(scheduledRainIntervalTicks);
        }

        if (ACTIVE_RAIN_DROPS.isEmpty()) {
            return;
        }

        // A configured alpha of zero still lets drops spawn and age; it only hides them.
        float speed = Config.RAIN_HEART_DROPS_SPEED.get().floatValue();
        float configuredAlpha = Config.RAIN_HEART_DROPS_ALPHA.get().floatValue();

        if (configuredAlpha <= 0.01F) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Each drop is drawn at its heart's current position, so it follows a heart that has moved
        // since the drop started.
        for (ActiveRainDrop drop : ACTIVE_RAIN_DROPS) {
            RainHeartSlot slot = findCurrentRainSlot(drop);

            if (slot == null) {
                continue;
            }

            // Age comes from the render clock captured this frame, whereas spawning above is timed
            // in game ticks.
            float age = rainRenderTime - drop.startTick;
            float effectAlpha = configuredAlpha * slot.heartAlpha;

            drawRandomRainDrop(g, slot.x, slot.y, slot.halfHeart, drop.centerX, age, speed, effectAlpha);
        }

        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.disableBlend();
    }

    /**
     * Returns the slot in the drop's column that is vertically closest to where the drop started,
     * within 5 pixels. Null means the heart is absent this frame.
     */
    private static RainHeartSlot findCurrentRainSlot(ActiveRainDrop drop) {
        RainHeartSlot closest = null;
        int closestDistance = Integer.MAX_VALUE;

        for (RainHeartSlot slot : RAIN_HEART_SLOTS) {
            if (slot.x != drop.heartX) {
                continue;
            }

            int distance = Math.abs(slot.y - drop.heartY);

            if (distance <= 5 && distance < closestDistance) {
                closest = slot;
                closestDistance = distance;
            }
        }

        return closest;
    }

    /**
     * Picks a random starting column: 2 to 7 for a full heart (2 + nextInt(6)) or 2 to 4 for a
     * half heart.
     */
    private static int chooseRainDropCenter(boolean halfHeart) {
        int minimumX = 2;
        int maximumX = halfHeart ? 4 : 7;
        return minimumX + RAIN_RANDOM.nextInt(maximumX - minimumX + 1);
    }

    private static int getConfiguredRainIntervalTicks() {
        return Mth.clamp(Config.RAIN_HEART_DROPS_INTERVAL.get(), 40, 300);
    }

    /**
     * Random pause of 80% to 120% of the interval, inclusive, and at least 1 tick. For example,
     * 100 gives 80 + nextInt(41), a range of 80-120, and 40 gives 32-48.
     */
    private static long getRandomRainPause(int configuredIntervalTicks) {
        int minimumPause = Math.max(1, Math.round(configuredIntervalTicks * 0.80F));
        int maximumPause = Math.max(minimumPause, Math.round(configuredIntervalTicks * 1.20F));
        return minimumPause + RAIN_RANDOM.nextInt(maximumPause - minimumPause + 1);
    }

    /**
     * Resets the scheduler and empties both rain lists. The -1 values mark that no schedule
     * exists.
     */
    private static void resetRainScheduler() {
        rainPlayerId = null;
        rainRenderTime = 0.0F;
        rainGameTick = 0L;
        nextRainDropTick = -1L;
        scheduledRainIntervalTicks = -1;
        rainFrameActive = false;

        ACTIVE_RAIN_DROPS.clear();
        RAIN_HEART_SLOTS.clear();
    }

    /**
     * Animates one drop down through a heart over 18 render ticks at speed 1, and fewer at higher
     * speed; speed is floored at 0.20. For example, age 9 at speed 1 gives progress 0.5. The drop
     * slides down from row 0.20 by up to 5.35 pixels and drifts up to 0.55 pixel right. It fades
     * in over the first 16% and out over the last 28%.
     */
    private static void drawRandomRainDrop(GuiGraphics g,
                                           int heartX,
                                           int heartY,
                                           boolean halfHeart,
                                           int dropCenterX,
                                           float age,
                                           float speed,
                                           float alpha) {
        float progress = Mth.clamp(age * Math.max(0.20F, speed) / RAIN_DROP_DURATION_TICKS, 0.0F, 1.0F);

        if (progress >= 1.0F) {
            return;
        }

        float movement = smoothStep(progress);
        float localXFloat = dropCenterX + movement * 0.55F;
        float localYFloat = 0.20F + movement * 5.35F;

        float fadeIn = smoothStep(Mth.clamp(progress / 0.16F, 0.0F, 1.0F));
        float fadeOut = smoothStep(Mth.clamp((1.0F - progress) / 0.28F, 0.0F, 1.0F));
        float visibleAlpha = alpha * fadeIn * fadeOut;

        if (visibleAlpha <= 0.01F) {
            return;
        }

        // Splits the sub-pixel position across four neighbouring whole-pixel copies of the shape,
        // using bilinear weights that sum to 1. For example, position (3.25, 2.5) gives weights
        // 0.375, 0.125, 0.375 and 0.125 at (3,2), (4,2), (3,3) and (4,3).
        int x0 = (int) Math.floor(localXFloat);
        int y0 = (int) Math.floor(localYFloat);

        float xBlend = localXFloat - x0;
        float yBlend = localYFloat - y0;

        drawRainDropShape(g, heartX, heartY, x0, y0, halfHeart, visibleAlpha * (1.0F - xBlend) * (1.0F - yBlend));
        drawRainDropShape(g, heartX, heartY, x0 + 1, y0, halfHeart, visibleAlpha * xBlend * (1.0F - yBlend));
        drawRainDropShape(g, heartX, heartY, x0, y0 + 1, halfHeart, visibleAlpha * (1.0F - xBlend) * yBlend);
        drawRainDropShape(g, heartX, heartY, x0 + 1, y0 + 1, halfHeart, visibleAlpha * xBlend * yBlend);
    }

    /**
     * Five-pixel teardrop: one top pixel at centerX, then two rows each holding the pixel left of
     * center and the center pixel. A faint white highlight is layered on the center pixel of the
     * middle row.
     */
    private static void drawRainDropShape(GuiGraphics g,
                                          int heartX,
                                          int heartY,
                                          int centerX,
                                          int topY,
                                          boolean halfHeart,
                                          float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        drawRainPixel(g, heartX, heartY, centerX, topY, halfHeart, 0xFFD9F7FF, alpha * 0.94F);

        drawRainPixel(g, heartX, heartY, centerX - 1, topY + 1, halfHeart, 0xFF63BCEB, alpha * 0.72F);
        drawRainPixel(g, heartX, heartY, centerX, topY + 1, halfHeart, 0xFFBDEEFF, alpha * 0.92F);

        drawRainPixel(g, heartX, heartY, centerX - 1, topY + 2, halfHeart, 0xFF3E9ED8, alpha * 0.64F);
        drawRainPixel(g, heartX, heartY, centerX, topY + 2, halfHeart, 0xFF74C9EF, alpha * 0.80F);

        drawRainPixel(g, heartX, heartY, centerX, topY + 1, halfHeart, 0xFFFFFFFF, alpha * 0.34F);
    }

    /**
     * Clips a drop pixel to the heart's water mask and, for half hearts, to columns 4 and below.
     */
    private static void drawRainPixel(GuiGraphics g,
                                      int heartX,
                                      int heartY,
                                      int localX,
                                      int localY,
                                      boolean halfHeart,
                                      int rgb,
                                      float alpha) {
        if (alpha <= 0.01F) {
            return;
        }

        if (halfHeart && localX > 4) {
            return;
        }

        if (!isInsideHeartWater(localX, localY)) {
            return;
        }

        px(g, heartX + localX, heartY + localY, applyAlpha(rgb, alpha));
    }

    /**
     * Per-frame record of one heart. x is the matching key and stays fixed, while y, half state
     * and alpha are updated on merge.
     */
    private static final class UnderwaterHeartSlot {
        private final int x;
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
     * Rain counterpart of UnderwaterHeartSlot. It uses the same matching rule, but merges
     * overwrite the old values.
     */
    private static final class RainHeartSlot {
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
     * A live drop. heartX and heartY locate its heart for findCurrentRainSlot, centerX is its
     * starting column inside the heart and startTick is the render time at which it spawned.
     */
    private static final class ActiveRainDrop {
        private final int heartX;
        private final int heartY;
        private final int centerX;
        private final float startTick;

        private ActiveRainDrop(int heartX, int heartY, int centerX, float startTick) {
            this.heartX = heartX;
            this.heartY = heartY;
            this.centerX = centerX;
            this.startTick = startTick;
        }
    }

    /**
     * Moves smoothedAirLoss toward the target with a critically damped spring with a smooth time
     * of 0.42 s; the decay uses a polynomial approximation of exp(-x). For one tick, omega ≈ 4.76,
     * x ≈ 0.238 and decay ≈ 0.788. Starting from loss 0 with zero velocity and a target of 0.5,
     * the loss becomes about 0.012 and the velocity about 0.45 per second, so it keeps
     * accelerating on later frames.
     */
    private static void updateSmoothedAirLoss(float targetAirLoss, float renderTime) {
        // The first step after a full reset snaps to the target with zero velocity.
        if (!Float.isFinite(lastUnderwaterRenderTime)) {
            smoothedAirLoss = targetAirLoss;
            smoothedAirLossVelocity = 0.0F;
            lastUnderwaterRenderTime = renderTime;
            return;
        }

        // Elapsed time is capped at one tick, so a long gap advances the spring by at most 0.05 s.
        // A clock that went backwards gives a zero step, which leaves both values unchanged.
        float deltaTicks = Mth.clamp(renderTime - lastUnderwaterRenderTime, 0.0F, 1.0F);
        float deltaSeconds = deltaTicks / 20.0F;
        float smoothTimeSeconds = 0.42F;
        float omega = 2.0F / smoothTimeSeconds;
        float x = omega * deltaSeconds;
        float decay = 1.0F / (1.0F + x + 0.48F * x * x + 0.235F * x * x * x);
        float change = smoothedAirLoss - targetAirLoss;
        float temporary = (smoothedAirLossVelocity + omega * change) * deltaSeconds;

        smoothedAirLossVelocity = (smoothedAirLossVelocity - omega * temporary) * decay;
        smoothedAirLoss = targetAirLoss + (change + temporary) * decay;
        // Clamping keeps the fraction in range even if the spring overshoots.
        smoothedAirLoss = Mth.clamp(smoothedAirLoss, 0.0F, 1.0F);
        lastUnderwaterRenderTime = renderTime;
    }

    /**
     * Same spring as updateSmoothedAirLoss, driving entry progress toward 1 while underwater and
     * toward 0 otherwise. The smooth time is 0.72 s going in and a slower 0.95 s coming out.
     */
    private static void updateUnderwaterEntryProgress(boolean underwater, float renderTime) {
        // Unlike air loss, the first step starts at 0 rather than at the target, so a player who
        // is already underwater still sees the fill rise.
        if (!Float.isFinite(lastUnderwaterEntryRenderTime)) {
            underwaterEntryProgress = 0.0F;
            underwaterEntryVelocity = 0.0F;
            lastUnderwaterEntryRenderTime = renderTime;
            return;
        }

        float deltaTicks = Mth.clamp(renderTime - lastUnderwaterEntryRenderTime, 0.0F, 1.0F);
        float deltaSeconds = deltaTicks / 20.0F;
        float target = underwater ? 1.0F : 0.0F;
        float smoothTimeSeconds = underwater ? 0.72F : 0.95F;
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
     * Rebinds tracking to this player and world and zeroes both springs. The timestamps stay
     * finite, so the next updates ease from zero instead of taking the snap path.
     */
    private static void resetUnderwaterSmoothing(Player player, ClientLevel level, float renderTime) {
        underwaterPlayerId = player.getUUID();
        underwaterTrackedPlayer = player;
        underwaterTrackedLevel = level;
        smoothedAirLoss = 0.0F;
        smoothedAirLossVelocity = 0.0F;
        lastUnderwaterRenderTime = renderTime;
        underwaterEntryProgress = 0.0F;
        underwaterEntryVelocity = 0.0F;
        lastUnderwaterEntryRenderTime = renderTime;
    }

    /**
     * Full reset to the NaN start state. The next beginUnderwaterFrame with a player rebinds
     * tracking through its identity check.
     */
    public static void resetUnderwaterState() {
        UNDERWATER_HEART_SLOTS.clear();
        underwaterFrameActive = false;
        underwaterRenderTime = 0.0F;
        underwaterPlayerId = null;
        underwaterTrackedPlayer = null;
        underwaterTrackedLevel = null;
        smoothedAirLoss = 0.0F;
        smoothedAirLossVelocity = 0.0F;
        lastUnderwaterRenderTime = Float.NaN;
        underwaterEntryProgress = 0.0F;
        underwaterEntryVelocity = 0.0F;
        lastUnderwaterEntryRenderTime = Float.NaN;
    }

    /**
     * Drop mask, narrower than isInsideHeartLiquid. Row 1 excludes columns 1, 4 and 7, row 4 spans
     * only columns 2-6, and rows 6 and 7 keep only column 4.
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

    /**
     * Decides whether fire covers a health heart. Fire hearts must be on, and the player must be
     * burning, have a heat intensity above 0.001 or have a heat visual still fading above 0.002. A
     * per-style setting then decides the result.
     */
    private static boolean shouldDrawFireOnPlayerHeart(Player player) {
        if (!Config.FIRE_HEARTS.get()) {
            return false;
        }

        if (player == null) {
            return false;
        }

        boolean coldSweatHeat = getThermalHeatIntensity(player) > 0.001F;
        boolean coldSweatHeatFading = coldSweatHeatVisualStrength > 0.002F;

        if (!player.isOnFire() && !coldSweatHeat && !coldSweatHeatFading) {
            return false;
        }

        // The order of these checks matters. Only the first matching heart style decides: fully
        // frozen, then wither, poison, regeneration, modded effects, and finally plain hearts.
        if (player.isFullyFrozen()) {
            return Config.FIRE_HEART_ON_FROZEN.get();
        }

        // Effect checks apply only with effect support on. Otherwise any player who is not fully
        // frozen uses the normal setting.
        if (Config.EFFECT_SUPPORT.get()) {
            if (player.hasEffect(MobEffects.WITHER)) {
                return Config.FIRE_HEART_ON_WITHER.get();
            }

            if (player.hasEffect(MobEffects.POISON)) {
                return Config.FIRE_HEART_ON_POISON.get();
            }

            if (player.hasEffect(MobEffects.REGENERATION)) {
                return Config.FIRE_HEART_ON_REGENERATION.get();
            }

            if (hasModdedEffect(player)) {
                return Config.FIRE_HEART_ON_MODDED_EFFECTS.get();
            }
        }

        return Config.FIRE_HEART_ON_NORMAL.get();
    }

    /**
     * Absorption fire needs both fire options on and a local player.
     */
    private static boolean shouldDrawFireOnAbsorptionHeart() {
        Minecraft mc = Minecraft.getInstance();

        if (!Config.FIRE_HEARTS.get() || !Config.FIRE_HEART_ON_ABSORPTION.get()) {
            return false;
        }

        if (mc.player == null) {
            return false;
        }

        // Absorption hearts ignore effects. With their setting on, any fire or heat is enough.
        return mc.player.isOnFire()
                || getThermalHeatIntensity(mc.player) > 0.001F
                || coldSweatHeatVisualStrength > 0.002F;
    }

    /**
     * Returns the effect-based full sprite.
     */
    private static ResourceLocation getFullHealthHeartSprite(Player player) {
        return getUnfrozenHealthHeartSprite(player, false);
    }

    private static ResourceLocation getHalfHealthHeartSprite(Player player) {
        return getUnfrozenHealthHeartSprite(player, true);
    }

    /**
     * True when wither or poison restyles the health hearts. In that case, overflow rows take the
     * styled drawing path instead of the orange cell.
     */
    private static boolean usesSpecialHealthStyle(Player player) {
        if (player == null) {
            return false;
        }

        if (!Config.EFFECT_SUPPORT.get()) {
            return false;
        }

        return player.hasEffect(MobEffects.WITHER) || player.hasEffect(MobEffects.POISON);
    }

    /**
     * True for any active effect whose registry key has a namespace other than minecraft. An
     * effect without a key does not count.
     */
    private static boolean hasModdedEffect(Player player) {
        return player.getActiveEffects().stream()
                .anyMatch(instance -> instance.getEffect().unwrapKey()
                        .map(key -> !"minecraft".equals(key.location().getNamespace()))
                        .orElse(false));
    }

    /**
     * Hardcore is read from the given player's world. The method falls back to the client world
     * when the player or its world is absent or is not hardcore.
     */
    private static boolean usesHardcoreHeartTextures(Player player) {
        if (player != null && player.level() != null && player.level().getLevelData().isHardcore()) {
            return true;
        }

        Minecraft mc = Minecraft.getInstance();
        return mc.level != null && mc.level.getLevelData().isHardcore();
    }

    /**
     * Looks up the vanilla sprite for a heart type, switching to the hardcore variant when
     * usesHardcoreHeartTextures says so.
     */
    private static ResourceLocation getHeartSprite(Gui.HeartType heartType,
                                                   Player player,
                                                   boolean halfHeart,
                                                   boolean blinking) {
        return heartType.getSprite(usesHardcoreHeartTextures(player), halfHeart, blinking);
    }

    private static ResourceLocation getAbsorptionHeartSprite(Player player, boolean halfHeart) {
        if (usesHardcoreHeartTextures(player)) {
            return halfHeart ? ABSORB_HARDCORE_HALF : ABSORB_HARDCORE_FULL;
        }

        return halfHeart ? ABSORB_HALF : ABSORB_FULL;
    }

    /**
     * Draws one cell of an external style's atlas at the given alpha; near-zero alpha draws
     * nothing. When PartialHeartsCompat reports an active mask, the cell is copied pixel by pixel
     * and hidden pixels are skipped. Otherwise it is drawn as a single HEART_SIZE blit.
     */
    private static void drawExternalHeart(GuiGraphics g, Player player, int x, int y, HeartStyle style, boolean half, boolean empty, boolean blinking, float alpha) {
        alpha = clamp01(alpha);

        if (alpha <= 0.001F) {
            return;
        }

        int u = empty
                ? (blinking ? style.emptyFlashU() : style.emptyU())
                : style.spriteU(half);

        // Empty hearts use the style's container row; filled hearts pick their row by hardcore mode.
        int v = empty ? style.emptyV() : style.spriteV(usesHardcoreHeartTextures(player));

        // Blending stays enabled after this method returns; only the color is reset.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        // Called before the hasActiveMask and isPixelVisible queries below, the same order the
        // other masked draws in this class use.
        PartialHeartsCompat.prepareNextBlit();

        if (PartialHeartsCompat.hasActiveMask()) {
            for (int py = 0; py < HEART_SIZE; py++) {
                for (int px = 0; px < HEART_SIZE; px++) {
                    if (PartialHeartsCompat.isPixelVisible(px, py)) {
                        g.blit(style.texture(), x + px, y + py, u + px, v + py, 1, 1, style.atlasWidth(), style.atlasHeight());
                    }
                }
            }
        } else {
            g.blit(style.texture(), x, y, u, v, HEART_SIZE, HEART_SIZE, style.atlasWidth(), style.atlasHeight());
        }

        // Flushes while the alpha color is still set, so the batched blits are drawn with it, then
        // resets to white for later draws.
        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Wither wins over poison when both are active. With effect support off or no player, the
     * NORMAL type is used. Frozen state is handled separately through FrozenHeartRenderer.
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
     * Shared first step of the health hearts: draw the external style cell or the effect sprite,
     * then call FrozenHeartRenderer.drawOverlay in either case.
     */
    private static void drawStyledHealthHeart(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        HeartStyle style = HeartStyleRegistry.resolve(player);
        if (style != null) {
            drawExternalHeart(g, player, x, y, style, halfHeart, false, false, alpha);
        } else {
            drawHeart(g, x, y, getUnfrozenHealthHeartSprite(player, halfHeart), alpha);
        }
        FrozenHeartRenderer.drawOverlay(g, player, x, y, halfHeart, alpha);
    }

    /**
     * Runs after fire. Copies the hardcore detail pixels from the effect sprite back over the
     * heart, then from the frozen sprite at an alpha scaled by freeze progress. Skipped outside
     * hardcore and for external styles, whose cells are not these sprites.
     */
    private static void redrawHardcoreStyledDetails(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        if (!usesHardcoreHeartTextures(player) || HeartStyleRegistry.resolve(player) != null) {
            return;
        }

        redrawHardcoreSpriteDetails(g, x, y, getUnfrozenHealthHeartSprite(player, halfHeart), halfHeart, alpha);
        float freezeProgress = FrozenHeartRenderer.getProgress(player);
        if (freezeProgress > 0.001F) {
            redrawHardcoreSpriteDetails(g, x, y, FrozenHeartRenderer.getFrozenSprite(player, halfHeart), halfHeart, alpha * freezeProgress);
        }
    }

    /**
     * Splits alpha between the absorption markings and the frozen details by freeze progress. For
     * example, at progress 0.25 and alpha 1 the markings get 0.75 and the frozen details 0.25.
     * Skipped for external styles; the hardcore check happens in the methods it calls.
     */
    private static void redrawHardcoreAbsorptionDetailsWithFrost(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        if (HeartStyleRegistry.resolve(player) != null) {
            return;
        }

        float freezeProgress = FrozenHeartRenderer.getProgress(player);
        redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha * (1.0F - freezeProgress));
        if (freezeProgress > 0.001F) {
            redrawHardcoreSpriteDetails(g, x, y, FrozenHeartRenderer.getFrozenSprite(player, halfHeart), halfHeart, alpha * freezeProgress);
        }
    }

    /**
     * Copies each absorption marking pixel from HARDCORE_ABSORPTION_MARKINGS at the same local
     * position, respecting half hearts and the partial-heart mask. It then flushes and resets the
     * color.
     */
    private static void redrawHardcoreAbsorptionDetails(GuiGraphics g, Player player, int x, int y, boolean halfHeart, float alpha) {
        alpha = clamp01(alpha);
        if (alpha <= 0.001F || !usesHardcoreHeartTextures(player)) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        PartialHeartsCompat.prepareNextBlit();

        for (int[] pixel : HARDCORE_ABSORPTION_MARKING_PIXELS) {
            int px = pixel[0];
            int py = pixel[1];

            if (halfHeart && px > 4) {
                continue;
            }

            if (!PartialHeartsCompat.isPixelVisible(px, py)) {
                continue;
            }

            // The texture coordinate equals the local pixel, so the 9×9 markings image lines up
            // one to one with the heart.
            g.blit(HARDCORE_ABSORPTION_MARKINGS, x + px, y + py, 0, px, py, 1, 1, 9, 9);
        }

        g.flush();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Copies the detail pixels of a HEART_SIZE sprite onto the heart one at a time. The hardcore
     * check uses the client's local player rather than a passed-in player, and the blend state is
     * left to the caller.
     */
    private static void redrawHardcoreSpriteDetails(GuiGraphics g, int x, int y, ResourceLocation sprite, boolean halfHeart, float alpha) {
        if (alpha <= 0.001F || !usesHardcoreHeartTextures(Minecraft.getInstance().player)) {
            return;
        }

        int[][] pixels = halfHeart ? HARDCORE_DETAIL_PIXELS_HALF : HARDCORE_DETAIL_PIXELS_FULL;
        g.setColor(1.0F, 1.0F, 1.0F, clamp01(alpha));

        for (int[] pixel : pixels) {
            int px = pixel[0];
            int py = pixel[1];

            if (!PartialHeartsCompat.isPixelVisible(px, py)) {
                continue;
            }

            // Sub-region blit: a 1×1 area at (px, py) of the HEART_SIZE sprite, placed at the same
            // offset on the heart.
            g.blitSprite(sprite, HEART_SIZE, HEART_SIZE, px, py, x + px, y + py, 1, 1);
        }

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Render-clock time for the shine, or 0 when there is no world, so the shine stands still
     * outside a game.
     */
    private static float getInGameAbsorptionShineTime() {
        Minecraft mc = Minecraft.getInstance();

        if (mc.level == null) {
            return 0.0F;
        }

        return HeartAnimationClock.getTicks(mc);
    }

    /**
     * Shared by in-game hearts and config previews. It draws the style cell or the absorption
     * sprite, then flushes so the shine lands on top, and adds the shine if enabled. For
     * non-styled hearts it then redraws the hardcore markings over the shine.
     */
    private static void drawAbsorptionHeartVisual(GuiGraphics g, int x, int y, boolean halfHeart, float alpha, float timeTicks, boolean shineEnabled, float shineSpeed, float shineStrength) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

        Player player = Minecraft.getInstance().player;
        HeartStyle externalStyle = HeartStyleRegistry.resolve(player);

        if (externalStyle != null) {
            drawExternalHeart(g, player, x, y, externalStyle, halfHeart, false, false, alpha);
        } else {
            drawHeart(g, x, y, getAbsorptionHeartSprite(player, halfHeart), alpha);
        }

        g.flush();

        if (shineEnabled) {
            drawAbsorptionShine(g, x, y, halfHeart, alpha, timeTicks, shineSpeed, shineStrength);
        }

        if (externalStyle == null) {
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, alpha);
        }

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Draws the shine only when the config option is on, using the live clock and the configured
     * speed and strength. Nothing is drawn when there is no world.
     */
    private static void drawAbsorptionSolarShine(GuiGraphics g, int heartX, int heartY, float heartAlpha, boolean halfHeart) {
        if (!Config.ABSORPTION_SOLAR_GRADIENT.get()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        drawAbsorptionShine(g, heartX, heartY, halfHeart, heartAlpha, HeartAnimationClock.getTicks(mc),
                Config.ABSORPTION_SOLAR_GRADIENT_SPEED.get().floatValue(),
                Config.ABSORPTION_SOLAR_GRADIENT_STRENGTH.get().floatValue());
    }

    /**
     * Sweeps a diagonal band across the heart. The band's center column is sweep plus 0.44 per
     * row, so lower rows are shifted right. Each pixel within 3.80 columns of the center gets the
     * outer color, and each within 1.15 columns also gets a white core.
     */
    private static void drawAbsorptionShine(GuiGraphics g, int heartX, int heartY, boolean halfHeart, float heartAlpha, float timeTicks, float speed, float strength) {
        strength = clamp01(strength);
        heartAlpha = clamp01(heartAlpha);

        if (strength <= 0.01F || heartAlpha <= 0.01F) {
            return;
        }

        final float cycleLength = 20.0F;
        // The sweep runs from -5.5 to 14.5 and wraps, so the band starts beyond the left edge and
        // leaves past the right. For example, time 100 at speed 1 gives 7.6 % 20 - 5.5 = 2.1,
        // which puts row 3's center at 2.1 + 1.32 = 3.42. At speed 1, one cycle lasts 20 / 0.076 ≈
        // 263 ticks.
        final float sweep = timeTicks * 0.076F * speed % cycleLength - 5.5F;
        final float outerBaseAlpha = heartAlpha * strength * 0.58F;
        final float coreBaseAlpha = heartAlpha * strength * 0.92F;

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (int localY = 1; localY <= 6; localY++) {
            float diagonalCenter = sweep + localY * 0.44F;

            for (int localX = 1; localX <= 7; localX++) {
                if (halfHeart && localX > 4) {
                    continue;
                }

                if (!isInsideHeartFill(localX, localY)) {
                    continue;
                }

                float distance = Math.abs(localX - diagonalCenter);
                float outer = smooth01(1.0F - distance / 3.80F);
                float core = smooth01(1.0F - distance / 1.15F);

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
     * Shine mask: the same as isInsideHeartWater, but it ends at row 6.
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
     * Draws the overflow heart from the icon-sheet cell at v 27, with u 0 for a full heart or u 9
     * for a half heart. Blending is turned on only when the heart is translucent, and is then
     * flushed and turned off again. Opaque draws leave the blend state alone.
     */
    private static void drawOverflowingOrangeHeart(GuiGraphics g, int x, int y, boolean halfHeart, float alpha) {
        alpha = clamp01(alpha);
        if (alpha <= 0.001F) {
            return;
        }

        boolean translucent = alpha < 0.999F;

        if (translucent) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
        }

        int u = halfHeart ? 9 : 0;
        int v = 27;

        g.setColor(1.0F, 1.0F, 1.0F, alpha);

        PartialHeartsCompat.prepareNextBlit();

        if (PartialHeartsCompat.hasActiveMask()) {
            for (int pixelY = 0; pixelY < HEART_SIZE; pixelY++) {
                for (int pixelX = 0; pixelX < HEART_SIZE; pixelX++) {
                    if (PartialHeartsCompat.isPixelVisible(pixelX, pixelY)) {
                        g.blit(
                                OVERFLOWING_BARS_ICONS,
                                x + pixelX,
                                y + pixelY,
                                u + pixelX,
                                v + pixelY,
                                1,
                                1,
                                256,
                                256
                        );
                    }
                }
            }
        } else {
            g.blit(OVERFLOWING_BARS_ICONS, x, y, u, v, HEART_SIZE, HEART_SIZE, 256, 256);
        }

        if (translucent) {
            g.flush();
            RenderSystem.disableBlend();
        }

        g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Config-screen preview of a fire heart. It draws the base sprite chosen from the absorption
     * flag or the legacy u value, then the fire pixels for the given frame with a palette picked
     * from the flags, then the hardcore redraw. When several palette flags are set, the first one
     * in the order absorption, frozen, wither, poison, regeneration wins.
     */
    public static void drawConfigFireHeart(GuiGraphics g, int x, int y, int legacyHeartU, boolean absorptionHeart, boolean halfHeart, float heartAlpha, int frame, float minimumFireAlpha, boolean drawTopFlame, boolean drawInsideFlame, boolean compactTopForArmor, boolean poisonFire, boolean regenerationFire, boolean witherFire, boolean frozenFire, boolean absorptionFire) {
        Player player = Minecraft.getInstance().player;
        ResourceLocation sprite = absorptionHeart
                ? getAbsorptionHeartSprite(player, halfHeart)
                : spriteForLegacyU(legacyHeartU);
        drawHeart(g, x, y, sprite, heartAlpha);
        FireHeartRenderer.FireHeartPalette previewPalette = FireHeartRenderer.FireHeartPalette.NORMAL;
        if (absorptionFire) previewPalette = FireHeartRenderer.FireHeartPalette.ABSORPTION;
        else if (frozenFire) previewPalette = FireHeartRenderer.FireHeartPalette.FROZEN;
        else if (witherFire) previewPalette = FireHeartRenderer.FireHeartPalette.WITHER;
        else if (poisonFire) previewPalette = FireHeartRenderer.FireHeartPalette.POISON;
        else if (regenerationFire) previewPalette = FireHeartRenderer.FireHeartPalette.REGENERATION;

        drawFireOverlayPixels(
                g,
                x,
                y,
                frame,
                heartAlpha,
                Mth.clamp(minimumFireAlpha, 0.0F, 1.0F),
                drawTopFlame,
                drawInsideFlame,
                previewPalette
        );
        if (absorptionHeart) {
            redrawHardcoreAbsorptionDetails(g, player, x, y, halfHeart, heartAlpha);
        } else {
            redrawHardcoreSpriteDetails(g, x, y, sprite, halfHeart, heartAlpha);
        }
    }

    /**
     * Preview entry point that passes the explicit time and shine settings straight through.
     */
    public static void drawConfigAbsorptionHeart(GuiGraphics g, int x, int y, boolean halfHeart, float alpha, float timeTicks, boolean shineEnabled, float shineSpeed, float shineStrength) {
        drawAbsorptionHeartVisual(g, x, y, halfHeart, alpha, timeTicks, shineEnabled, shineSpeed, shineStrength);
    }

    /**
     * Preview of the fire alone, with the normal or absorption palette. minimumFireAlpha is
     * clamped to 0-1, as in drawConfigFireHeart.
     */
    public static void drawConfigFireOverlay(GuiGraphics g, int x, int y, int frame, float heartAlpha, float minimumFireAlpha, boolean drawTopFlame, boolean drawInsideFlame, boolean compactTopForArmor, boolean coloredAbsorptionFire) {
        drawFireOverlayPixels(
                g,
                x,
                y,
                frame,
                heartAlpha,
                Mth.clamp(minimumFireAlpha, 0.0F, 1.0F),
                drawTopFlame,
                drawInsideFlame,
                coloredAbsorptionFire ? FireHeartRenderer.FireHeartPalette.ABSORPTION : FireHeartRenderer.FireHeartPalette.NORMAL
        );
    }

    /**
     * Maps the legacy u values passed by the preview to modern sprites, hardcore-aware. Any value
     * not listed gives the full NORMAL sprite.
     */
    private static ResourceLocation spriteForLegacyU(int legacyU) {
        Player player = Minecraft.getInstance().player;

        return switch (legacyU) {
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
}
