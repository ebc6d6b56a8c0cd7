/*
 * Makes the camera follow a ship pose by moving the focused entity just before the camera update
 * reads its position, and optionally moving it back afterwards. At the head of update,
 * modifyFocusedEntity saves the entity's current, previous and last-render coordinates, then
 * overwrites all three with the pose position from ShipPoses. After setRotation,
 * afterCameraSetRotation adds the ship's yaw change to the camera yaw, and at return
 * restoreFocusedEntity writes the saved coordinates back. The three hooks share state through the
 * votiverp$ fields, so they depend on running in that order within one update. When a track is
 * active, the entity is left at the pose and no yaw correction is queued.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipPoses;
import airship.TrackRegistry;

import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4184.class)
public class CameraMixin {

    @Shadow private class_243 field_18712;
    @Shadow private float field_18717; // pitch
    @Shadow private float field_18718; // yaw
    @Shadow protected void method_19325(float yaw, float pitch) {}

    /**
     * Snapshot of the entity's current position taken at the head of update; it is only read back
     * while votiverp$shouldRestore is true.
     */
    @Unique private double votiverp$savedX;
    @Unique private double votiverp$savedY;
    @Unique private double votiverp$savedZ;
    /**
     * Snapshot of the previous-tick coordinates, restored together with the current ones so the
     * entity's interpolation is unchanged after the camera update.
     */
    @Unique private double votiverp$savedPrevX;
    @Unique private double votiverp$savedPrevY;
    @Unique private double votiverp$savedPrevZ;
    /**
     * Snapshot of the last-render coordinates, which are also overwritten with the pose and
     * therefore must be restored too.
     */
    @Unique private double votiverp$savedLastRenderX;
    @Unique private double votiverp$savedLastRenderY;
    @Unique private double votiverp$savedLastRenderZ;
    /**
     * Set only when a pose was applied and no track is active; it is cleared at the start of each
     * update and again after a successful restore.
     */
    @Unique private boolean votiverp$shouldRestore = false;
    /**
     * Ship whose yaw drift the camera corrects; afterCameraSetRotation sets it back to null, so
     * the correction applies at most once per update.
     */
    @Unique private TrackRegistry.TrackState votiverp$correctionShip = null;

    // At the start of update: move entity to ship pose so camera coords land on ship
    @ModifyVariable(
            method = "update",
            at = @At("HEAD"),
            ordinal = 0,
            argsOnly = true
    )
    private class_1297 modifyFocusedEntity(class_1297 entity, class_1922 area,
                                        class_1297 _ignored, boolean thirdPerson, boolean inverseView, float tickDelta) {
        if (entity == null) return entity;
        // Resetting both flags before the pose lookup means an entity with no pose this frame is
        // neither restored nor yaw-corrected from values left by an earlier frame.
        votiverp$shouldRestore = false;
        votiverp$correctionShip = null;

        ShipPoses.PoseResult pose = ShipPoses.getShipPose(entity.method_5667(), tickDelta, true);
        if (pose == null) return entity;

        // Save everything
        votiverp$savedX = entity.method_23317();
        votiverp$savedY = entity.method_23318();
        votiverp$savedZ = entity.method_23321();
        votiverp$savedPrevX = entity.field_6014;
        votiverp$savedPrevY = entity.field_6036;
        votiverp$savedPrevZ = entity.field_5969;
        votiverp$savedLastRenderX = entity.field_6038;
        votiverp$savedLastRenderY = entity.field_5971;
        votiverp$savedLastRenderZ = entity.field_5989;

        // Move to ship pose
        entity.method_5814(pose.position.field_1352, pose.position.field_1351, pose.position.field_1350);
        // Current, previous and last-render coordinates all receive the same pose value, so any
        // interpolation between them lands exactly on the pose whatever tickDelta is.
        entity.field_6014 = pose.position.field_1352;
        entity.field_6036 = pose.position.field_1351;
        entity.field_5969 = pose.position.field_1350;
        entity.field_6038 = pose.position.field_1352;
        entity.field_5971 = pose.position.field_1351;
        entity.field_5989 = pose.position.field_1350;

        // With an active track, shouldRestore stays false, so the entity keeps the pose position
        // after update, and correctionShip stays null.
        boolean isActive = TrackRegistry.getActiveName() != null;
        votiverp$shouldRestore = !isActive;
        if (!isActive && pose.ship != null) {
            votiverp$correctionShip = pose.ship;
        }

        return entity;
    }

    // Yaw correction — only when the local player is not piloting.
    @Inject(
            method = "update",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/render/Camera;setRotation(FF)V",
                    ordinal = 0,
                    shift = At.Shift.AFTER)
    )
    private void afterCameraSetRotation(class_1922 area, class_1297 _ignored,
                                         boolean thirdPerson, boolean inverseView, float tickDelta,
                                         CallbackInfo ci) {
        // Null when no pose was applied, when a track is active, or when the pose carried no ship.
        if (votiverp$correctionShip == null) return;

        // tickYaw is preferred as the reference yaw. NaN falls back to the ship's yaw.
        double authYaw = Double.isNaN(votiverp$correctionShip.tickYaw)
                ? votiverp$correctionShip.yaw : votiverp$correctionShip.tickYaw;
        // Example: a render yaw of 95 against a tickYaw of 90 gives +5 added to the camera yaw; a
        // raw difference of 350 is wrapped to -10 by the loops below.
        double yawChange = votiverp$correctionShip.getRenderYaw(tickDelta) - authYaw;
        while (yawChange > 180) yawChange -= 360;
        while (yawChange < -180) yawChange += 360;
        // Only yaw is shifted; the current pitch is passed back unchanged.
        method_19325(field_18718 + (float) yawChange, field_18717);
        votiverp$correctionShip = null;
    }

    // After update: restore entity
    @Inject(
            method = "update",
            at = @At("RETURN")
    )
    private void restoreFocusedEntity(class_1922 area, class_1297 focusedEntity,
                                       boolean thirdPerson, boolean inverseView, float tickDelta,
                                       CallbackInfo ci) {
        // The flag is false when no pose was applied or a track is active, so nothing is written
        // back in those cases.
        if (!votiverp$shouldRestore) return;
        if (focusedEntity != null) {
            // focusedEntity is the same entity that was moved at the head. If it is null, the flag
            // stays set.
            focusedEntity.method_5814(votiverp$savedX, votiverp$savedY, votiverp$savedZ);
            focusedEntity.field_6014 = votiverp$savedPrevX;
            focusedEntity.field_6036 = votiverp$savedPrevY;
            focusedEntity.field_5969 = votiverp$savedPrevZ;
            focusedEntity.field_6038 = votiverp$savedLastRenderX;
            focusedEntity.field_5971 = votiverp$savedLastRenderY;
            focusedEntity.field_5989 = votiverp$savedLastRenderZ;
            votiverp$shouldRestore = false;
        }
    }
}
