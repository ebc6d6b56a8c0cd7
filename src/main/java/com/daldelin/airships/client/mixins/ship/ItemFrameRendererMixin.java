/*
 * Hides item frames whose held stack is one particular item carrying a specific CustomModelData
 * value, by cancelling the frame renderer's render call at its head. The checks run cheapest
 * first: empty stack, then item type, then NBT presence, then the integer value. Any mismatch
 * returns early, so the frame renders normally.
 */
package com.daldelin.airships.client.mixins.ship;

import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_897;
import net.minecraft.class_915;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_915.class)
public abstract class ItemFrameRendererMixin extends class_897<class_1533> {

    /**
     * Exists only to satisfy the superclass constructor; a mixin constructor is not merged into
     * the target class.
     */
    protected ItemFrameRendererMixin(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Compared against the stack's CustomModelData tag; frames whose stack has any other value, or
     * no tag, are drawn.
     */
    private static final int HELM_CUSTOM_MODEL_DATA = 564342;

    @Inject(method = "render(Lnet/minecraft/entity/decoration/ItemFrameEntity;FFLnet/minecraft/client/util/math/MatrixStack;Lnet/minecraft/client/render/VertexConsumerProvider;I)V",
            at = @At("HEAD"), cancellable = true)
    private void onRender(class_1533 frame, float yaw, float tickDelta,
                          class_4587 matrices, class_4597 vertexConsumers, int light,
                          CallbackInfo ci) {

        class_1799 stack = frame.method_6940();
        if (stack.method_7960()) return;
        if (!stack.method_31574(class_1802.field_8145)) return;

        class_2487 nbt = stack.method_7969();
        // A stack with no NBT compound, or one lacking the key, returns before the integer is
        // read.
        if (nbt == null || !nbt.method_10545("CustomModelData")) return;

        int modelData = nbt.method_10550("CustomModelData");
        if (modelData != HELM_CUSTOM_MODEL_DATA) return;

        // Cancel rendering of frames holding the helm item.
        ci.cancel();
    }
}
