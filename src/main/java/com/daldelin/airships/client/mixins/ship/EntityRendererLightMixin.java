/*
 * Raises the block light used to render an entity to the level ShipLevels reports for it, whenever
 * that level is brighter. The entity's own value is 15 when method_5809 is true, otherwise the
 * world's field_9282 light at pos. The injection returns the ship level only if it is higher, and
 * leaves vanilla behaviour in place in every other case.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipLevels;
import airship.TrackRegistry;

import net.minecraft.class_1297;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_897.class)
public abstract class EntityRendererLightMixin {

    @Inject(method = "getBlockLight", at = @At("HEAD"), cancellable = true)
    private void enhanceWithShipLight(class_1297 entity, class_2338 pos,
                                       CallbackInfoReturnable<Integer> cir) {
        // With no tracks registered, the ship light lookup is skipped entirely.
        if (TrackRegistry.getTracks().isEmpty()) return;
        int shipLight = ShipLevels.levelAt(entity);
        if (shipLight <= 0) return;
        int current = entity.method_5809() ? 15 : entity.field_6002.method_8314(class_1944.field_9282, pos);
        if (shipLight > current) {
            cir.setReturnValue(shipLight);
        }
    }
}
