/*
 * Whenever ShipUtils.isPlayerOnShip() returns true, makes the betterthirdperson
 * CustomCameraManager report that no custom camera is active and cancels its render-tick, input,
 * player-tick and movement-input handlers before their bodies run. Each injection re-checks the
 * same predicate on every call and keeps no state, so the manager's normal behavior returns as
 * soon as the check turns false.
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
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "io.socol.betterthirdperson.api.CustomCameraManager", remap = false)
public class BTPCameraManagerMixin {
    @Inject(method = "hasCustomCamera", at = @At("HEAD"), cancellable = true, remap = false)
    private void onHasCustomCamera(CallbackInfoReturnable<Boolean> cir) {
        if (ShipUtils.isPlayerOnShip()) {
            // Setting a return value on this cancellable callback ends hasCustomCamera at its
            // head, so callers get false instead of the manager's own answer.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "onRenderTickStart", at = @At("HEAD"), cancellable = true, remap = false)
    private void onOnRenderTickStart(IPlayerAdapter player, float tickDelta, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            // Cancelling at HEAD skips the whole void method for this call; the input, player-tick
            // and movement-input handlers below follow the same pattern.
            ci.cancel();
        }
    }

    @Inject(method = "onInputEvents", at = @At("HEAD"), cancellable = true, remap = false)
    private void onOnInputEvents(IPlayerAdapter player, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            ci.cancel();
        }
    }

    @Inject(method = "onPlayerTick", at = @At("HEAD"), cancellable = true, remap = false)
    private void onPlayerTick(IPlayerAdapter player, TickPhase phase, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            ci.cancel();
        }
    }

    @Inject(method = "handleMovementInputs", at = @At("HEAD"), cancellable = true, remap = false)
    private void onHandleMovementInputs(IPlayerAdapter dummyPlayer, IMovementInputAdapter movementInput, TickPhase tickPhase, CallbackInfo ci) {
        if (ShipUtils.isPlayerOnShip()) {
            ci.cancel();
        }
    }
}
