/*
 * Tracks whether the local player is aboard any registered ship, keeping a Presence in
 * ShipRegistry.playerStates and calling ShipControl on boarding and leaving. updatePresence walks
 * every ship that has points and an anchor, running enterPresence and then exitPresence on each.
 * Player positions are first moved into ship-local coordinates by rotateOffset, which subtracts
 * the anchor and rotates by -yaw. They are then tested against a padded bounding box of the blocks
 * and against the finer per-block isInsideHitbox. Leaving is debounced by missCount, and owners
 * are never removed here. isMoving tells whether a boarded non-owner's ship moved between its
 * previous and current anchor or yaw.
 */
package airship;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;

public class ProximityChecker {

    public static void updatePresence() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        for (TrackRegistry.TrackState ship : ShipRegistry.getShips().values()) {
            // Skipping ships without an anchor also keeps rotateOffset from receiving a null
            // anchor.
            if (ship.points == null || ship.points.isEmpty() || ship.anchor == null) continue;

            enterPresence(mc, ship);
            exitPresence(mc, ship);
        }
    }

    public static void enterPresence(class_310 mc, TrackRegistry.TrackState ship) {
        // The int cast truncates toward zero, so an origin x of -3.7 becomes -3. Block offsets and
        // the hitbox are measured from these truncated values.
        int oX = (int)ship.origin.field_1352, oY = (int)ship.origin.field_1351, oZ = (int)ship.origin.field_1350;
        // Extremes start inverted. With no points the box would stay inverted and nothing would
        // count as inside.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (TrackRegistry.BlockPoint p : ship.points) {
            int rx = p.blockX - oX;
            int ry = p.blockY - oY;
            int rz = p.blockZ - oZ;

            // Each block spans ±0.5 around its offset in x/z and ry to ry+1 in height. A single
            // block at the origin therefore yields a box of x -1.0..1.0 and y -0.2..3.5 after
            // padding.
            minX = Math.min(minX, rx - 0.5);
            maxX = Math.max(maxX, rx + 0.5);
            minY = Math.min(minY, ry);
            maxY = Math.max(maxY, ry + 1.0);
            minZ = Math.min(minZ, rz - 0.5);
            maxZ = Math.max(maxZ, rz + 0.5);
        }

        double margin = 0.5;
        double boxMinX = minX - margin;
        double boxMaxX = maxX + margin;
        double boxMinY = minY - 0.2;
        // The extra 2.5 above the top block leaves room for a player standing on the ship.
        double boxMaxY = maxY + 2.5;
        double boxMinZ = minZ - margin;
        double boxMaxZ = maxZ + margin;

        UUID uid = mc.field_1724.method_5667();
        class_243 localPos = rotateOffset(mc.field_1724.method_19538(), ship.anchor, ship.yaw);

        boolean inside = localPos.field_1352 >= boxMinX && localPos.field_1352 <= boxMaxX &&
                         localPos.field_1351 >= boxMinY && localPos.field_1351 <= boxMaxY &&
                         localPos.field_1350 >= boxMinZ && localPos.field_1350 <= boxMaxZ;

        var state = ShipRegistry.playerStates.get(uid);
        if (inside) {
            // A player already recorded on this ship only has lastSeen refreshed, with no hitbox
            // test.
            if (state != null && ship.name.equals(state.trackName)) {
                state.lastSeen = System.currentTimeMillis();
            } else if (isInsideHitbox(localPos.field_1352, localPos.field_1351, localPos.field_1350, ship)) {
                var present = new TrackRegistry.Presence();
                present.position = localPos;
                present.trackName = ship.name;
                present.isOwner = ShipRegistry.getCurrentShipKey() != null &&
                                  ShipRegistry.getCurrentShipKey().equals(ship.name);
                present.moving = false;
                present.lastSeen = System.currentTimeMillis();
                ShipRegistry.playerStates.put(uid, present);

                // Only non-owners trigger the boarding notice.
                if (!present.isOwner) {
                    ShipControl.notifyBoarded(ship.name);
                }
            }
        } else {
            // lastSeen is refreshed even outside the box, so it marks recent checks rather than
            // being inside.
            if (state != null && ship.name.equals(state.trackName)) {
                state.lastSeen = System.currentTimeMillis();
            }
        }
    }

    public static void exitPresence(class_310 mc, TrackRegistry.TrackState ship) {
        UUID uid = mc.field_1724.method_5667();
        var present = ShipRegistry.playerStates.get(uid);

        if (present == null) return;
        if (present.isOwner) return;
        if (!ship.name.equals(present.trackName)) return;

        class_243 localPos = rotateOffset(mc.field_1724.method_19538(), ship.anchor, ship.yaw);
        boolean inside = isInsideHitbox(localPos.field_1352, localPos.field_1351, localPos.field_1350, ship);
        // Only misses in more than 40 consecutive exitPresence calls for this ship send notifyLeft
        // and remove the Presence. Any hit resets the count.
        if (!inside) {
            present.missCount++;
            if (present.missCount > 40) {
                ShipControl.notifyLeft(present.trackName);
                ShipRegistry.playerStates.remove(uid);
            }
        } else {
            present.missCount = 0;
        }
    }

    /**
     * Returns false for unknown players, owners, a missing track name, a lastSeen older than 1000
     * ms, or a ship lacking an anchor or prevAnchor. Otherwise it returns true when the anchor
     * moved more than 0.001 on any axis or the yaw changed by more than 0.1 degrees. The yaw
     * difference is not wrapped, so a change from 359 to 1 counts as 358.
     */
    public static boolean isMoving(UUID uid) {
        var state = ShipRegistry.playerStates.get(uid);
        if (state == null) return false;
        if (state.isOwner) return false;

        String shipKey = state.trackName;
        if (shipKey == null) return false;

        long elapsed = System.currentTimeMillis() - state.lastSeen;
        if (elapsed > 1000) return false;

        var ship = ShipRegistry.ships.get(shipKey);
        if (ship == null) return false;

        if (ship.anchor == null || ship.prevAnchor == null) return false;

        double shipDX = ship.anchor.field_1352 - ship.prevAnchor.field_1352;
        double shipDY = ship.anchor.field_1351 - ship.prevAnchor.field_1351;
        double shipDZ = ship.anchor.field_1350 - ship.prevAnchor.field_1350;
        double shipDYaw = Math.abs(ship.yaw - ship.prevYaw);

        return Math.abs(shipDX) > 0.001 ||
               Math.abs(shipDY) > 0.001 ||
               Math.abs(shipDZ) > 0.001 ||
               shipDYaw > 0.1;
    }

    /**
     * The y value passes through unchanged. Example: angle 90 with pos 1 east of origin gives (0,
     * dy, -1).
     */
    private static class_243 rotateOffset(class_243 pos, class_243 origin, double angle) {
        class_243 diff = pos.method_1020(origin);
        double rad = Math.toRadians(-angle);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        return new class_243(
                diff.field_1352 * cos - diff.field_1350 * sin,
                diff.field_1351,
                diff.field_1352 * sin + diff.field_1350 * cos
        );
    }

    public static class_243 toLocalOffset(class_243 pos, class_243 origin, double angle) {
        return rotateOffset(pos, origin, angle);
    }

    /**
     * Each block gets a vertical window from 1.5 below to 2.5 above the top of its shape, and a
     * horizontal square padded by 0.3 beyond its ±0.5 half-width. A full block at ry 0 accepts y
     * -0.5..3.5 and x -0.8..0.8.
     */
    public static boolean isInsideHitbox(double px, double py, double pz, TrackRegistry.TrackState ship) {
        if (ship.points == null || ship.points.isEmpty()) return false;

        int oX = (int)ship.origin.field_1352, oY = (int)ship.origin.field_1351, oZ = (int)ship.origin.field_1350;

        for (TrackRegistry.BlockPoint p : ship.points) {
            int rx = p.blockX - oX;
            int ry = p.blockY - oY;
            int rz = p.blockZ - oZ;

            double shapeHeight = getShapeHeight(p.blockName, p.blockState);
            double groundLevel = ry + shapeHeight;
            if (py < groundLevel - 1.5 || py > groundLevel + 2.5) continue;

            double mg = 0.3;
            if (px >= rx - 0.5 - mg && px <= rx + 0.5 + mg &&
                pz >= rz - 0.5 - mg && pz <= rz + 0.5 + mg) return true;
        }
        return false;
    }

    /**
     * Returns 0 for an empty shape. Otherwise it returns the largest box top, with tops below
     * 0.001 and any exception both giving 1.0. For example, a shape whose boxes top out at 0.5
     * gives 0.5.
     */
    private static double getShapeHeight(String blockName, String stateStr) {
        try {
            class_2680 state = ShipUtils.parseBlockState(blockName, stateStr);
            class_265 shape = state.method_26220(null, null);
            if (shape.method_1110()) return 0;
            // A one-element array so the lambda can write the running maximum.
            double[] maxY = {0};
            shape.method_1089((minX, minY, minZ, maxX, maxY_, maxZ) -> {
                if (maxY_ > maxY[0]) maxY[0] = maxY_;
            });
            return maxY[0] < 0.001 ? 1.0 : maxY[0];
        } catch (Exception e) {
            return 1.0;
        }
    }
}
