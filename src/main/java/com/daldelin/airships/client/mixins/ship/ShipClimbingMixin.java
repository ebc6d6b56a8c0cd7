/*
 * Makes a living entity report climbing whenever its bounding box collides with a cached ship
 * boundary, keeping any true result vanilla already produced.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipBoundaryCache;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class ShipClimbingMixin {

    @Inject(method = "isClimbing", at = @At("RETURN"), cancellable = true)
    private void checkShipClimbing(CallbackInfoReturnable<Boolean> cir) {
        // If already true (e.g. on a ladder block), don't override
        if (cir.getReturnValue()) return;

        class_1309 entity = (class_1309) (Object) this;
        // Reached only after vanilla answered false, so the ship lookup is skipped for entities
        // already climbing.
        if (ShipBoundaryCache.collides(entity.method_5829())) {
            cir.setReturnValue(true);
        }
    }
}
