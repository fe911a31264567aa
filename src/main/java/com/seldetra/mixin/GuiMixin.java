package com.seldetra.mixin;

import com.seldetra.HeartHud;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiMixin {
	// Draws the custom heart HUD before the player health is rendered.
	@Inject(method = "method_1760", at = @At("HEAD"))
	private void seldetra$renderCustomHealth(class_332 graphics, CallbackInfo ci) {
		class_310 mc = class_310.method_1551();
		// Injected at HEAD, so the custom hearts are drawn before anything else in this method.
		HeartHud.renderHud(graphics, mc.method_1488());
	}

	// Skips the vanilla heart drawing entirely.
	@Inject(method = "method_37299", at = @At("HEAD"), cancellable = true)
	private void seldetra$hideVanillaHeart(CallbackInfo ci) {
		// Cancelling at HEAD also skips any later injections into this method body.
		ci.cancel();
	}
}
