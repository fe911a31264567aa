/*
 * Draws a silver shine that sweeps left to right across the armor bar once the player goes from
 * fewer than four filled armor slots to four. onClientTick runs a per-tick state machine that arms
 * the shine and stamps its start time. The armor-layer render hooks then draw it at the armor
 * row's position: after the vanilla layer, or from a pre hook that also runs on canceled events
 * when OverflowingBarsCompat reports its mod loaded. The GUI left height is read and written
 * through a reflective accessor resolved once. Every piece of state is static and shared between
 * tick and render.
 */
package com.seldetra;

import com.seldetra.client.animation.HeartAnimationClock;
import com.seldetra.compat.OverflowingBarsCompat;
import com.seldetra.config.Config;

import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Silver armor shine from the left.
 *
 * The armor shine is never triggered immediately from the tick that completed
 * the set while the HUD is hidden, for example inside an inventory GUI.
 */
public final class ArmorShineRenderer {
	/**
	 * Layout of the vanilla armor row: ten 9-pixel icons placed 8 pixels apart, so neighbouring
	 * icons overlap by one pixel.
	 */
	private static final int ARMOR_ICON_COUNT = 10;
	private static final int ARMOR_ICON_SIZE = 9;
	private static final int ARMOR_ICON_SPACING = 8;

	/**
	 * Ticks the HUD must stay free of any screen before the shine starts; any open screen resets
	 * the count to this value.
	 */
	private static final int HUD_VISIBLE_DELAY_TICKS = 4;

	private static Player trackedPlayer = null;
	/**
	 * Piece count from the previous tick, or -1 after a reset, so a completed set is only detected
	 * after at least one earlier sample.
	 */
	private static int lastArmorPieceCount = -1;

	private static boolean waitingForVisibleHud = false;
	private static int visibleHudDelay = -1;
	/**
	 * Clock reading at which the current shine began; negative means no shine is active.
	 */
	private static float shineStartGuiTick = -1.0F;

	/**
	 * Top Y of the armor row captured in the pre hook for the frame being drawn; Integer.MIN_VALUE
	 * means unknown and makes the renderer recompute it.
	 */
	private static int armorTopForCurrentFrame = Integer.MIN_VALUE;

	private ArmorShineRenderer() {
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (player == null || mc.level == null || mc.gui == null) {
			resetAllState();
			return;
		}

		int armorPieceCount = getArmorPieceCount(player);

		// A new player object only records its count and returns, so a player who already wears a
		// full set on joining or respawning gets no shine.
		if (trackedPlayer != player) {
			trackedPlayer = player;
			lastArmorPieceCount = armorPieceCount;
			waitingForVisibleHud = false;
			visibleHudDelay = -1;
			shineStartGuiTick = -1.0F;
			return;
		}

		if (!Config.FULL_ARMOR_SHINE.get()) {
			lastArmorPieceCount = armorPieceCount;
			waitingForVisibleHud = false;
			visibleHudDelay = -1;
			shineStartGuiTick = -1.0F;
			return;
		}

		if (armorPieceCount < 4) {
			lastArmorPieceCount = armorPieceCount;
			waitingForVisibleHud = false;
			visibleHudDelay = -1;
			shineStartGuiTick = -1.0F;
			return;
		}

		// Arms only on a transition from 0 to 3 pieces to four; staying at four keeps the count,
		// and the -1 reset value never arms.
		if (lastArmorPieceCount >= 0 && lastArmorPieceCount < 4) {
			waitingForVisibleHud = true;
			visibleHudDelay = HUD_VISIBLE_DELAY_TICKS;
		}

		lastArmorPieceCount = armorPieceCount;

		if (!waitingForVisibleHud) {
			return;
		}

		if (mc.screen != null) {
			visibleHudDelay = HUD_VISIBLE_DELAY_TICKS;
			return;
		}

		// Example: the completing tick sets the delay to 4 and drops it to 3, the next three ticks
		// reach 0, and the shine starts on the fourth tick after completion if no screen opened
		// meanwhile.
		if (visibleHudDelay > 0) {
			visibleHudDelay--;
			return;
		}

		shineStartGuiTick = HeartAnimationClock.getTicks(mc);
		waitingForVisibleHud = false;
		visibleHudDelay = -1;
	}

	/**
	 * As the vanilla armor layer starts, sets the GUI left height to sit above the
	 * rendered heart rows and records the top of the armor row for this frame.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRenderArmorPre(RenderGuiLayerEvent.Pre event) {
		if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
			return;
		}

		// Cleared first so that any early return leaves the renderer to compute the row itself
		// rather than reuse last frame's value.
		armorTopForCurrentFrame = Integer.MIN_VALUE;

		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (player == null || mc.gameMode == null) {
			return;
		}

		if (mc.options.hideGui || player.isSpectator()) {
			return;
		}

		if (mc.gameMode.getPlayerMode().isCreative()) {
			return;
		}

		int renderedHeartRows = getRenderedHeartRows(player);
		// Heart rows stack upward from a 39-pixel base in 10-pixel steps; for example one row on a
		// 240-high screen gives 49, so the armor top is 191.
		int requiredLeftHeightBeforeArmor = 39 + renderedHeartRows * 10;
		int screenHeight = mc.getWindow().getGuiScaledHeight();

		setGuiLeftHeight(mc, requiredLeftHeightBeforeArmor);
		armorTopForCurrentFrame = screenHeight - requiredLeftHeightBeforeArmor;
	}

	/**
	 * Render after vanilla's armor pass only when Overflowing Bars is not loaded.
	 * With OB, rendering is done by the later receiveCanceled pre hook.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onRenderArmorPost(RenderGuiLayerEvent.Post event) {
		if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
			return;
		}

		if (OverflowingBarsCompat.isLoaded()) {
			return;
		}

		renderArmorShine(event.getGuiGraphics(), armorTopForCurrentFrame);
	}

	/**
	 * With Overflowing Bars loaded, receiveCanceled makes this pre hook run even
	 * if the vanilla armor event is canceled. The shine is placed from the current
	 * GUI left height, falling back to the row captured earlier in the frame.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public static void onRenderArmorAfterOverflowingBars(RenderGuiLayerEvent.Pre event) {
		if (!event.getName().equals(VanillaGuiLayers.ARMOR_LEVEL)) {
			return;
		}

		if (!OverflowingBarsCompat.isLoaded()) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (player == null || mc.gui == null || mc.gameMode == null) {
			return;
		}

		if (mc.options.hideGui || player.isSpectator()) {
			return;
		}

		if (mc.gameMode.getPlayerMode().isCreative()) {
			return;
		}

		// The +10 moves from the current left height back down one 10-pixel row; a left height of
		// 59 on a 240-high screen gives 191. MIN_VALUE from the getter means no accessor worked.
		int currentLeftHeight = getGuiLeftHeight(mc);
		int startY;
		if (currentLeftHeight != Integer.MIN_VALUE) {
			startY = mc.getWindow().getGuiScaledHeight() - currentLeftHeight + 10;
		} else {
			startY = armorTopForCurrentFrame;
		}

		renderArmorShine(event.getGuiGraphics(), startY);
	}

	/**
	 * Hidden HUD, open screens, spectators and creative mode skip drawing without clearing the
	 * start time, so the shine keeps ageing and can expire unseen; missing client objects or an
	 * incomplete set cancel it outright.
	 */
	private static void renderArmorShine(GuiGraphics g, int requestedStartY) {
		if (!Config.FULL_ARMOR_SHINE.get()) {
			return;
		}

		if (shineStartGuiTick < 0.0F) {
			return;
		}

		Minecraft mc = Minecraft.getInstance();
		Player player = mc.player;

		if (player == null || mc.level == null || mc.gameMode == null || mc.gui == null) {
			shineStartGuiTick = -1.0F;
			return;
		}

		if (mc.options.hideGui || mc.screen != null || player.isSpectator()) {
			return;
		}

		if (mc.gameMode.getPlayerMode().isCreative()) {
			return;
		}

		if (!hasCompleteArmorSet(player)) {
			shineStartGuiTick = -1.0F;
			return;
		}

		float renderTime = HeartAnimationClock.getTicks(mc);
		// Duration is floored at one tick so the progress division below never divides by zero or
		// a negative value.
		float duration = Math.max(1.0F, Config.FULL_ARMOR_SHINE_DURATION.get().floatValue());
		float age = renderTime - shineStartGuiTick;
		if (age < 0.0F) {
			return;
		}

		if (age > duration) {
			shineStartGuiTick = -1.0F;
			return;
		}

		int armorPoints = Mth.clamp(player.getArmorValue(), 0, 20);
		if (armorPoints <= 0) {
			return;
		}

		// Two armor points per icon: 15 points gives 7 full icons and a half icon at index 7.
		int fullIcons = armorPoints / 2;
		boolean hasHalfIcon = armorPoints % 2 == 1;

		int startX = mc.getWindow().getGuiScaledWidth() / 2 - 91;
		int startY = requestedStartY;
		if (startY == Integer.MIN_VALUE) {
			int renderedHeartRows = getRenderedHeartRows(player);
			startY = mc.getWindow().getGuiScaledHeight() - (39 + renderedHeartRows * 10);
		}

		// Progress drives the sweep position, while alpha fades in over the first 4 ticks and out
		// over the last 7, scaled by the configured strength.
		float progress = smoother01(age / duration);
		float fadeIn = smoother01(age / 4.0F);
		float fadeOut = smoother01((duration - age) / 7.0F);
		float strength = Config.FULL_ARMOR_SHINE_STRENGTH.get().floatValue();
		float alpha = fadeIn * fadeOut * strength;
		if (alpha <= 0.01F) {
			return;
		}

		int barWidth = ARMOR_ICON_COUNT * ARMOR_ICON_SPACING + 1;
		float waveWidth = 18.0F;
		// The wave centre runs from -18 at progress 0 to -18 + 117 = 99 at progress 1, starting
		// and ending fully off the 81-pixel bar.
		float globalWaveX = -waveWidth + progress * (barWidth + waveWidth * 2.0F);

		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		g.setColor(1.0F, 1.0F, 1.0F, 1.0F);

		for (int icon = 0; icon < ARMOR_ICON_COUNT; icon++) {
			boolean fullIcon = icon < fullIcons;
			boolean halfIcon = hasHalfIcon && icon == fullIcons;
			if (!fullIcon && !halfIcon) {
				continue;
			}

			int iconX = startX + icon * ARMOR_ICON_SPACING;
			// Shifting the wave into each icon's own coordinates lets every icon use the same 0 to
			// 8 local space for brightness and shine columns.
			float localWaveX = globalWaveX - icon * ARMOR_ICON_SPACING;
			drawSilverShine(g, iconX, startY, localWaveX, alpha, halfIcon);
		}

		// Flushes the queued fills while blending is still on, then restores the colour and blend
		// state for the layers drawn after this.
		g.flush();
		g.setColor(1.0F, 1.0F, 1.0F, 1.0F);
		RenderSystem.defaultBlendFunc();
		RenderSystem.disableBlend();
	}

	private static int getArmorPieceCount(Player player) {
		int count = 0;
		if (isArmorPiece(player.getItemBySlot(EquipmentSlot.HEAD))) {
			count++;
		}
		if (isArmorPiece(player.getItemBySlot(EquipmentSlot.CHEST))) {
			count++;
		}
		if (isArmorPiece(player.getItemBySlot(EquipmentSlot.LEGS))) {
			count++;
		}
		if (isArmorPiece(player.getItemBySlot(EquipmentSlot.FEET))) {
			count++;
		}
		return count;
	}

	private static boolean hasCompleteArmorSet(Player player) {
		return getArmorPieceCount(player) == 4;
	}

	/**
	 * Any non-empty stack in a slot counts as a piece, whatever item it is.
	 */
	private static boolean isArmorPiece(ItemStack stack) {
		return !stack.isEmpty();
	}

	private static void drawSilverShine(GuiGraphics g,
			int armorX,
			int armorY,
			float localWaveX,
			float alpha,
			boolean halfIcon) {
		// The inner glow is skipped when the wave is too far away, but the moving streak is always
		// attempted and culls itself by alpha.
		float brightness = getBrightness(localWaveX);

		if (brightness > 0.01F) {
			drawDepthBrightness(g, armorX, armorY, brightness * alpha, halfIcon);
		}

		drawMovingShine(g, armorX, armorY, localWaveX, brightness, alpha, halfIcon);
	}

	/**
	 * Tent-shaped falloff around local x 4, the icon's middle, that reaches zero 7 pixels away and
	 * is smoothed with smoothstep. It peaks at 0.46; for example localWaveX 7.5 gives distance
	 * 3.5, raw 0.5, smoothed 0.5, and 0.23 returned.
	 */
	private static float getBrightness(float localWaveX) {
		float distance = Math.abs(localWaveX - 4.0F);
		float brightness = 1.0F - distance / 7.0F;
		brightness = Mth.clamp(brightness, 0.0F, 1.0F);
		brightness = brightness * brightness * (3.0F - 2.0F * brightness);
		return brightness * 0.46F;
	}

	/**
	 * Brightens the inside of the armor icon, following the armor fill shape and
	 * strongest near the icon's center column.
	 */
	private static void drawDepthBrightness(GuiGraphics g,
			int armorX,
			int armorY,
			float brightness,
			boolean halfIcon) {
		for (int localY = 1; localY <= 7; localY++) {
			for (int localX = 1; localX <= 7; localX++) {
				if (halfIcon && localX > 4) {
					continue;
				}
				if (!isInsideArmorFill(localX, localY)) {
					continue;
				}

				float distance = Math.abs(localX - 4.0F);
				// The weight falls by 0.2 per column from the centre and never drops below 0.42,
				// so edge columns still get some glow.
				float weight = Mth.clamp(1.0F - distance / 5.0F, 0.42F, 1.0F);

				px(g,
						armorX + localX,
						armorY + localY,
						applyAlpha(0xFFD2E5F2, Mth.clamp(brightness * weight, 0.0F, 0.62F)));
			}
		}
	}

	private static void drawMovingShine(GuiGraphics g,
			int armorX,
			int armorY,
			float localWaveX,
			float brightness,
			float globalAlpha,
			boolean halfIcon) {
		float centerBoost = 1.0F + brightness * 1.4F;

		for (int localY = 1; localY <= 7; localY++) {
			// Each row moves the centre 0.65 pixels right, tilting the streak. The integer columns
			// on either side split the alpha by the fractional part: a centre of 2.65 gives column
			// 2 a 0.35 share and column 3 a 0.65 share.
			float exactCenter = localWaveX + localY * 0.65F;
			int leftCenter = Mth.floor(exactCenter);
			float fraction = exactCenter - leftCenter;

			drawShineRow(g,
					armorX,
					armorY,
					leftCenter,
					localY,
					globalAlpha * centerBoost * (1.0F - fraction),
					halfIcon);

			drawShineRow(g,
					armorX,
					armorY,
					leftCenter + 1,
					localY,
					globalAlpha * centerBoost * fraction,
					halfIcon);
		}
	}

	private static void drawShineRow(GuiGraphics g,
			int armorX,
			int armorY,
			int centerX,
			int localY,
			float alpha,
			boolean halfIcon) {
		// Shares too faint to matter skip all pixel work for the row.
		if (alpha <= 0.003F) {
			return;
		}

		// Rows 1 to 2, rows 3 to 5 and rows 6 to 7 each use their own colours and weights, and the
		// bottom rows have no left neighbour pixel.
		if (localY <= 2) {
			drawShinePixel(g, armorX, armorY, centerX - 1, localY, 0xFFADC5D7, alpha * 0.20F, halfIcon);
			drawShinePixel(g, armorX, armorY, centerX, localY, 0xFFF1FAFF, alpha * 0.78F, halfIcon);
			drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xFFD0E1ED, alpha * 0.28F, halfIcon);
		} else if (localY <= 5) {
			drawShinePixel(g, armorX, armorY, centerX - 1, localY, 0xFF9DB8CC, alpha * 0.16F, halfIcon);
			drawShinePixel(g, armorX, armorY, centerX, localY, 0xFFF5FCFF, alpha * 0.88F, halfIcon);
			drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xFFD3E4EF, alpha * 0.34F, halfIcon);
		} else {
			drawShinePixel(g, armorX, armorY, centerX, localY, 0xFFE1EDF5, alpha * 0.46F, halfIcon);
			drawShinePixel(g, armorX, armorY, centerX + 1, localY, 0xFFACC4D5, alpha * 0.15F, halfIcon);
		}
	}

	private static void drawShinePixel(GuiGraphics g,
			int armorX,
			int armorY,
			int localX,
			int localY,
			int color,
			float alpha,
			boolean halfIcon) {
		// A half icon shows only its left half, local x 4 and below, matching the half armor
		// sprite.
		if (halfIcon && localX > 4) {
			return;
		}
		if (!isInsideArmorFill(localX, localY)) {
			return;
		}

		px(g,
				armorX + localX,
				armorY + localY,
				applyAlpha(color, Mth.clamp(alpha, 0.0F, 0.95F)));
	}

	/**
	 * Interior pixel mask of the armor icon in 9x9 local coordinates: row 1 leaves a gap from x 3
	 * to 5, row 2 a single gap at x 4, row 3 spans 1 to 7, rows 4 to 7 span 2 to 6, and anything
	 * else lies outside.
	 */
	private static boolean isInsideArmorFill(int x, int y) {
		return switch (y) {
			case 1 -> x == 1 || x == 2 || x == 6 || x == 7;
			case 2 -> (x >= 1 && x <= 3) || (x >= 5 && x <= 7);
			case 3 -> x >= 1 && x <= 7;
			case 4, 5, 6, 7 -> x >= 2 && x <= 6;
			default -> false;
		};
	}

	/**
	 * Number of heart rows drawn, counting absorption hearts when effect support
	 * is enabled.
	 */
	private static int getRenderedHeartRows(Player player) {
		int maxHealthPoints = Mth.ceil(player.getMaxHealth());
		int absorptionPoints = Config.EFFECT_SUPPORT.get() ? Mth.ceil(player.getAbsorptionAmount()) : 0;

		// With OverflowingBarsCompat reporting the mod loaded, its row count is used in place of
		// the local one.
		if (OverflowingBarsCompat.isLoaded()) {
			return OverflowingBarsCompat.getRenderedRows(maxHealthPoints, absorptionPoints);
		}

		// Hearts are rounded up to whole slots and packed ten per row, with at least one row: 20
		// max health and 6 absorption give 10 + 3 = 13 slots and 2 rows.
		int maxHealthHearts = Mth.ceil(maxHealthPoints / 2.0F);
		int absorptionHearts = Mth.ceil(absorptionPoints / 2.0F);
		int totalHeartSlots = Math.max(1, maxHealthHearts + absorptionHearts);
		return Math.max(1, Mth.ceil(totalHeartSlots / 10.0F));
	}

	/**
	 * Resolution runs once; these fields cache the accessor class instance, its two methods and a
	 * fallback leftHeight field, and any of them is nulled after a failure so it is not tried
	 * again.
	 */
	private static boolean guiHeightReflectionResolved = false;
	private static Object clientAbstractionsInstance = null;
	private static Method getGuiLeftHeightMethod = null;
	private static Method addGuiLeftHeightMethod = null;
	private static Field directLeftHeightField = null;

	private static int getGuiLeftHeight(Minecraft mc) {
		if (mc == null || mc.gui == null) {
			return Integer.MIN_VALUE;
		}
		resolveGuiHeightAccess(mc);
		// Preferred path is the accessor class; if invoking it throws, the accessor is dropped and
		// the direct field is tried instead, though that field is only looked up during resolution
		// when the class was not found.
		if (clientAbstractionsInstance != null && getGuiLeftHeightMethod != null) {
			try {
				return (Integer) getGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui);
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				clientAbstractionsInstance = null;
				getGuiLeftHeightMethod = null;
				addGuiLeftHeightMethod = null;
			}
		}
		if (directLeftHeightField != null) {
			try {
				return directLeftHeightField.getInt(mc.gui);
			} catch (IllegalAccessException | RuntimeException ignored) {
				directLeftHeightField = null;
				return Integer.MIN_VALUE;
			}
		}
		return Integer.MIN_VALUE;
	}

	private static void setGuiLeftHeight(Minecraft mc, int targetHeight) {
		if (mc == null || mc.gui == null) {
			return;
		}
		resolveGuiHeightAccess(mc);
		if (clientAbstractionsInstance != null && getGuiLeftHeightMethod != null && addGuiLeftHeightMethod != null) {
			try {
				int current = (Integer) getGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui);
				// The accessor only offers an add operation, so the difference from the current
				// height is added to reach the target: current 45 and target 59 adds 14.
				addGuiLeftHeightMethod.invoke(clientAbstractionsInstance, mc.gui, targetHeight - current);
				return;
			} catch (ReflectiveOperationException | RuntimeException ignored) {
				clientAbstractionsInstance = null;
				getGuiLeftHeightMethod = null;
				addGuiLeftHeightMethod = null;
			}
		}
		if (directLeftHeightField != null) {
			try {
				directLeftHeightField.setInt(mc.gui, targetHeight);
			} catch (IllegalAccessException | RuntimeException ignored) {
				directLeftHeightField = null;
			}
		}
	}

	private static void resolveGuiHeightAccess(Minecraft mc) {
		if (guiHeightReflectionResolved) {
			return;
		}
		// Set before the attempt, so a failed lookup is never retried on later frames.
		guiHeightReflectionResolved = true;

		try {
			Class<?> abstractionsClass = Class.forName("fuzs.puzzleslib.api.client.core.v1.ClientAbstractions");
			Field instanceField = abstractionsClass.getField("INSTANCE");
			clientAbstractionsInstance = instanceField.get(null);
			getGuiLeftHeightMethod = abstractionsClass.getMethod("getGuiLeftHeight", Gui.class);
			addGuiLeftHeightMethod = abstractionsClass.getMethod("addGuiLeftHeight", Gui.class, int.class);
		} catch (ReflectiveOperationException | RuntimeException ignored) {
			clientAbstractionsInstance = null;
			getGuiLeftHeightMethod = null;
			addGuiLeftHeightMethod = null;
		}

		if (clientAbstractionsInstance == null) {
			Class<?> type = mc.gui.getClass();
			// Walks up from the runtime Gui class until some class declares leftHeight, since
			// subclasses may not declare it themselves.
			while (type != null && directLeftHeightField == null) {
				try {
					directLeftHeightField = type.getDeclaredField("leftHeight");
					directLeftHeightField.setAccessible(true);
				} catch (NoSuchFieldException ignored) {
					type = type.getSuperclass();
				}
			}
		}
	}

	/**
	 * Smootherstep, 6t^5 - 15t^4 + 10t^3 on an input clamped to 0..1, with zero slope at both
	 * ends; 0.5 maps to 0.5.
	 */
	private static float smoother01(float value) {
		value = Mth.clamp(value, 0.0F, 1.0F);
		return value * value * value * (value * (value * 6.0F - 15.0F) + 10.0F);
	}

	/**
	 * Replaces the colour's alpha byte and keeps its RGB; alpha 0.5 becomes 127, so the top byte
	 * is 0x7F.
	 */
	private static int applyAlpha(int color, float alpha) {
		int alphaByte = Mth.clamp((int) (Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F), 0, 255);
		return alphaByte << 24 | (color & 0x00FFFFFF);
	}

	private static void px(GuiGraphics g, int x, int y, int color) {
		// Fills a single 1x1 pixel at (x, y).
		g.fill(x, y, x + 1, y + 1, color);
	}

	/**
	 * Also clears the per-frame armor row, so stale positions are not reused after leaving a
	 * world.
	 */
	private static void resetAllState() {
		trackedPlayer = null;
		lastArmorPieceCount = -1;
		waitingForVisibleHud = false;
		visibleHudDelay = -1;
		shineStartGuiTick = -1.0F;
		armorTopForCurrentFrame = Integer.MIN_VALUE;
	}
}
