/*
 * Injects at the start of entity status handling and, for status 35 on a client-side player,
 * notifies TotemHeartRebuildRenderer.
 */
package com.seldetra.mixin;

import com.seldetra.TotemHeartRebuildRenderer;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
	// Status 35 signals a used totem; only reacted to on the client side.
	@Inject(method = "method_5711", at = @At("HEAD"))
	private void seldetra$onEntityStatus(byte status, CallbackInfo ci) {
		if (status != 35) {
			return;
		}

		// Going through Object lets the mixin test itself against the player type, which the
		// compiler rejects directly.
		Object self = this;
		if (self instanceof class_1657 player && player.method_37908().field_9236) {
			TotemHeartRebuildRenderer.onTotemUsed(player);
		}
	}
}
