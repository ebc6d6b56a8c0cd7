/*
 * Temporarily turns a ship-bound player's body, and in some owner cases the head, to match the
 * ship or the player's own facing while the renderer draws it. The HEAD hook saves four yaw fields
 * and overwrites them, and the RETURN hook of the same render restores them. The override
 * therefore affects only drawing, not the values left on the entity afterwards. The needsRestore
 * flag links the two hooks and is set only when a presence with a track name was found.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.TrackRegistry;

import java.util.UUID;

import net.minecraft.class_1007;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public class PlayerRendererMixin {

    /**
     * Copies taken at HEAD so that RETURN can undo the override; they are meaningful only while
     * needsRestore is true.
     */
    @Unique private float votiverp$savedBodyYaw;
    @Unique private float votiverp$savedPrevBodyYaw;
    @Unique private float votiverp$savedHeadYaw;
    @Unique private float votiverp$savedPrevHeadYaw;
    @Unique private boolean votiverp$needsRestore = false;

    /** Overrides body and head yaw before render(); the saved values are restored at RETURN. */
    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"))
    private void onRenderPlayerHead(
            class_742 player, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {

        // Cleared first so that a render which changes nothing never restores values saved for an
        // earlier player.
        votiverp$needsRestore = false;

        UUID uuid = player.method_5667();
        TrackRegistry.Presence presence = TrackRegistry.getPresences().get(uuid);

        if (presence == null || presence.trackName == null) {
            return; // Do nothing, let vanilla handle it
        }

        // Saved before any field changes; all four are restored together even when only two were
        // overwritten.
        votiverp$savedBodyYaw = player.field_6283;
        votiverp$savedPrevBodyYaw = player.field_6220;
        votiverp$savedHeadYaw = player.field_6241;
        votiverp$savedPrevHeadYaw = player.field_6259;
        votiverp$needsRestore = true;

        if (presence.isOwner) {
            class_310 mc = class_310.method_1551();

            // For the local owner under this camera condition, only body yaw follows the ship and
            // the head stays free. In the other owner case, both head and body take the ship's
            // interpolated yaw.
            if (player == mc.field_1724 && mc.field_1690.method_31044().method_31034() && mc.field_1719 == player) {
                TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(presence.trackName);
                if (ship != null) {
                    // getRenderYaw takes tickDelta so the yaw is interpolated between ticks. A
                    // missing track leaves the fields unchanged, though they are still restored.
                    float shipRenderYaw = (float) ship.getRenderYaw(tickDelta);
                    player.field_6283 = shipRenderYaw;
                    player.field_6220 = shipRenderYaw;
                }
            } else {
                TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(presence.trackName);
                if (ship != null) {
                    float shipRenderYaw = (float) ship.getRenderYaw(tickDelta);
                    player.field_6283 = shipRenderYaw;
                    player.field_6220 = shipRenderYaw;

                    player.field_6241 = shipRenderYaw;
                    player.field_6259 = shipRenderYaw;
                }
            }
        } else {
            // For non-owners, the local player's body follows method_36454 and field_5982, while
            // other players' bodies copy their own head yaw so body and head share one facing.
            if (player == class_310.method_1551().field_1724) {
                player.field_6283 = player.method_36454();
                player.field_6220 = player.field_5982;
            } else {
                player.field_6283 = player.field_6241;
                player.field_6220 = player.field_6259;
            }
        }
    }

    @Inject(method = "render(Lnet/minecraft/client/network/AbstractClientPlayerEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("RETURN"))
    private void onRenderPlayerReturn(
            class_742 player, float yaw, float tickDelta,
            class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {

        // Restores only when the HEAD hook saved values for this render.
        if (votiverp$needsRestore) {
            player.field_6283 = votiverp$savedBodyYaw;
            player.field_6220 = votiverp$savedPrevBodyYaw;
            player.field_6241 = votiverp$savedHeadYaw;
            player.field_6259 = votiverp$savedPrevHeadYaw;
            votiverp$needsRestore = false;
        }
    }
}
