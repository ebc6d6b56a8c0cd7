/*
 * Builds, at most once per world tick, a list of boxes for each visible ship in that ship's own
 * unrotated frame. It then answers two queries from that list. collides moves a player box into
 * each ship's frame by undoing the ship's yaw about its anchor. getBoxes moves each ship box out
 * to world space by applying the yaw. Every public getter calls rebuild first, and invalidate
 * makes the next call rebuild. The entry list and tick counter are static and shared by all
 * callers.
 */
package airship;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3481;

public class ShipBoundaryCache {

    /**
     * Holds one ship's boxes in ship-local coordinates, where offset zero lands on the ship's
     * anchor once placed in the world.
     */
    public static class CachedShip {
        // All collidable boxes
        public final List<class_238> localBoxes;
        
        // Unit-cube boxes for blocks carrying the class_3481.field_22414 tag; used for collision
        public final List<class_238> solidBoxes; 
        
        /**
         * Union of localBoxes, padded by 1 below and on each horizontal side and by 2.5 above; it
         * stays in the unrotated local frame.
         */
        public final class_238 bounds;
        public final TrackRegistry.TrackState ship;

        CachedShip(TrackRegistry.TrackState ship, List<class_238> localBoxes, List<class_238> solidBoxes, class_238 bounds) {
            this.ship = ship;
            this.localBoxes = localBoxes;
            this.solidBoxes = solidBoxes;
            this.bounds = bounds;
        }
    }

    /**
     * World tick of the last rebuild; -1 marks the cache stale, so the next query rebuilds unless
     * the world tick is itself -1.
     */
    private static long lastUpdateTick = -1;
    /**
     * rebuild clears and refills this list in place, and getEntries hands out this same list
     * rather than a copy.
     */
    private static final List<CachedShip> entries = new ArrayList<>();

    public static List<CachedShip> getEntries() { rebuild(); return entries; }

    // --- Collision Logic ---
    public static boolean collides(class_238 playerBox) {
        rebuild();
        for (CachedShip cs : entries) {
            if (cs.solidBoxes.isEmpty()) continue;
            class_243 anchor = cs.ship.anchor;
            if (anchor == null) continue;

            double yawRad = Math.toRadians(cs.ship.yaw);
            double cos = Math.cos(yawRad);  
            double sin = Math.sin(yawRad);

            // Inverse Rotation
            double cx = (playerBox.field_1323 + playerBox.field_1320) * 0.5;
            // Only the centre of the player box is rotated; hw and hd keep the player's own width
            // and depth, so checkArea is the same-sized box re-centred in the ship frame. This is
            // the inverse of rotateBox: at yaw 90 (cos 0, sin 1) a player 2 blocks along +x from
            // the anchor (relCx 2, relCz 0) lands at local (0, -2).
            double cz = (playerBox.field_1321 + playerBox.field_1324) * 0.5;
            double relCx = cx - anchor.field_1352;
            double relCz = cz - anchor.field_1350;
            double localCx = relCx * cos + relCz * sin;
            double localCz = -relCx * sin + relCz * cos;
            double hw = (playerBox.field_1320 - playerBox.field_1323) * 0.5;
            double hd = (playerBox.field_1324 - playerBox.field_1321) * 0.5;

            // Y needs no rotation, only the anchor's height subtracted.
            class_238 checkArea = new class_238(
                localCx - hw, playerBox.field_1322 - anchor.field_1351, localCz - hd,
                localCx + hw, playerBox.field_1325 - anchor.field_1351, localCz + hd
            );

            for (class_238 b : cs.solidBoxes) {
                // The first overlap with any solid box of any ship returns true; boxes that exist
                // only in localBoxes never count here.
                if (checkArea.method_994(b)) return true;
            }
        }
        return false;
    }

    // --- Standard Getters ---
    public static List<class_238> getBoxes() {
        rebuild();
        List<class_238> out = new ArrayList<>();
        for (CachedShip cs : entries) {
            class_243 anchor = cs.ship.anchor;
            if (anchor == null) continue;
            double yawRad = Math.toRadians(cs.ship.yaw);
            double cos = Math.cos(yawRad);
            double sin = Math.sin(yawRad);
            for (class_238 local : cs.localBoxes) {
                // Unlike collides, this uses every outline box rather than the solid unit cubes.
                out.add(rotateBox(local, anchor.field_1352, anchor.field_1351, anchor.field_1350, cos, sin));
            }
        }
        // A fresh list on each call, so callers can keep or change it without touching the cache.
        return out;
    }
    
    public static void invalidate() { lastUpdateTick = -1; }

    /**
     * Without a world this returns at once, leaving the entries from the last rebuild in place.
     */
    private static void rebuild() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return;
        long worldTick = mc.field_1687.method_8510();
        if (worldTick == lastUpdateTick) return;
        lastUpdateTick = worldTick;
        entries.clear();

        for (TrackRegistry.TrackState ship : ShipRegistry.getShips().values()) {
            // Ships that are hidden, have no points or lack an anchor get no entry.
            if (!ship.visible || ship.points == null || ship.points.isEmpty()) continue;
            if (ship.anchor == null) continue;

            List<class_238> localBoxes = new ArrayList<>();
            List<class_238> solidBoxes = new ArrayList<>();

            for (TrackRegistry.BlockPoint bc : ship.points) {
                try {
                    class_2680 state = ShipUtils.parseBlockState(bc.blockName, bc.blockState);
                    // Offsets are taken from ship.origin. Any exception here or in parsing,
                    // including one from a null origin, is caught below and drops only this block.
                    double rx = bc.blockX - ship.origin.field_1352;
                    double ry = bc.blockY - ship.origin.field_1351;
                    double rz = bc.blockZ - ship.origin.field_1350;
                    
                    // Blocks with the tag also get a unit-cube collision box;
                    // every block's outline shape goes to localBoxes
                    if (state.method_26164(class_3481.field_22414)) {
                        // A unit cube centred on the point in x and z with its base at ry. It is
                        // added before the shape check, so it stays even when the outline shape
                        // below is empty.
                        solidBoxes.add(new class_238(rx - 0.5, ry, rz - 0.5, rx + 0.5, ry + 1.0, rz + 0.5));
                    }

                    class_265 shape = state.method_26220(null, null);
                    if (shape == null || shape.method_1110()) continue;

                    shape.method_1089((minX, minY, minZ, maxX, maxY, maxZ) -> {
                        // Shape coordinates start at the block corner, so the -0.5 shift on x and
                        // z matches the centring of the solid boxes: a full cube (0..1) at rx 3
                        // becomes 2.5..3.5.
                        localBoxes.add(new class_238(
                            rx - 0.5 + minX, ry + minY, rz - 0.5 + minZ,
                            rx - 0.5 + maxX, ry + maxY, rz - 0.5 + maxZ
                        ));
                    });
                } catch (Exception ignored) {}
            }

            // A ship whose blocks all failed or had empty shapes is dropped, even if it has solid
            // boxes.
            if (localBoxes.isEmpty()) continue;

            // Calculate Bounds
            double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
            for (class_238 b : localBoxes) {
                if (b.field_1323 < minX) minX = b.field_1323;
                if (b.field_1322 < minY) minY = b.field_1322;
                if (b.field_1321 < minZ) minZ = b.field_1321;
                if (b.field_1320 > maxX) maxX = b.field_1320;
                if (b.field_1325 > maxY) maxY = b.field_1325;
                if (b.field_1324 > maxZ) maxZ = b.field_1324;
            }
            // For example, boxes spanning x -0.5..3.5 and y 0..2 give bounds x -1.5..4.5 and y
            // -1..4.5.
            class_238 bounds = new class_238(minX - 1.0, minY - 1.0, minZ - 1.0, maxX + 1.0, maxY + 2.5, maxZ + 1.0);
            entries.add(new CachedShip(ship, localBoxes, solidBoxes, bounds));
        }
    }

    /**
     * Rotates the four x/z corners of b by the yaw (x' = x·cos − z·sin, z' = x·sin + z·cos), takes
     * the axis-aligned box around them and shifts it to the anchor; y is only shifted. At yaw 90 a
     * box x 0..1, z 0..2 becomes x −2..0, z 0..1. At 45° a unit square's enclosing box grows to
     * about 1.41 wide.
     */
    private static class_238 rotateBox(class_238 b, double oX, double oY, double oZ, double cos, double sin) {
        double ax = b.field_1323 * cos - b.field_1321 * sin;
        double az = b.field_1323 * sin + b.field_1321 * cos;
        double bx = b.field_1320 * cos - b.field_1321 * sin;
        double bz = b.field_1320 * sin + b.field_1321 * cos;
        double cx = b.field_1323 * cos - b.field_1324 * sin;
        double cz = b.field_1323 * sin + b.field_1324 * cos;
        double dx = b.field_1320 * cos - b.field_1324 * sin;
        double dz = b.field_1320 * sin + b.field_1324 * cos;
        return new class_238(
            oX + Math.min(Math.min(ax, bx), Math.min(cx, dx)), oY + b.field_1322, oZ + Math.min(Math.min(az, bz), Math.min(cz, dz)),
            oX + Math.max(Math.max(ax, bx), Math.max(cx, dx)), oY + b.field_1325, oZ + Math.max(Math.max(az, bz), Math.max(cz, dz))
        );
    }
}
