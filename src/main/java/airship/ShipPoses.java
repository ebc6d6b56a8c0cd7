/*
 * Computes where a player riding a tracked ship is in the world, starting from the player's
 * ship-relative offset. Both lookups read the player's Presence and its TrackState from
 * TrackRegistry. They return null when the presence is missing, has no track name or was last seen
 * more than 1000 ms ago, or when the track is missing or has no anchor. They then rotate the
 * offset by the ship's yaw and add it to the anchor. getShipPose returns one pose, optionally
 * interpolated by tickDelta. getShipRenderData returns poses at the current and the previous
 * anchor and yaw.
 */
package airship;

import java.util.UUID;

import net.minecraft.class_243;

public class ShipPoses {

    /**
     * Immutable result of getShipPose, carrying the state objects it was computed from.
     */
    public static class PoseResult {

        public final class_243 position;

        public final double yaw;

        public final TrackRegistry.TrackState ship;

        public final TrackRegistry.Presence playerState;

        public PoseResult(class_243 position, double yaw, TrackRegistry.TrackState ship, TrackRegistry.Presence playerState) {
            this.position = position;
            this.yaw = yaw;
            this.ship = ship;
            this.playerState = playerState;
        }
    }

    public static PoseResult getShipPose(UUID uuid, float tickDelta, boolean smooth) {
        TrackRegistry.Presence playerState = TrackRegistry.getPresences().get(uuid);
        if (playerState == null) return null;

        String shipKey = playerState.trackName;
        if (shipKey == null) return null;

        // The 1000 ms freshness window is checked against the wall clock, so a presence that stops
        // updating drops out one second after its lastSeen.
        if (System.currentTimeMillis() - playerState.lastSeen > 1000L) return null;

        TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(shipKey);
        if (ship == null || ship.anchor == null) return null;

        class_243 shipPos;
        double shipYaw;
        // Unsmoothed poses use the raw anchor and yaw from the last update.
        if (smooth) {
            shipPos = ship.getRenderPosition(tickDelta);
            shipYaw = ship.getRenderYaw(tickDelta);
        } else {
            shipPos = ship.anchor;
            shipYaw = ship.yaw;
        }

        class_243 playerPos;
        // The offset comes from the presence position if it has one. An owner without a position
        // uses the ship origin. Any other player without a position gets no pose.
        if (playerState.position != null) {
            playerPos = playerState.position;
        } else if (playerState.isOwner) {
            playerPos = ship.origin;
        } else {
            return null;
        }

        // Owners are lowered by 1.0 in y, whether the offset came from position or origin.
        if (playerState.isOwner) {
            playerPos = new class_243(playerPos.field_1352, playerPos.field_1351 - 1.0, playerPos.field_1350);
        }

        // Only non-owners are interpolated between prevPosition and position. For example, prev x
        // 2, current x 4 and tickDelta 0.25 give x = 2 + 2 × 0.25 = 2.5.
        if (smooth && !playerState.isOwner && playerState.prevPosition != null) {
            class_243 prevPos = playerState.prevPosition;
            playerPos = new class_243(
                    prevPos.field_1352 + (playerPos.field_1352 - prevPos.field_1352) * tickDelta,
                    prevPos.field_1351 + (playerPos.field_1351 - prevPos.field_1351) * tickDelta,
                    prevPos.field_1350 + (playerPos.field_1350 - prevPos.field_1350) * tickDelta
            );
        }

        // With yaw 90, offset (1, 0, 0) rotates to (0, 0, 1) and is then added to the ship
        // position.
        class_243 rotatedOff = ShipUtils.rotateAroundY(playerPos, shipYaw);
        class_243 worldPos = shipPos.method_1019(rotatedOff);

        if (smooth) {
            float bobX = ship.getBobX(tickDelta);
            float bobY = ship.getBobY(tickDelta);
            // Tilt raises or lowers the point by its offset's lever arm. With x = 2, z = 0 and
            // bobY = 30°, the result is 2 × sin 30° = 1.0, and getBobZ is added on top.
            double tiltHeight = playerPos.field_1352 * Math.sin(Math.toRadians(bobY)) -
                    playerPos.field_1350 * Math.sin(Math.toRadians(bobX));
            double bobHeight = tiltHeight + ship.getBobZ(tickDelta);
            worldPos = new class_243(worldPos.field_1352, worldPos.field_1351 + bobHeight, worldPos.field_1350);
        }

        return new PoseResult(worldPos, shipYaw, ship, playerState);
    }

    /**
     * Pairs a pose from the current anchor and yaw (start) with one from the previous anchor and
     * yaw (end).
     */
    public static class DualPoseResult {

        public final class_243 startPosition;

        public final class_243 endPosition;

        public final double yaw;

        public final double prevYaw;

        public final TrackRegistry.TrackState ship;

        public final TrackRegistry.Presence playerState;

        public DualPoseResult(class_243 startPosition, class_243 endPosition, double yaw, double prevYaw,
                              TrackRegistry.TrackState ship, TrackRegistry.Presence playerState) {
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.yaw = yaw;
            this.prevYaw = prevYaw;
            this.ship = ship;
            this.playerState = playerState;
        }
    }

    /**
     * Unlike getShipPose, no tickDelta is taken and the offset is never interpolated.
     */
    public static DualPoseResult getShipRenderData(UUID uuid) {
        TrackRegistry.Presence playerState = TrackRegistry.getPresences().get(uuid);
        if (playerState == null) return null;

        String shipKey = playerState.trackName;
        if (shipKey == null) return null;

        if (System.currentTimeMillis() - playerState.lastSeen > 1000L) return null;

        TrackRegistry.TrackState ship = TrackRegistry.getTracks().get(shipKey);
        if (ship == null || ship.anchor == null) return null;

        class_243 playerPos;
        if (playerState.position != null) {
            playerPos = playerState.position;
        } else if (playerState.isOwner) {
            playerPos = ship.origin;
        } else {
            return null;
        }

        if (playerState.isOwner) {
            playerPos = new class_243(playerPos.field_1352, playerPos.field_1351 - 1.0, playerPos.field_1350);
        }

        class_243 startRot = ShipUtils.rotateAroundY(playerPos, ship.yaw);
        class_243 startPos = ship.anchor.method_1019(startRot);

        // Without a previous anchor, end uses the current one, so the two poses then differ only
        // through prevYaw.
        class_243 prevAnchor = ship.prevAnchor != null ? ship.prevAnchor : ship.anchor;
        double prevYaw = ship.prevYaw;
        class_243 endRot = ShipUtils.rotateAroundY(playerPos, prevYaw);
        class_243 endPos = prevAnchor.method_1019(endRot);

        // Bob is sampled at tickDelta 0, and the same bobHeight is added to both poses.
        float bobX = ship.getBobX(0.0f);
        float bobY = ship.getBobY(0.0f);
        double tiltHeight = playerPos.field_1352 * Math.sin(Math.toRadians(bobY)) -
                playerPos.field_1350 * Math.sin(Math.toRadians(bobX));
        double bobHeight = tiltHeight + ship.getBobZ(0.0f);

        class_243 startWithBob = new class_243(startPos.field_1352, startPos.field_1351 + bobHeight, startPos.field_1350);
        class_243 endWithBob = new class_243(endPos.field_1352, endPos.field_1351 + bobHeight, endPos.field_1350);

        return new DualPoseResult(startWithBob, endWithBob, ship.yaw, prevYaw, ship, playerState);
    }
}
