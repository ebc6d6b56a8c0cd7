/*
 * Casts the player's view ray, 5 blocks long from the eye, against registered tracks and returns
 * the nearest hit as a Target. scanTargets skips any track that is hidden, lacks an anchor or
 * points, or is more than 35 blocks from the eye. For each remaining track it tests a fixed
 * 0.9-wide body box and then a yaw-rotated unit box for each block point, and keeps the hit with
 * the smallest squared distance. findTarget wraps the scan in a cache keyed by world tick, which
 * refreshTarget and clearCache reset. Target carries the hit and classifies the point's block name
 * against two fixed name sets.
 */
package airship;

import java.util.Optional;
import java.util.Set;

import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;

/**
 * Finds the block entity or model part the local player is looking at.
 *
 * The scan result is cached per world tick; use refreshTarget() to force
 * a new scan.
 */
public class TargetFinder {

    /** Maximum distance to probe for a hit point. */
    private static final double PROBE_DISTANCE = 5.0;

    // ================================================================
    // Cache
    // ================================================================

    private static Target cachedTarget = null;
    /**
     * A value of -1 means the next findTarget call scans whatever tick it sees.
     */
    private static long cachedTick = -1;

    // ================================================================
    // Public API
    // ================================================================

    /**
     * Returns the target the player is currently looking at.
     * <p>Caches the result per world tick. If called within the same
     * tick and a target was found, returns the cached value without
     * re-scanning any columns.</p>
     */
    public static Target findTarget(class_310 client, float tickDelta) {
        // With no world, the key falls back to 0, so caching still works under a constant key.
        long tick = client.field_1687 != null ? client.field_1687.method_8510() : 0;
        // A null result is never served from the cache, so while nothing is hit the scan repeats
        // on every call. tickDelta is ignored on a cache hit, so positions stay at their
        // first-frame values for that tick.
        if (tick == cachedTick && cachedTarget != null) {
            return cachedTarget;
        }
        cachedTarget = scanTargets(client, tickDelta);
        cachedTick = tick;
        return cachedTarget;
    }

    /**
     * Forces a re-scan of all columns, bypassing the per-tick cache.
     */
    public static Target refreshTarget(class_310 client, float tickDelta) {
        // Resetting the tick alone forces a scan even when a target is cached, and the new result
        // replaces it.
        cachedTick = -1;
        return findTarget(client, tickDelta);
    }

    /** Clears the cache. */
    public static void clearCache() {
        cachedTick = -1;
        cachedTarget = null;
    }

    // ================================================================
    // Internal scan
    // ================================================================

    private static Target scanTargets(class_310 client, float tickDelta) {
        if (client.field_1724 == null) {
            return null;
        }
        // reachEnd is the eye position plus the look vector scaled by 5, and this segment is what
        // every box is tested against.
        class_243 eyePos = client.field_1724.method_5836(tickDelta);
        class_243 reachEnd = eyePos.method_1019(client.field_1724.method_5828(tickDelta)
            .method_1021(PROBE_DISTANCE));

        Target closest = null;
        double closestDistSq = Double.MAX_VALUE;

        for (var entry : TrackRegistry.getTracks().entrySet()) {
            String key = entry.getKey();
            TrackRegistry.TrackState source = entry.getValue();
            if (source.anchor == null || source.points == null
                    || !source.visible) {
                continue;
            }

            class_243 worldPos = source.getRenderPosition(tickDelta);
            // Pre-check: skip entities too far away
            double distSq = eyePos.method_1025(worldPos);
            // Comparing against 35*35=1225 avoids a square root. This test uses the ship position,
            // not the hit point.
            if (distSq > 35 * 35) {
                continue;
            }

            // --- Entity hitbox ---
            double renderYaw = source.getRenderYaw(tickDelta);
            if (source.origin != null) {
                // The body hit competes on the same squared-distance scale as block hits, so
                // whichever is nearer wins.
                Target entityHit = probeEntity(key, source, worldPos, renderYaw, eyePos, reachEnd);
                if (entityHit != null) {
                    double hitDistSq = eyePos.method_1025(entityHit.hitPos);
                    if (hitDistSq < closestDistSq) {
                        closestDistSq = hitDistSq;
                        closest = entityHit;
                    }
                }
            }

            // --- Block voxel shapes ---
            int originBlockX = (int) source.origin.field_1352;
            int originBlockY = (int) source.origin.field_1351;
            int originBlockZ = (int) source.origin.field_1350;
            for (int i = 0; i < source.points.size(); i++) {
                TrackRegistry.BlockPoint point = source.points.get(i);

                int pointBlockX = point.blockX;
                int pointBlockY = point.blockY;
                int pointBlockZ = point.blockZ;
                // Skip the point at the origin block
                if (pointBlockX == originBlockX
                    && pointBlockY == originBlockY
                    && pointBlockZ == originBlockZ) {
                    continue;
                }

                class_243 pointWorld = CameraController.toWorldPoint(point, source,
                        worldPos, renderYaw);

                // Tests the ray against the rotated block's axis-aligned bounds, which yield the
                // entry point if the ray crosses them.
                Optional<class_243> hit = rotatedBounds(pointWorld, renderYaw)
                        .method_992(eyePos, reachEnd);
                if (hit.isPresent()) {
                    double hitDistSq = eyePos.method_1025(hit.get());
                    if (hitDistSq < closestDistSq) {
                        closestDistSq = hitDistSq;
                        // The block state is parsed only when a hit becomes the nearest so far, so
                        // farther hits skip the parse.
                        class_2680 state = ShipUtils.parseBlockState(
                            point.blockName, point.blockState);
                        closest = new Target(key, source,
                            point,
                            hit.get(),
                            pointWorld,
                            false,
                            state
                        );
                    }
                }
            }
        }
        return closest;
    }

    /** Probe the entity's fixed-size hitbox. */
    private static Target probeEntity(String key, TrackRegistry.TrackState source,
                                       class_243 worldPos, double renderYaw,
                                       class_243 eyePos, class_243 reachEnd) {
        // The offset (-0.1, 1.15, -0.1) turns with the yaw, but the box itself stays axis-aligned
        // with a half-size of 0.45.
        class_243 rotated = ShipUtils.rotateAroundY(new class_243(-0.1, 1.15, -0.1), renderYaw);
        class_243 center = worldPos.method_1019(rotated);
        class_238 hitbox = new class_238(
                center.field_1352 - 0.45, center.field_1351 - 0.45, center.field_1350 - 0.45,
                center.field_1352 + 0.45, center.field_1351 + 0.45, center.field_1350 + 0.45);
        Optional<class_243> hit = hitbox.method_992(eyePos, reachEnd);
        if (hit.isPresent()) {
            return new Target(key, source, null,
                    hit.get(), center, true, null);
        }
        return null;
    }

    /**
     * Rotates the eight corners of a unit cube about origin by yaw and takes their axis-aligned
     * extent. At 0° this gives origin to origin+1. At 90° X spans -1..0 and Z spans 0..1. At 45°
     * both spans widen to about 1.414.
     */
    private static class_238 rotatedBounds(class_243 origin, double renderYaw) {
        double rad = Math.toRadians(renderYaw);
        double cosY = Math.cos(rad), sinY = Math.sin(rad);

        double[] cx = {0, 1, 0, 1, 0, 1, 0, 1};
        double[] cy = {0, 0, 1, 1, 0, 0, 1, 1};
        double[] cz = {0, 0, 0, 0, 1, 1, 1, 1};

        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, minZ = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;

        for (int i = 0; i < 8; i++) {
            double x = cx[i], z = cz[i];
            double rx = x * cosY - z * sinY;
            double rz = x * sinY + z * cosY;
            double ry = cy[i];

            double wx = origin.field_1352 + rx, wy = origin.field_1351 + ry, wz = origin.field_1350 + rz;
            minX = Math.min(minX, wx); minY = Math.min(minY, wy); minZ = Math.min(minZ, wz);
            maxX = Math.max(maxX, wx); maxY = Math.max(maxY, wy); maxZ = Math.max(maxZ, wz);
        }
        return new class_238(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // ================================================================
    // Target result
    // ================================================================

    public static class Target {

        /**
         * The registry key of the owning track, compared with OutlineRenderer's highlight key.
         */
        public final String key;
        /** The ship that owns this block. */
        public final TrackRegistry.TrackState source;

        /** Non-null for block/container hits -- the specific point hit. */
        public final TrackRegistry.BlockPoint part;
        public final class_243 hitPos;
        /**
         * The point's world position for block hits, or the body box centre for body hits.
         */
        public final class_243 approachPos;
        public final boolean entityHit;
        /**
         * Null for body hits, and null whenever ShipUtils could not parse the point's state.
         */
        public final class_2680 state;

        Target(String key, TrackRegistry.TrackState source,
               TrackRegistry.BlockPoint part, class_243 hitPos,
               class_243 approachPos, boolean entityHit, class_2680 state) {
            this.key = key;
            this.source = source;
            this.part = part;
            this.hitPos = hitPos;
            this.approachPos = approachPos;
            this.entityHit = entityHit;
            this.state = state;
        }

        /**
         * A body hit has no part and is never a container, whatever the ship holds.
         */
        public boolean isContainer() {
            if (part == null) {
                return false;
            }
            return CONTAINER_BLOCKS.contains(part.blockName);
        }

        /** True if the hit point is a door, trapdoor or fence gate. */
        public boolean isDoor() {
            if (part == null) {
                return false;
            }
            return DOOR_BLOCKS.contains(part.blockName);
        }
    }

    // ================================================================
    // Block name sets used for the outline colour
    // ================================================================

    static final Set<String> CONTAINER_BLOCKS = Set.of(
        "CHEST", "TRAPPED_CHEST", "BARREL",
        "SHULKER_BOX", "WHITE_SHULKER_BOX", "ORANGE_SHULKER_BOX",
        "MAGENTA_SHULKER_BOX", "LIGHT_BLUE_SHULKER_BOX",
        "YELLOW_SHULKER_BOX", "LIME_SHULKER_BOX", "PINK_SHULKER_BOX",
        "GRAY_SHULKER_BOX", "LIGHT_GRAY_SHULKER_BOX",
        "CYAN_SHULKER_BOX", "PURPLE_SHULKER_BOX", "BLUE_SHULKER_BOX",
        "BROWN_SHULKER_BOX", "GREEN_SHULKER_BOX", "RED_SHULKER_BOX",
        "BLACK_SHULKER_BOX",
        "FURNACE", "BLAST_FURNACE", "SMOKER", "HOPPER",
        "DISPENSER", "DROPPER", "BREWING_STAND"
    );

    /**
     * Names are matched as exact uppercase strings, so any name not spelled exactly like an entry
     * here is not treated as a door.
     */
    static final Set<String> DOOR_BLOCKS = Set.of(
        "OAK_DOOR", "SPRUCE_DOOR", "BIRCH_DOOR",
        "JUNGLE_DOOR", "ACACIA_DOOR", "DARK_OAK_DOOR",
        "MANGROVE_DOOR", "CRIMSON_DOOR", "WARPED_DOOR", "IRON_DOOR",
        "OAK_TRAPDOOR", "SPRUCE_TRAPDOOR", "BIRCH_TRAPDOOR",
        "JUNGLE_TRAPDOOR", "ACACIA_TRAPDOOR", "DARK_OAK_TRAPDOOR",
        "MANGROVE_TRAPDOOR", "CRIMSON_TRAPDOOR", "WARPED_TRAPDOOR",
        "IRON_TRAPDOOR",
        "OAK_FENCE_GATE", "SPRUCE_FENCE_GATE", "BIRCH_FENCE_GATE",
        "JUNGLE_FENCE_GATE", "ACACIA_FENCE_GATE", "DARK_OAK_FENCE_GATE",
        "MANGROVE_FENCE_GATE", "CRIMSON_FENCE_GATE", "WARPED_FENCE_GATE"
    );
}
