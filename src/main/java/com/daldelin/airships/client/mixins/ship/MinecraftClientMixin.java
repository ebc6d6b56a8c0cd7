/*
 * Intercepts the client's attack and item-use calls so that clicks aimed at airships are handled
 * before vanilla logic. An attack goes to ShipInteraction first. Item use tries a ShipMarkers
 * frame marker, then falls back to a ship target from TargetFinder. By target kind it then opens a
 * container, uses a door, takes control of the ship, or flashes the ship's outline. Static
 * timestamps shared by all calls throttle each path separately, and wherever a check returns
 * without cancelling, the vanilla action runs instead.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.OutlineRenderer;
import airship.ShipControl;
import airship.ShipInteraction;
import airship.ShipMarkers;
import airship.ShipPacketHandler;
import airship.ShipRegistry;
import airship.TargetFinder;
import airship.TrackRegistry;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1533;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3966;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public class MinecraftClientMixin {

    /**
     * Id of the marker frame last accepted, paired with lastInteractionTime; -1 means no frame has
     * been accepted yet.
     */
    private static int lastInteractedFrameId = -1;
    private static long lastInteractionTime = 0;
    private static final long INTERACTION_COOLDOWN = 50;

    private static long lastAttackInteractionTime = 0;
    private static final long ATTACK_COOLDOWN = 300;

    private static long lastShipBlockInteractionTime = 0;
    private static final long SHIP_BLOCK_COOLDOWN = 200;

    private static long lastShipMessageTime = 0;
    private static final long SHIP_MESSAGE_COOLDOWN = 1500;

    /** LMB on ship. */
    @Inject(method = "doAttack", at = @At("HEAD"), cancellable = true)
    private void onDoAttack(CallbackInfoReturnable<Boolean> cir) {
        long currentTime = System.currentTimeMillis();
        // Within 300 ms of the last accepted ship attack the method returns without cancelling, so
        // vanilla attack handling runs.
        if (currentTime - lastAttackInteractionTime < ATTACK_COOLDOWN) return;

        ShipInteraction interaction = ShipInteraction.getInstance();
        if (interaction != null) {
            // Pass true to indicate this is from doAttack
            if (interaction.tryInteract(true)) {
                lastAttackInteractionTime = currentTime;
                // Setting a return value on this cancellable callback cancels the vanilla attack
                // and makes it report false.
                cir.setReturnValue(false);
            }
        }
    }

    /** RMB interaction: marker interaction first, then TargetFinder fallback. */
    @Inject(method = "doItemUse", at = @At("HEAD"), cancellable = true)
    private void onDoItemUse(CallbackInfo ci) {
        // While a marker interaction is in progress, vanilla item use runs and no ship logic is
        // tried.
        if (ShipMarkers.isInteracting()) {
            return;
        }

        class_310 client = (class_310) (Object) this;
        class_3966 frameHit = ShipMarkers.findTargetMarker();

        if (frameHit != null && frameHit.method_17782() instanceof class_1533 frame) {
                long currentTime = System.currentTimeMillis();
                // A repeat click on the same frame within 50 ms returns uncancelled, and a
                // different frame is never throttled. E.g. frame 7 accepted at t=1000 is skipped
                // at t=1030 but handled again at t=1060.
                if (frame.method_5628() == lastInteractedFrameId && currentTime - lastInteractionTime < INTERACTION_COOLDOWN) return;

                // Check whether the marker interaction was accepted
                if (ShipMarkers.handleInteract(frame, class_1268.field_5808).method_23665()) {
                    lastInteractedFrameId = frame.method_5628();
                    lastInteractionTime = currentTime;
                    ci.cancel();
                    return;
                }
        }

        if (client.field_1724 == null) return;

        // Null means no ship is targeted, so item use falls through to vanilla.
        TargetFinder.Target targetResult = TargetFinder.refreshTarget(client, client.method_1488());
        if (targetResult == null) return;

        long currentTime = System.currentTimeMillis();
        // Any ship target within 200 ms of the previous ship action is swallowed: the use is
        // cancelled without acting, so vanilla never sees it either. E.g. a container opened at
        // t=1000 makes a click at t=1150 a no-op, while a click at t=1200 acts.
        if (currentTime - lastShipBlockInteractionTime < SHIP_BLOCK_COOLDOWN) {
            ci.cancel();
            return;
        }

        // Kinds are checked in the order container, door, hull hit, so a target matching several
        // kinds takes the first branch.
        if (targetResult.isContainer()) {
            lastShipBlockInteractionTime = currentTime;
            ShipControl.interactBlock(targetResult.key, targetResult.part.blockX, targetResult.part.blockY, targetResult.part.blockZ);
            ci.cancel();

        } else if (targetResult.isDoor()) {
            lastShipBlockInteractionTime = currentTime;
            ShipControl.interactBlockAlt(targetResult.key, targetResult.part.blockX, targetResult.part.blockY, targetResult.part.blockZ);
            ci.cancel();

        } else if (targetResult.entityHit && !client.field_1724.method_5715()) {
            // The timestamp is set before the active-track check, so a refused attempt still
            // starts the 200 ms cooldown.
            lastShipBlockInteractionTime = currentTime;
            // With a track already active, control is not taken and the use is simply cancelled.
            if (TrackRegistry.getActiveName() != null) {
                ci.cancel();
                return;
            }
            // Control is requested first, then the current ship key is set locally and the player
            // is placed on that ship.
            ShipControl.sendAction(targetResult.key, ShipControl.ControlAction.START_CONTROL, targetResult.hitPos);
            ShipRegistry.setCurrentShipKey(targetResult.key);
            ShipPacketHandler.placePlayerOnShip(client, targetResult.key, class_243.field_1353);
            ci.cancel();
            return;
        } else {
            class_1799 stack = client.field_1724.method_6047();
            // Holding a class_1747 item over the ship shows the chat message at most once per 1500
            // ms, while the outline flashes on every accepted click.
            if (stack != null && stack.method_7909() instanceof class_1747) {
                lastShipBlockInteractionTime = currentTime;
                if (currentTime - lastShipMessageTime >= SHIP_MESSAGE_COOLDOWN) {
                    lastShipMessageTime = currentTime;
                    client.field_1724.method_7353(class_2561.method_43470("Это корабль!").method_27695(class_124.field_1061, class_124.field_1067), false);
                }
                OutlineRenderer.flashHighlight(targetResult.key);
                ci.cancel();
                return;
            }

            // Any other ship target cancels item use with no action and without touching the
            // cooldown.
            ci.cancel();
        }

    }
}
