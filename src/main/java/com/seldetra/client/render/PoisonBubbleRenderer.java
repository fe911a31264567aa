/*
 * Draws animated poison bubbles over the player's health hearts while the player is poisoned and
 * both config switches are on. Each frame, beginFrame clears the heart list and decides whether
 * drawing is active, registerHeart collects heart positions, and render expires, spawns and draws
 * bubbles over them. All state is static and shared, so the calls must come in that order every
 * frame. Bubbles appear in groups of one to three, timed in animation frames derived from the
 * shared heart animation clock.
 */
package com.seldetra.client.render;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.config.Config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;

public final class PoisonBubbleRenderer {

    /**
     * A strip of 9 px frames in three stacked 9 px rows; each bubble picks a row through its
     * trajectoryRow.
     */
    private static final ResourceLocation POISON_BUBBLES = ResourceLocation.fromNamespaceAndPath("seldetra", "textures/gui/poison_bubbles_strip_v29_color_matched.png");

    private static final int HEART_SIZE = 9;
    private static final int TEXTURE_FRAMES = 240;
    /**
     * 240 frames of 9 px give a strip 2160 px wide.
     */
    private static final int TEXTURE_WIDTH = TEXTURE_FRAMES * HEART_SIZE;
    private static final int TEXTURE_HEIGHT = 27;

    /**
     * 全 240 フレームのうち、描画に使うのは 20～140 です。
     */
    private static final int FIRST_ACTIVE_FRAME = 20;
    /**
     * A bubble starts at local frame 20 and is removed once its local frame exceeds 140, so it
     * shows for 121 frames, about 24 ticks at 5 frames per tick.
     */
    private static final int LAST_ACTIVE_FRAME = 140;

    /**
     * 1 tick あたり 5 フレーム進めます。
     */
    private static final float TEXTURE_SPEED = 5.0F;


    /**
     * 1 グループあたりの個数は 1～3、同時表示は最大 3 個です。
     */
    private static final int MAX_SEQUENCE_BUBBLES = 3;
    private static final int MAX_ACTIVE_BUBBLES = 3;

    /**
     * グループ間の待機は 360～720 フレーム、同じグループ内の間隔は 45～75 フレームです。
     * 出せない場合は 20 フレーム後に再試行します。
     */
    private static final float MIN_MAIN_DELAY_FRAMES = 360.0F;
    private static final float MAX_MAIN_DELAY_FRAMES = 720.0F;
    private static final float MIN_SEQUENCE_DELAY_FRAMES = 45.0F;
    private static final float MAX_SEQUENCE_DELAY_FRAMES = 75.0F;
    private static final float RETRY_DELAY_FRAMES = 20.0F;

    /**
     * 同時に表示するバブル同士が近接しないよう、ハート間の最小距離を定めます。
     */
    private static final int HEART_SPACING_X = 8;
    private static final int HEART_SPACING_Y = 10;

    private static final Random RANDOM = new Random();

    /**
     * Rebuilt every frame, while bubbles keep only a slot index, so a bubble follows whatever
     * heart is registered at that index in the current frame.
     */
    private static final List<PoisonHeartSlot> HEART_SLOTS = new ArrayList<>();
    private static final List<ActivePoisonBubble> ACTIVE_BUBBLES = new ArrayList<>();

    private static UUID trackedPlayerId = null;
    private static ClientLevel trackedLevel = null;
    private static boolean frameActive = false;
    /**
     * NaN means nothing is scheduled yet, and render then schedules the first group after a main
     * delay.
     */
    private static float nextSpawnFrame = Float.NaN;
    private static int remainingSequenceBubbles = 0;

    private PoisonBubbleRenderer() {
    }

    public static void beginFrame(Player player) {
        HEART_SLOTS.clear();

        Minecraft mc = Minecraft.getInstance();
        ClientLevel currentLevel = mc.level;
        UUID currentPlayerId = player != null ? player.getUUID() : null;
        // Treats null to null as unchanged and null to an id as a change.
        boolean playerChanged = trackedPlayerId == null
                ? currentPlayerId != null
                : !trackedPlayerId.equals(currentPlayerId);
        boolean levelChanged = trackedLevel != currentLevel;

        frameActive = shouldRender(player);
        trackedPlayerId = currentPlayerId;
        trackedLevel = currentLevel;

        // Dropping bubbles whenever drawing stops or the player or level changes keeps stale slot
        // indices and spawn times from carrying over.
        if (!frameActive || playerChanged || levelChanged) {
            resetState();
        }
    }

    public static void registerHeart(Player player, int x, int y, boolean halfHeart, float heartAlpha) {
        if (!frameActive) {
            return;
        }

        // A null player or a player without poison registers nothing.
        if (!shouldRender(player)) {
            return;
        }

        // Hearts that are almost invisible never host a bubble.
        if (heartAlpha <= 0.01F) {
            return;
        }

        // A heart registered twice at the same position and half state is kept once with the
        // higher alpha, so slot indices stay unique per heart.
        for (PoisonHeartSlot slot : HEART_SLOTS) {
            if (slot.x == x && slot.y == y && slot.halfHeart == halfHeart) {
                slot.heartAlpha = Math.max(slot.heartAlpha, heartAlpha);
                return;
            }
        }

        HEART_SLOTS.add(new PoisonHeartSlot(x, y, halfHeart, heartAlpha));
    }

    public static void render(GuiGraphics graphics, Player player) {
        if (!frameActive || player == null || HEART_SLOTS.isEmpty()) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        float time = HeartAnimationClock.getTicks(mc);
        // For example, 100 ticks gives animation frame 500.
        float animationFrame = time * TEXTURE_SPEED;

        // Expired bubbles are removed before spawning, so their slots and the active-bubble limit
        // are freed in the same frame.
        removeFinishedOrInvalidBubbles(animationFrame);

        if (Float.isNaN(nextSpawnFrame)) {
            scheduleMainDelay(animationFrame);
        }

        // At most one bubble spawns per frame, even if several spawn times have passed.
        if (animationFrame >= nextSpawnFrame) {
            spawnOneScheduledBubble(animationFrame);
        }

        if (ACTIVE_BUBBLES.isEmpty()) {
            return;
        }

        // Flushing pending GUI draws first means the blend state set here applies only to the
        // bubbles.
        graphics.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        for (ActivePoisonBubble bubble : ACTIVE_BUBBLES) {
            if (bubble.slotIndex < 0 || bubble.slotIndex >= HEART_SLOTS.size()) {
                continue;
            }

            PoisonHeartSlot slot = HEART_SLOTS.get(bubble.slotIndex);
            // For example, a bubble started at 500 and drawn at 530.4 uses frame 20 + 30 = 50.
            int localFrame = FIRST_ACTIVE_FRAME + (int) Math.floor(animationFrame - bubble.startAnimationFrame);
            // Half hearts draw only the left 5 px of the frame.
            drawFrame(graphics, slot.x, slot.y, localFrame, slot.halfHeart ? 5 : HEART_SIZE, slot.heartAlpha, bubble.trajectoryRow);
        }

        // Restores full color and the blend state so later HUD drawing is unaffected.
        graphics.flush();
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void spawnOneScheduledBubble(float animationFrame) {
        // A new group size is drawn only after the previous group has spawned all of its bubbles.
        if (remainingSequenceBubbles <= 0) {
            // 新しいグループの個数を 1～3 で決めます。
            remainingSequenceBubbles = 1 + RANDOM.nextInt(MAX_SEQUENCE_BUBBLES);
        }

        // Waiting at the limit keeps the group size, so the group resumes 20 frames later.
        if (ACTIVE_BUBBLES.size() >= MAX_ACTIVE_BUBBLES) {
            // 上限に達している間は少し待って再試行します。
            nextSpawnFrame = animationFrame + RETRY_DELAY_FRAMES;
            return;
        }

        boolean[] occupiedSlots = new boolean[HEART_SLOTS.size()];

        for (ActivePoisonBubble bubble : ACTIVE_BUBBLES) {
            if (bubble.slotIndex >= 0 && bubble.slotIndex < occupiedSlots.length) {
                occupiedSlots[bubble.slotIndex] = true;
            }
        }

        int slotIndex = pickSeparatedHeartIndex(occupiedSlots);
        if (slotIndex < 0) {
            nextSpawnFrame = animationFrame + RETRY_DELAY_FRAMES;
            return;
        }

        // The row is 0 to 2, matching the three texture rows.
        ACTIVE_BUBBLES.add(new ActivePoisonBubble(
                slotIndex,
                RANDOM.nextInt(3),
                animationFrame
        ));

        remainingSequenceBubbles--;

        if (remainingSequenceBubbles > 0) {
            // 同じグループの次のバブルを予約します。
            scheduleSequenceDelay(animationFrame);
        } else {
            // 次のグループを予約します。
            scheduleMainDelay(animationFrame);
        }
    }

    /**
     * Scans every slot once, starting at a random index and wrapping around. With 10 slots and a
     * start of 7, the order is 7, 8, 9, 0, and so on up to 6. Returns -1 when there are no hearts
     * or no free, separated heart.
     */
    private static int pickSeparatedHeartIndex(boolean[] occupiedSlots) {
        if (occupiedSlots.length == 0) {
            return -1;
        }

        int startIndex = RANDOM.nextInt(occupiedSlots.length);
        for (int offset = 0; offset < occupiedSlots.length; offset++) {
            int candidateIndex = (startIndex + offset) % occupiedSlots.length;

            if (occupiedSlots[candidateIndex]) {
                continue;
            }

            if (isSeparated(candidateIndex, occupiedSlots)) {
                return candidateIndex;
            }
        }

        return -1;
    }

    /**
     * Compares the candidate against every heart that already carries a bubble, and fails on the
     * first one that is too close.
     */
    private static boolean isSeparated(int candidateIndex, boolean[] occupiedSlots) {
        PoisonHeartSlot candidate = HEART_SLOTS.get(candidateIndex);

        for (int index = 0; index < occupiedSlots.length; index++) {
            if (!occupiedSlots[index]) {
                continue;
            }

            PoisonHeartSlot other = HEART_SLOTS.get(index);
            int deltaX = Math.abs(candidate.x - other.x);
            int deltaY = Math.abs(candidate.y - other.y);

            // ほぼ同じ行では横 16 未満、隣の行では横 8 以下を近接とみなします。
            if (deltaY <= 2 && deltaX < 16) {
                return false;
            }

            // For example, deltaY 10 and deltaX 8 counts as near, while deltaX 9 passes.
            if (deltaY <= HEART_SPACING_Y && deltaX <= HEART_SPACING_X) {
                return false;
            }
        }

        return true;
    }

    private static void scheduleMainDelay(float animationFrame) {
        nextSpawnFrame = animationFrame + randomBetween(MIN_MAIN_DELAY_FRAMES, MAX_MAIN_DELAY_FRAMES);
    }

    private static void scheduleSequenceDelay(float animationFrame) {
        nextSpawnFrame = animationFrame + randomBetween(MIN_SEQUENCE_DELAY_FRAMES, MAX_SEQUENCE_DELAY_FRAMES);
    }

    private static float randomBetween(float minimum, float maximum) {
        // Mth.lerp gives minimum + t * (maximum - minimum); t = 0.5 between 360 and 720 gives 540.
        return Mth.lerp(RANDOM.nextFloat(), minimum, maximum);
    }

    private static void removeFinishedOrInvalidBubbles(float animationFrame) {
        ACTIVE_BUBBLES.removeIf(bubble -> {
            int localFrame = FIRST_ACTIVE_FRAME + (int) Math.floor(animationFrame - bubble.startAnimationFrame);
            // Also drops bubbles whose index lies past the end of this frame's heart list, for
            // example after the number of hearts shrinks.
            return localFrame > LAST_ACTIVE_FRAME
                    || bubble.slotIndex < 0
                    || bubble.slotIndex >= HEART_SLOTS.size();
        });
    }

    private static void drawFrame(
            GuiGraphics graphics,
            int x,
            int y,
            int frame,
            int width,
            float alpha,
            int trajectoryRow
    ) {
        // Skips fully transparent draws.
        if (alpha <= 0.001F) {
            return;
        }

        graphics.setColor(1.0F, 1.0F, 1.0F, alpha);
        // The source offsets are frame * 9 and row * 9; frame 50 on row 2 reads from u = 450, v =
        // 18. The row is clamped so it never leaves the 27 px height.
        graphics.blit(
                POISON_BUBBLES,
                x,
                y,
                frame * HEART_SIZE,
                Mth.clamp(trajectoryRow, 0, 2) * HEART_SIZE,
                width,
                HEART_SIZE,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );
        graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * All three conditions must hold: a player, both config switches enabled, and an active poison
     * effect.
     */
    private static boolean shouldRender(Player player) {
        if (player == null) {
            return false;
        }

        if (!Config.EFFECT_SUPPORT.get()) {
            return false;
        }

        if (!Config.POISON_BUBBLES.get()) {
            return false;
        }

        return player.hasEffect(MobEffects.POISON);
    }

    /**
     * Clears the tracked player and level as well, so the next beginFrame sees a change and starts
     * from a clean schedule.
     */
    public static void reset() {
        HEART_SLOTS.clear();
        trackedPlayerId = null;
        trackedLevel = null;
        frameActive = false;
        resetState();
    }

    private static void resetState() {
        ACTIVE_BUBBLES.clear();
        nextSpawnFrame = Float.NaN;
        remainingSequenceBubbles = 0;
    }

    /**
     * One registered heart position for the current frame.
     */
    private static final class PoisonHeartSlot {

        private final int x;
        private final int y;
        private final boolean halfHeart;
        /**
         * Not final because a duplicate registration can raise it.
         */
        private float heartAlpha;

        private PoisonHeartSlot(int x, int y, boolean halfHeart, float heartAlpha) {
            this.x = x;
            this.y = y;
            this.halfHeart = halfHeart;
            this.heartAlpha = heartAlpha;
        }
    }

    /**
     * A running bubble: its heart slot index, its texture row and the animation frame it started
     * on.
     */
    private static final class ActivePoisonBubble {

        private final int slotIndex;
        private final int trajectoryRow;
        private final float startAnimationFrame;

        private ActivePoisonBubble(int slotIndex, int trajectoryRow, float startAnimationFrame) {
            this.slotIndex = slotIndex;
            this.trajectoryRow = trajectoryRow;
            this.startAnimationFrame = startAnimationFrame;
        }
    }
}
