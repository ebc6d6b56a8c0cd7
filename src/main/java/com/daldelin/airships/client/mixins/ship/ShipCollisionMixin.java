/*
 * Adds airship hulls to entity collision by post-processing the movement vector vanilla has
 * already clipped against the world. For each nearby cached ship, the entity box and movement are
 * rotated into the ship's unrotated frame around its anchor, clipped against the ship's local
 * boxes axis by axis, and rotated back. Each ship's output becomes the next ship's input. Vertical
 * clipping can also lift the entity out of a shallow overlap, so the result may move upward even
 * when no upward motion was asked for.
 */
package com.daldelin.airships.client.mixins.ship;

import airship.ShipBoundaryCache;
import airship.TrackRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Intercepts Entity.adjustMovementForCollisions() at RETURN to add ship collisions, with a small upward push-out. */
@Mixin(class_1297.class)
public class ShipCollisionMixin {

    /**
     * EPSILON treats tiny distances as zero and gives touching contacts slack; PUSHOUT_TOLERANCE
     * is the deepest overlap that is lifted out rather than blocked.
     */
    private static final double EPSILON = 1e-7;
    private static final double PUSHOUT_TOLERANCE = 0.15;

    @Inject(
            method = "adjustMovementForCollisions(Lnet/minecraft/entity/Entity;Lnet/minecraft/util/math/Vec3d;Lnet/minecraft/util/math/Box;Lnet/minecraft/world/World;Ljava/util/List;)Lnet/minecraft/util/math/Vec3d;",
            at = @At("RETURN"),
            cancellable = true
    )
    private static void injectShipCollisions(
            class_1297 entity, class_243 movement, class_238 entityBoundingBox,
            class_1937 world, List<class_265> collisions,
            CallbackInfoReturnable<class_243> cir) {

        // With no cached ships the vanilla result stands unchanged.
        List<ShipBoundaryCache.CachedShip> shipEntries = ShipBoundaryCache.getEntries();
        if (shipEntries.isEmpty()) return;

        class_243 vanillaResult = cir.getReturnValue();
        double adjX = vanillaResult.field_1352;
        double adjY = vanillaResult.field_1351;
        double adjZ = vanillaResult.field_1350;

        // Only X and Z are reduced to a center and half-widths, since the rotation acts in the
        // horizontal plane; the Y range is kept as absolute minimum and maximum.
        double boxHalfX = (entityBoundingBox.field_1320 - entityBoundingBox.field_1323) * 0.5;
        double boxHalfZ = (entityBoundingBox.field_1324 - entityBoundingBox.field_1321) * 0.5;
        double boxCenterX = (entityBoundingBox.field_1323 + entityBoundingBox.field_1320) * 0.5;
        double boxCenterZ = (entityBoundingBox.field_1321 + entityBoundingBox.field_1324) * 0.5;

        class_310 mc = class_310.method_1551();
        // Only the local player's collisions know which ship it is on, so no other entity gets the
        // bob correction.
        String playerShipKey = (entity != null && entity == mc.field_1724)
                ? TrackRegistry.getActiveName()
                : null;

        boolean modified = false;

        // adj holds the running result, so later ships clip movement already limited by earlier
        // ones.
        for (ShipBoundaryCache.CachedShip cached : shipEntries) {
            TrackRegistry.TrackState ship = cached.ship;
            class_243 pivot = ship.anchor;
            if (pivot == null) continue;

            double radYaw = Math.toRadians(ship.yaw);
            double cosY = Math.cos(radYaw);
            double sinY = Math.sin(radYaw);

            double relCenterX = boxCenterX - pivot.field_1352;
            double relCenterZ = boxCenterZ - pivot.field_1350;

            // Entity center in the ship's local (unrotated) frame
            double localCX = relCenterX * cosY + relCenterZ * sinY;
            // Inverse yaw rotation; e.g. yaw 90 gives cos 0 and sin 1, turning an offset of (1, 0)
            // into local (0, −1). The half-widths are reused unrotated, so the box stays
            // axis-aligned in local space.
            double localCZ = -relCenterX * sinY + relCenterZ * cosY;

            double entityMinYRel = entityBoundingBox.field_1322 - pivot.field_1351;
            double entityMaxYRel = entityBoundingBox.field_1325 - pivot.field_1351;

            // The player's own ship bobs; compensate the local height for it
            if (playerShipKey != null && playerShipKey.equals(ship.name)) {
                // Bob values are read at partial tick 0.
                float bobZ = ship.getBobZ(0f);
                float bobX = ship.getBobX(0f);
                // The height offset at the entity's local position combines a sine of getBobY
                // scaled by localCX, minus a sine of getBobX scaled by localCZ, plus getBobZ.
                // Subtracting it places the box in the ship's bobbed frame.
                double bobHeight = localCX * Math.sin(Math.toRadians(ship.getBobY(0f)))
                        - (localCZ * Math.sin(Math.toRadians(bobX))) + bobZ;
                entityMinYRel -= bobHeight;
                entityMaxYRel -= bobHeight;
            }

            // The movement is rotated by the same inverse yaw as the box center.
            double localDX = adjX * cosY + adjZ * sinY;
            double localDY = adjY;
            double localDZ = -adjX * sinY + adjZ * cosY;

            class_238 localEntityBox = new class_238(
                    localCX - boxHalfX, entityMinYRel, localCZ - boxHalfZ,
                    localCX + boxHalfX, entityMaxYRel, localCZ + boxHalfZ
            );

            // The search box covers the whole swept path plus a 0.05 margin, and ships whose
            // bounds miss it are skipped before any per-box work.
            class_238 searchBox = localEntityBox.method_1012(localDX, localDY, localDZ).method_1014(0.05);
            if (!searchBox.method_994(cached.bounds)) continue;

            List<class_238> nearLocal = filterNearby(cached.localBoxes, searchBox);
            if (nearLocal.isEmpty()) continue;

            class_238 movedBox = localEntityBox;
            // Vertical movement is resolved first, so horizontal clipping tests the box at its new
            // height.
            double clippedY = clipYWithPushout(movedBox, nearLocal, localDY);
            if (clippedY != 0.0) movedBox = movedBox.method_989(0.0, clippedY, 0.0);

            double clippedX, clippedZ;

            // Resolve the larger horizontal axis last
            if (Math.abs(localDX) < Math.abs(localDZ)) {
                // The axis with the larger magnitude is clipped first and shifts the box before
                // the other axis is tested. E.g. local (0.1, 0.3) clips Z then X, and a tie clips
                // X first.
                clippedZ = clipAxis(movedBox, nearLocal, localDZ, 2);
                if (clippedZ != 0.0) movedBox = movedBox.method_989(0.0, 0.0, clippedZ);
                // No shift follows the second axis because the box is not used again.
                clippedX = clipAxis(movedBox, nearLocal, localDX, 0);
            } else {
                clippedX = clipAxis(movedBox, nearLocal, localDX, 0);
                if (clippedX != 0.0) movedBox = movedBox.method_989(clippedX, 0.0, 0.0);
                clippedZ = clipAxis(movedBox, nearLocal, localDZ, 2);
            }

            // Forward yaw rotation back to world axes, undoing the local transform.
            double outX = clippedX * cosY - clippedZ * sinY;
            double outY = clippedY;
            double outZ = clippedX * sinY + clippedZ * cosY;

            // The running result is replaced only when a component changed, so vanilla's vector is
            // returned untouched if no ship altered it.
            if (outX != adjX || outY != adjY || outZ != adjZ) {
                adjX = outX;
                adjY = outY;
                adjZ = outZ;
                modified = true;
            }
        }

        if (modified) {
            cir.setReturnValue(new class_243(adjX, adjY, adjZ));
        }
    }

    /**
     * Returns the vertical move in two stages. First it finds the largest push-up that lifts the
     * box onto a box whose top lies less than 0.15 above the entity's bottom. Then it clips the
     * requested dy against boxes above or below the lifted box. E.g. an entity bottom at 1.0
     * inside a box topped at 1.1 gets a push of 0.1.
     */
    private static double clipYWithPushout(class_238 entityBB, List<class_238> localBoxes, double dy) {
        double pushoutY = 0.0;
        for (class_238 local : localBoxes) {
            // Only boxes overlapping strictly in X and Z can lift or block vertically.
            if (entityBB.field_1320 <= local.field_1323 || entityBB.field_1323 >= local.field_1320 ||
                    entityBB.field_1324 <= local.field_1321 || entityBB.field_1321 >= local.field_1324) {
                continue;
            }
            double overlap = local.field_1325 - entityBB.field_1322;
            // The entity's top must be above the box's top, so a box reaching past the entity's
            // head is never used for lifting.
            if (overlap > EPSILON && overlap < PUSHOUT_TOLERANCE && entityBB.field_1325 > local.field_1325) {
                if (overlap > pushoutY) pushoutY = overlap;
            }
        }
        class_238 shiftedBB = pushoutY > 0 ? entityBB.method_989(0.0, pushoutY, 0.0) : entityBB;
        // With no vertical movement only the push-out is returned.
        if (Math.abs(dy) < EPSILON) return pushoutY;
        double result = dy;
        for (class_238 local : localBoxes) {
            if (shiftedBB.field_1320 <= local.field_1323 || shiftedBB.field_1323 >= local.field_1320 ||
                    shiftedBB.field_1324 <= local.field_1321 || shiftedBB.field_1321 >= local.field_1324) {
                continue;
            }
            if (result > 0) {
                // Moving up, the move is limited to the gap below a box's bottom; a box lying
                // below the top by more than EPSILON is ignored. Clamping at zero keeps an upward
                // move from turning downward.
                double maxDelta = local.field_1322 - shiftedBB.field_1325;
                if (maxDelta >= -EPSILON && maxDelta < result) result = Math.max(maxDelta, 0.0);
            } else {
                // Moving down, e.g. a bottom at 1.1 resting on a top at 1.1 with dy −0.08 gives
                // maxDelta 0, so the fall stops at 0.
                double maxDelta = local.field_1325 - shiftedBB.field_1322;
                if (maxDelta <= EPSILON && maxDelta > result) result = Math.min(maxDelta, 0.0);
            }
        }
        return pushoutY + result;
    }

    /**
     * Linear scan keeping, in input order, the boxes that intersect the search box.
     */
    private static List<class_238> filterNearby(List<class_238> allBoxes, class_238 search) {
        List<class_238> nearby = new ArrayList<>();
        for (class_238 box : allBoxes) {
            if (box.method_994(search)) {
                nearby.add(box);
            }
        }
        return nearby;
    }

    /**
     * Sweeps one axis (0 X, 1 Y, 2 Z) against the boxes that overlap on the other two axes,
     * limiting the distance by the nearest box ahead. E.g. entity max X 2.0, box min X 2.3 and
     * distance 0.5 give 0.3.
     */
    private static double clipAxis(class_238 entityBB, List<class_238> localBoxes, double distance, int axis) {
        if (Math.abs(distance) < EPSILON) return 0.0;
        double result = distance;
        for (class_238 local : localBoxes) {
            if (!overlapsPerp(entityBB, local, axis)) continue;
            if (result > 0) {
                double maxDelta = getMin(local, axis) - getMax(entityBB, axis);
                if (maxDelta >= -EPSILON && maxDelta < result) result = Math.max(maxDelta, 0.0);
            } else {
                double maxDelta = getMax(local, axis) - getMin(entityBB, axis);
                if (maxDelta <= EPSILON && maxDelta > result) result = Math.min(maxDelta, 0.0);
            }
        }
        return result;
    }

    /**
     * Strict overlap on the two axes other than axis; an unknown axis returns false, so clipAxis
     * then leaves the distance unchanged.
     */
    private static boolean overlapsPerp(class_238 bb, class_238 local, int axis) {
        return switch (axis) {
            case 0 -> bb.field_1325 > local.field_1322 && bb.field_1322 < local.field_1325 &&
                    bb.field_1324 > local.field_1321 && bb.field_1321 < local.field_1324;
            case 1 -> bb.field_1320 > local.field_1323 && bb.field_1323 < local.field_1320 &&
                    bb.field_1324 > local.field_1321 && bb.field_1321 < local.field_1324;
            case 2 -> bb.field_1320 > local.field_1323 && bb.field_1323 < local.field_1320 &&
                    bb.field_1325 > local.field_1322 && bb.field_1322 < local.field_1325;
            default -> false;
        };
    }

    /**
     * Axis 0, 1 and 2 give the X, Y and Z minimum; any other value yields 0, as in getMax.
     */
    private static double getMin(class_238 b, int axis) {
        return switch (axis) { case 0 -> b.field_1323; case 1 -> b.field_1322; case 2 -> b.field_1321; default -> 0; };
    }

    private static double getMax(class_238 b, int axis) {
        return switch (axis) { case 0 -> b.field_1320; case 1 -> b.field_1325; case 2 -> b.field_1324; default -> 0; };
    }
}
