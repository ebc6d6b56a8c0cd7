/*
 * Keeps the local player attached to a ship it rides but does not pilot. Around
 * sendMovementPackets, the player is moved to the position from ShipPoses.getShipPose and moved
 * back afterwards, so outgoing packets carry the pose while the client keeps its own position. At
 * the head of tickMovement, vanilla movement is cancelled for a piloting local player. Otherwise a
 * rider is carried along: its position is re-expressed against last tick's anchor and yaw, then
 * placed using the ship's current ones, and the yaw change is added to the player's look. The tail
 * of tickMovement zeroes animation fields when idle, and the end of tick stores the ship-local
 * position in the presence and sends it through ShipControl.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipControl;
import airship.CameraController;
import airship.ShipPoses;
import airship.TrackRegistry;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public class ClientPlayerEntityMixin {

    /**
     * Non-null only between the head and return of sendMovementPackets; null at return means no
     * pose was applied and there is nothing to restore.
     */
    private class_243 tempSavedPos = null;
    /**
     * lastTickShipPos, lastTickShipYaw and lastTickShipId hold the previous tick's anchor, yaw and
     * track, used as the reference frame for carrying the player. They are cleared while piloting
     * or off a track, so the next boarding starts with no rotation.
     */
    private class_243 lastTickShipPos = null;
    private double lastTickShipYaw = 0;
    private String lastTickShipId = null;

    @Inject(method = "sendMovementPackets", at = @At("HEAD"))
    private void beforeSendMovementPackets(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        ShipPoses.PoseResult pose = ShipPoses.getShipPose(player.method_5667(), 0.0f, false);
        if (pose == null) return;

        // The real position is saved before the move so the return hook can put the player back
        // after the packets are built.
        tempSavedPos = player.method_19538();
        player.method_23327(pose.position.field_1352, pose.position.field_1351, pose.position.field_1350);
    }

    @Inject(method = "sendMovementPackets", at = @At("RETURN"))
    private void afterSendMovementPackets(CallbackInfo ci) {
        if (tempSavedPos == null) return;

        class_746 player = (class_746) (Object) this;
        player.method_23327(tempSavedPos.field_1352, tempSavedPos.field_1351, tempSavedPos.field_1350);
        tempSavedPos = null;
    }

    @Inject(method = "tickMovement", at = @At("HEAD"), cancellable = true)
    private void onTickMovementHead(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;
        if (player == class_310.method_1551().field_1724 && TrackRegistry.getActiveName() != null) {
            // Local player is piloting: skip vanilla movement.
            lastTickShipPos = null;
            lastTickShipId = null;
            ci.cancel();
            return;
        }

        UUID uuid = player.method_5667();
        TrackRegistry.Presence us = TrackRegistry.getPresences().get(uuid);
        // Any owner flag on the local player's own presence is cleared every tick, so the rider
        // branch below applies whenever a track name is set.
        if (us != null && us.isOwner) { us.isOwner = false; }

        if (us != null && !us.isOwner && us.trackName != null) {
            TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(us.trackName);
            if (ship != null && ship.anchor != null) {
                // Rotate player by ship's yaw delta to follow ship orientation
                if (lastTickShipId == null || !lastTickShipId.equals(us.trackName) || lastTickShipPos == null) {
                    // No previous — just use current state, no rotation
                    lastTickShipPos = ship.anchor;
                    lastTickShipYaw = ship.yaw;
                }

                class_243 playerPos = player.method_19538();
                // The player's position is taken through rotateAround using last tick's anchor and
                // yaw, then rotated by the current yaw and offset by the current anchor. On the
                // first tick aboard, the previous frame equals the current one.
                class_243 localPos = TrackRegistry.rotateAround(playerPos, lastTickShipPos, lastTickShipYaw);
                class_243 yawRelative = CameraController.rotatePoint(localPos, ship.yaw);
                class_243 worldPos = ship.anchor.method_1019(yawRelative);

                // The result is written back only when it differs from the current position by
                // more than the 1e-6 threshold, so tiny float differences do not reset the
                // position each tick.
                if (worldPos.method_1020(player.method_19538()).method_1027() > 1e-6) {
                    player.method_5814(worldPos.field_1352, worldPos.field_1351, worldPos.field_1350);
                }

                // Example: a last yaw of 170 and a current yaw of -170 give -340, wrapped to +20,
                // so both the player's yaw and field_5982 gain 20 degrees.
                double yawDelta = ship.yaw - lastTickShipYaw;
                while (yawDelta > 180) yawDelta -= 360;
                while (yawDelta < -180) yawDelta += 360;
                if (Math.abs(yawDelta) > 0.001) {
                    float deltaF = (float) yawDelta;
                    player.method_36456(player.method_36454() + deltaF);
                    player.field_5982 += deltaF;
                }

                // Stored after the move so next tick's reference frame is this tick's ship state.
                lastTickShipPos = ship.anchor;
                lastTickShipYaw = ship.yaw;
                lastTickShipId = us.trackName;
            }
        } else {
            lastTickShipPos = null;
            lastTickShipId = null;
        }
    }

    @Inject(method = "tickMovement", at = @At("TAIL"))
    private void onTickMovementTail(CallbackInfo ci) {
        class_746 player = (class_746) (Object) this;

        UUID uuid = player.method_5667();
        TrackRegistry.Presence us = TrackRegistry.getPresences().get(uuid);

        if (us == null || us.isOwner || us.trackName == null) return;
        
        // Input is read from two fields of field_3913; when both are zero, the listed animation
        // fields are zeroed so an idle rider shows no limb swing.
        boolean wasMoving = player.field_3913.field_3905 != 0 || player.field_3913.field_3907 != 0;
        if (!wasMoving) {
            player.field_6225 = 0.0f;
            player.field_6211 = 0.0f;
            player.field_6249 = 0.0f;
            player.field_5973 = 0.0f;
            player.field_6039 = 0.0f;
        }

        // Copied after vanilla movement so these two fields end the tick matching the player's yaw
        // and field_5982.
        player.field_6283 = player.method_36454();
        player.field_6220 = player.field_5982;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void onTickEnd(CallbackInfo ci) {
        // Skip while the local player is piloting.
        if (TrackRegistry.getActiveName() != null) return;

        class_746 player = (class_746) (Object) this;
        UUID uuid = player.method_5667();
        TrackRegistry.Presence us = TrackRegistry.getPresences().get(uuid);

        if (us == null || us.isOwner || us.trackName == null) return;

        TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(us.trackName);
        if (ship == null || ship.anchor == null) return;

        // The ship-local position is computed against the current anchor and yaw; the old value
        // moves to prevPosition first.
        class_243 localPos = TrackRegistry.rotateAround(player.method_19538(), ship.anchor, ship.yaw);
        // prevPosition keeps the previous local position; moving holds whether input is present
        // this tick.
        us.prevPosition = us.position;
        us.position = localPos;
        us.moving = player.field_3913.field_3905 != 0 || player.field_3913.field_3907 != 0;

        player.field_6017 = 0.0F;

        // Yaw is sent relative to the ship: a player yaw of 100 on a ship at 90 sends 10, while
        // pitch is sent as is.
        float relYaw = player.method_36454() - (float) ship.yaw;
        ShipControl.sendPlayerPosition(us.trackName, localPos.field_1352, localPos.field_1351, localPos.field_1350,
                relYaw, player.method_36455(), us.moving);
    }

}
