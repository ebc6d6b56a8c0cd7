/*
 * During player rendering, when the rendered player is riding another player, the HEAD injection
 * saves the rider's yaw, pitch, head yaw and body yaw and overwrites them with the mount's, and
 * the TAIL injection writes the saved values back. The rider is therefore drawn facing the same
 * way as its mount, while its stored rotation is the same after the frame as before it. The saved
 * values live in instance fields of the renderer, so each HEAD call must be followed by its own
 * TAIL call before the next render, with isRidingPlayer marking whether a restore is owed. Nothing
 * is changed when the rendered player or the camera entity has the simple class name FreeCamera.
 */
package com.daldelin.airships.client.mixins.mount;

import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public class RiderRotationMixin {
    /**
     * Rider rotation as it was before the HEAD injection overwrote it; read back by the TAIL
     * injection of the same render call.
     */
    private float origPrevYaw;
    private float origYaw;
    private float origPrevPitch;
    private float origPitch;
    private float origPrevHeadYaw;
    private float origHeadYaw;
    private float origPrevBodyYaw;
    private float origBodyYaw;
    /**
     * Set only when rotations were swapped, so the TAIL injection restores nothing after an early
     * return or for riders of non-player entities.
     */
    private boolean isRidingPlayer = false;

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("HEAD"))
    private void setRiderRotations(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        // Don't apply to the FreeCamera entity itself
        if ("FreeCamera".equals(player.getClass().getSimpleName())) {
            return;
        }
        // When a FreeCamera entity is the camera, every player drawn keeps its own rotation.
        class_1297 cameraEntity = class_310.method_1551().method_1560();
        if (cameraEntity != null && "FreeCamera".equals(cameraEntity.getClass().getSimpleName())) {
            return;
        }

        if (player.method_5854() instanceof class_742 mountedPlayer) {
            isRidingPlayer = true;
            
            // Save original
            origPrevYaw = player.field_5982;
            origYaw = player.method_36454();
            origPrevPitch = player.field_6004;
            origPitch = player.method_36455();
            origPrevHeadYaw = player.field_6259;
            origHeadYaw = player.field_6241;
            origPrevBodyYaw = player.field_6220;
            origBodyYaw = player.field_6283;

            // Apply mounted rotations
            player.field_5982 = mountedPlayer.field_5982;
            player.method_36456(mountedPlayer.method_36454());
            player.field_6004 = mountedPlayer.field_6004;
            player.method_36457(mountedPlayer.method_36455());
            player.field_6259 = mountedPlayer.field_6259;
            player.field_6241 = mountedPlayer.field_6241;
            player.field_6220 = mountedPlayer.field_6220;
            player.field_6283 = mountedPlayer.field_6283;
        }
    }

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V", at = @At("TAIL"))
    private void restoreRiderRotations(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (isRidingPlayer) {
            // Restore original
            player.field_5982 = origPrevYaw;
            player.method_36456(origYaw);
            player.field_6004 = origPrevPitch;
            player.method_36457(origPitch);
            player.field_6259 = origPrevHeadYaw;
            player.field_6241 = origHeadYaw;
            player.field_6220 = origPrevBodyYaw;
            player.field_6283 = origBodyYaw;
            
            // Cleared so the next render call starts without a pending restore.
            isRidingPlayer = false;
        }
    }
}
