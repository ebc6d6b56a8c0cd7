/*
 * Poses the player model as a helmsman while that player steers an airship, running after vanilla
 * angle setup so its values win. For the local player, steering is decided by ShipNavigator; for
 * other players, by the TrackRegistry presence map. The steered track supplies a pitch
 * interpolated by the client's partial tick. Both arm pairs get fixed angles plus a roll sway
 * proportional to that pitch, the body and legs are zeroed, and the head is held straight for
 * active players.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipNavigator;
import airship.TrackRegistry;

import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_591;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_591.class)
public class PlayerEntityModelMixin<T extends class_1309> {

    /** Applies steering stance arm poses to the model at setAngles RETURN. */
    @Inject(method = "setAngles(Lnet/minecraft/entity/LivingEntity;FFFFF)V", at = @At("RETURN"))
    private void onSetAngles(
            T entity, float limbAngle, float limbDistance, float age, float headYaw, float headPitch, CallbackInfo ci
    ) {
        // Only class_742 instances are posed; other living entities keep vanilla angles.
        if (!(entity instanceof class_742 playerEntity)) return;

        class_310 client = class_310.method_1551();
        // Without a client player no pose is applied.
        if (client.field_1724 == null) return;

        class_591<?> model = (class_591<?>) (Object) this;

        boolean isSteering = false;
        String shipKey = null;

        // The local player steers when ShipNavigator reports it as owner, using the active track
        // name. Any other player steers when its presence entry marks it as owner with a non-null
        // track name.
        if (entity == client.field_1724) {
            if (ShipNavigator.getInstance().isLocalPlayerOwner()) {
                shipKey = TrackRegistry.getActiveName();
                isSteering = true;
            }
        } else {
            UUID uuid = playerEntity.method_5667();
            TrackRegistry.Presence p = TrackRegistry.getPresences().get(uuid);
            if (p != null && p.isOwner && p.trackName != null) {
                shipKey = p.trackName;
                isSteering = true;
            }
        }

        // shipKey can still be null here when the local owner has no active track.
        if (!isSteering || shipKey == null) return;

        TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(shipKey);
        if (ship == null) return;

        float tickDelta = client.method_1488();

        // Linear interpolation between the previous and current pitch; e.g. prev 0.1, current 0.3
        // and tickDelta 0.5 give 0.2.
        float renderPitch = ship.prevHeadPitch + (ship.headPitch - ship.prevHeadPitch) * tickDelta;

        // Angles are written in degrees and converted to radians before being assigned to the
        // parts.
        float mainPitch_R = (float) Math.toRadians(-105.0);
        float mainYaw_R   = (float) Math.toRadians( 35.0);
        float mainRoll_R  = (float) Math.toRadians( 25.0);
        // Arm roll follows the ship's pitch (swing opposite direction)
        float mainRollSway_R = renderPitch * (float) Math.toRadians(-60.0);

        // Each pair of parts receives identical pitch, yaw and roll so the two stay aligned. With
        // renderPitch 0.2 the sway is 0.2 × −1.047 ≈ −0.209, giving a roll of 0.436 − 0.209 ≈
        // 0.227.
        model.field_3401.field_3654 = mainPitch_R;
        model.field_3401.field_3675 = mainYaw_R;
        model.field_3401.field_3674 = mainRoll_R + mainRollSway_R;
        model.field_3486.field_3654 = mainPitch_R;
        model.field_3486.field_3675 = mainYaw_R;
        model.field_3486.field_3674 = mainRoll_R + mainRollSway_R;

        // The off side mirrors the yaw and roll signs but not the pitch, and uses the same sway,
        // so with renderPitch 0.2 its roll is −0.436 − 0.209 ≈ −0.646.
        float offPitch_R = (float) Math.toRadians(-65.0);
        float offYaw_R   = (float) Math.toRadians(-35.0);
        float offRoll_R  = (float) Math.toRadians(-25.0);
        // Off arm sways with the ship's pitch as well
        float offRollSway_R = renderPitch * (float) Math.toRadians(-60.0);

        model.field_27433.field_3654 = offPitch_R;
        model.field_27433.field_3675 = offYaw_R;
        model.field_27433.field_3674 = offRoll_R + offRollSway_R;
        model.field_3484.field_3654 = offPitch_R;
        model.field_3484.field_3675 = offYaw_R;
        model.field_3484.field_3674 = offRoll_R + offRollSway_R;

        // Reset body and legs to neutral stance
        model.field_3391.field_3654 = 0;
        model.field_3391.field_3675 = 0;
        model.field_3391.field_3674 = 0;
        model.field_3483.field_3654 = 0;
        model.field_3483.field_3675 = 0;
        model.field_3483.field_3674 = 0;
        model.field_3392.field_3654 = 0;
        model.field_3392.field_3675 = 0;
        model.field_3392.field_3674 = 0;
        model.field_3397.field_3654 = 0;
        model.field_3397.field_3675 = 0;
        model.field_3397.field_3674 = 0;
        model.field_3479.field_3654 = 0;
        model.field_3479.field_3675 = 0;
        model.field_3479.field_3674 = 0;
        model.field_3482.field_3654 = 0;
        model.field_3482.field_3675 = 0;
        model.field_3482.field_3674 = 0;
        // Anchored players keep the head facing straight ahead
        if (TrackRegistry.isActivePlayer(playerEntity.method_5667())) {
            // Only yaw and pitch are zeroed, leaving roll as vanilla set it; isActivePlayer is
            // consulted only for players already found to be steering.
            model.field_3398.field_3675 = 0;
            model.field_3398.field_3654 = 0;
            model.field_3394.field_3675 = 0;
            model.field_3394.field_3654 = 0;
        }
    }
}
