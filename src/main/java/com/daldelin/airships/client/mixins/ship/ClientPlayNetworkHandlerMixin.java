/*
 * Hooks the head of the client's handling of position-and-look packets with a cancellable
 * injection whose body does nothing, so every such packet is handled exactly as it would be
 * without the hook.
 */
package com.daldelin.airships.client.mixins.ship;

import net.minecraft.class_2708;
import net.minecraft.class_634;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_634.class)
public class ClientPlayNetworkHandlerMixin {

    private static final double CORRECTION_MAX_DIST_SQ = 16.0; // 4 blocks squared

    @Inject(method = "onPlayerPositionLook", at = @At("HEAD"), cancellable = true)
    private void suppressShipPositionCorrection(class_2708 packet, CallbackInfo ci) {
        // Intentionally empty: position corrections pass through unchanged.
    }
}
