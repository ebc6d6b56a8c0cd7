/*
 * Forces a set of physics getters on every entity to return 0.0 while that entity is on a ship,
 * replacing whatever those methods would compute. These are the interpolated (float tickDelta) and
 * plain Y offset, roll and pitch getters, plus their "old" counterparts. Each injection runs at
 * the head of its named getter and cancels it only when votiverp$isOnShip reports true; otherwise
 * the original body runs untouched. Because the targets use remap = false and require = 0, the
 * mixin still applies when a named method is absent from the target class.
 */
package com.daldelin.airships.client.mixins.physicsmod;

import airship.TrackRegistry;

import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_1297.class, priority = 1500)
public class PhysicsModEntityMixin {

    @Inject(method = "getPhysicsYOffset(F)D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsYOffsetInterp(float tickDelta, CallbackInfoReturnable<Double> cir) {
        // The check runs again on every call and no state is kept, so an entity that leaves the
        // ship gets its original values back on the very next call.
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsYOffset()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsYOffset(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsOldYOffset()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsOldYOffset(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsRoll(F)D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsRollInterp(float tickDelta, CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsRoll()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsRoll(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsOldRoll()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsOldRoll(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsPitch(F)D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsPitchInterp(float tickDelta, CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsPitch()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsPitch(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Inject(method = "getPhysicsOldPitch()D", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void cancelPhysicsOldPitch(CallbackInfoReturnable<Double> cir) {
        if (votiverp$isOnShip()) {
            cir.setReturnValue(0.0);
        }
    }

    @Unique
    private boolean votiverp$isOnShip() {
        // The mixin instance is the entity itself, hence the cast through Object.
        class_1297 self = (class_1297) (Object) this;
        // Presence is keyed by the entity's UUID; an entry with a non-null trackName means the
        // entity is registered aboard a track.
        TrackRegistry.Presence p = TrackRegistry.getPresences().get(self.method_5667());
        if (p != null && p.trackName != null) return true;
        // The local client player also counts as on a ship whenever a track is active, even with
        // no presence entry, which covers the piloting case.
        if (self == class_310.method_1551().field_1724
                && TrackRegistry.getActiveName() != null) return true;
        return false;
    }
}
