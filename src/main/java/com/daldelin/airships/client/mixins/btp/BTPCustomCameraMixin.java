/*
 * Cancels the betterthirdperson CustomCamera's own tick and movement-input handling at their heads
 * whenever ShipUtils.isPlayerOnShip() returns true, so the camera object itself also stops
 * updating while on a ship, alongside the manager-level cancels.
 */
package com.daldelin.airships.client.mixins.btp;

import airship.ShipUtils;

import io.socol.betterthirdperson.api.TickPhase;
import io.socol.betterthirdperson.api.adapter.IMovementInputAdapter;
import io.socol.betterthirdperson.api.adapter.IPlayerAdapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "io.socol.betterthirdperson.api.CustomCamera", remap = false)
public class BTPCustomCameraMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true, remap = false)
    private void onTick(TickPhase phase, IPlayerAdapter player, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            ci.cancel();
        }
    }

    /**
     * Skipping this leaves the movement input unchanged by the custom camera for that tick.
     */
    @Inject(method = "handleMovementInputs", at = @At("HEAD"), cancellable = true, remap = false)
    private void onHandleMovementInputs(IMovementInputAdapter movementInput, TickPhase tickPhase, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            ci.cancel();
        }
    }
}
