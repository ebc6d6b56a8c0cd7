/*
 * Drives player entities of type class_742, other than the local class_746, from ship state in
 * ShipRegistry instead of vanilla movement. At the head of tick, their two tracking counters are
 * zeroed while they are on a track. The tickMovement call inside tick is skipped for on-track
 * players whose lastSeen is within 5000 of System.currentTimeMillis. At the tail of tick, such a
 * player is placed at its ship-local position rotated by the ship yaw and added to the anchor,
 * with matching rotation, animation and zero velocity. Older state falls back to vanilla
 * tickMovement and is not repositioned.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipRegistry;
import airship.ShipUtils;
import airship.TrackRegistry;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_742;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class LivingEntityShipMixin {

    @Shadow private int field_6210; // bodyTrackingIncrements
    @Shadow private int field_6265; // headTrackingIncrements

    @Inject(method = "tick", at = @At("HEAD"))
    private void suppressVanillaTracking(CallbackInfo ci) {

        class_1309 self = (class_1309) (Object) this;

        if (!(self instanceof class_742)) return;
        if (self instanceof class_746) return; // local player handled elsewhere

        UUID uuid = ((class_742) self).method_5667();
        TrackRegistry.Presence state = ShipRegistry.playerStates.get(uuid);

        if (state != null && state.trackName != null) {
            // Zeroing both counters applies on every tick aboard; unlike the other two hooks, it
            // has no staleness check.
            this.field_6210 = 0;
            this.field_6265 = 0;
        }
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/LivingEntity;tickMovement()V"))
    private void redirectTickMovement(class_1309 self) {
        if (self instanceof class_742 && !(self instanceof class_746)) {
            UUID uuid = ((class_742) self).method_5667();
            TrackRegistry.Presence state = ShipRegistry.playerStates.get(uuid);
            if (state != null && state.trackName != null) {
                // Fresh state, with an age up to and including 5000, skips tickMovement; missing
                // state, a null trackName or an older timestamp runs it as normal.
                long ageMs = System.currentTimeMillis() - state.lastSeen;
                if (ageMs <= 5000) {
                    // Suppress — hard position handled in positionOtherPlayerOnShip
                    return;
                }
            }
        }
        self.method_6007();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void positionOtherPlayerOnShip(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (!(self instanceof class_742)) return;
        if (self instanceof class_746) return; // local player handled by ClientPlayerEntityMixin

        class_742 player = (class_742) self;
        UUID uuid = player.method_5667();
        TrackRegistry.Presence state = ShipRegistry.playerStates.get(uuid);

        if (state == null || state.trackName == null) return;

        // Stale check
        long ageMs = System.currentTimeMillis() - state.lastSeen;
        // Uses the same 5000 limit as redirectTickMovement, so a player is either both suppressed
        // and repositioned, or left entirely to vanilla.
        if (ageMs > 5000) return;

        TrackRegistry.TrackState ship = ShipRegistry.ships.get(state.trackName);
        if (ship == null || ship.anchor == null) return;

        class_243 localPos = state.position;
        // Without a reported position, only an owner is placed, at the ship origin; non-owners are
        // not moved until a position arrives.
        if (localPos == null) {
            if (state.isOwner) {
                localPos = ship.origin;
            } else {
                return;
            }
        }
        // Owner is placed one block lower
        if (state.isOwner) {
            // Example: an owner at local (0, 3, 0) is placed at (0, 2, 0) before rotation.
            localPos = new class_243(localPos.field_1352, localPos.field_1351 - 1.0, localPos.field_1350);
        }

        // The local offset is turned by ShipUtils.rotateAroundY with the ship yaw and then added
        // to the anchor to get the world position.
        class_243 yawRelative = ShipUtils.rotateAroundY(localPos, ship.yaw);
        class_243 worldPos = ship.anchor.method_1019(yawRelative);

        player.method_5814(worldPos.field_1352, worldPos.field_1351, worldPos.field_1350);
        // Current, last-render and previous coordinates all receive worldPos, so rendering does
        // not interpolate from a vanilla position.
        player.field_6038 = worldPos.field_1352;
        player.field_5971 = worldPos.field_1351;
        player.field_5989 = worldPos.field_1350;
        player.field_6014 = player.field_6038;
        player.field_6036 = player.field_5971;
        player.field_5969 = player.field_5989;

        // Animation — limb swing only for moving non-owners
        if (!state.isOwner && state.moving) {
            player.field_6211 = player.field_6225;
            // Each tick closes 40% of the gap to 0.7: starting from 0 it goes to 0.28, then 0.448,
            // approaching 0.7, while field_6249 accumulates it.
            player.field_6225 += (0.7f - player.field_6225) * 0.4f;
            player.field_6249 += player.field_6225;
        } else {
            player.field_6225 = 0.0f;
            player.field_6211 = 0.0f;
            player.field_6249 = 0.0f;
        }
        player.field_5973 = 0.0f;
        player.field_6039 = 0.0f;

        // Rotation — apply ship yaw offset
        float finalYaw = state.yaw + (float) ship.yaw;
        // state.yaw is relative to the ship; for example, 10 on a ship at 90 gives 100, written to
        // all four rotation fields so no turn is interpolated.
        player.field_6241 = finalYaw;
        player.field_6259 = finalYaw;
        player.field_6283 = finalYaw;
        player.field_6220 = finalYaw;
        player.method_36457(state.pitch);
        player.field_6004 = state.pitch;

        // Clear velocity
        player.method_18799(class_243.field_1353);
    }
}
