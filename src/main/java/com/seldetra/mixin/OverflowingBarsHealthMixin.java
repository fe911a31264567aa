package com.seldetra.mixin;

import net.minecraft.class_310;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When Overflowing Bars is installed, its own health bar rendering would show alongside our overlay.
 * Cancelling its {@code renderHealthLevelBars} at {@code HEAD} leaves the heart drawing to {@link GuiMixin}.
 */
@Pseudo
@Mixin(targets = "fuzs/overflowingbars/client/handler/BarOverlayRenderer", remap = false)
public abstract class OverflowingBarsHealthMixin {
	@Inject(
			method = "renderHealthLevelBars",
			at = @At("HEAD"),
			cancellable = true,
			remap = false
	)
	private static void seldetra$cancelDuplicateHealthBar(
			class_332 guiGraphics,
			int screenWidth,
			int screenHeight,
			class_310 minecraft,
			int leftHeight,
			boolean rowCount,
			CallbackInfo ci
	) {
		// The parameters must match the target's signature exactly, or the injection will not
		// apply.
		ci.cancel();
	}
}
