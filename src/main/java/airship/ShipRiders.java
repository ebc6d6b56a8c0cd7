/*
 * Moves other players onto the ship they ride for rendering, then puts their saved positions back.
 * applyRiderPositions must run before drawing and restoreRiders after it: the first fills
 * savedStates with a RiderState taken just before each player is moved, and the second replays and
 * clears them. For a remote rider, the ship-local offset is rotated by the ship's interpolated
 * yaw, added to its interpolated position and raised by the deck bob, and the rider's yaw is
 * offset by the ship's. When the local player is aboard, only its body yaw and limb swing change,
 * and these are not saved.
 */
package airship;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_742;

/**
 * Temporarily moves ship passengers to their on-ship render positions
 * and restores them afterwards.
 */
public class ShipRiders {
    /**
     * Holds the state of each player moved this frame, taken before the move. apply clears it
     * without restoring anything, so each apply needs a restore before the next one.
     */
    private static final List<RiderState> savedStates = new ArrayList<>();

    /**
     * tickDelta is passed to the ship's render getters and to ShipPoses for interpolation.
     */
    public static void applyRiderPositions(float tickDelta) {
        savedStates.clear();

        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return;

        boolean iAmRidingShip = ShipRegistry.getCurrentShipKey() != null;

        for (class_742 player : mc.field_1687.method_18456()) {
            UUID uuid = player.method_5667();

            // Local player on an active ship: body follows the ship's yaw
            if (player == mc.field_1724 && iAmRidingShip) {
                String activeShip = ShipRegistry.getCurrentShipKey();
                TrackRegistry.TrackState activeData = activeShip != null ? ShipRegistry.getShips().get(activeShip) : null;
                if (activeData != null) {
                    float yaw = (float) activeData.getRenderYaw(tickDelta);
                    player.field_6283 = yaw;
                    player.field_6220 = yaw;
                } else {
                    player.field_6283 = player.method_36454();
                    player.field_6220 = player.field_5982;
                }
                // Zeroing these three fields stops the limb swing while standing aboard.
                player.field_6225 = 0.0f;
                player.field_6211 = 0.0f;
                player.field_6249 = 0.0f;
                continue;
            }

            // A remote rider needs a presence record that names its ship.
            TrackRegistry.Presence data = ShipRegistry.getPlayerStates().get(uuid);
            if (data == null) continue;

            String shipName = data.trackName;
            if (shipName == null) continue;

            // Skip riders not updated for more than five seconds
            long now = System.currentTimeMillis();
            // Staleness is measured in wall-clock milliseconds: a rider last seen 6000 ms ago is
            // skipped, one seen 4000 ms ago is drawn.
            if (now - data.lastSeen > 5000L) continue;

            TrackRegistry.TrackState shipData = ShipRegistry.getShips().get(shipName);
            if (shipData == null || shipData.anchor == null) continue;

            // Local player: place at the tracked ship pose, skip when there is none
            if (player == mc.field_1724) {
                // Reached only when the local player isn't aboard the active ship but has presence
                // data; the pose position is used directly in world space.
                ShipPoses.PoseResult localPose = ShipPoses.getShipPose(uuid, tickDelta, true);
                if (localPose == null || localPose.playerState.position == null) continue;
                // Saved before any field changes so that restore gets the untouched values.
                savedStates.add(new RiderState(player));

                player.method_5814(
                        localPose.position.field_1352,
                        localPose.position.field_1351,
                        localPose.position.field_1350
                );
                player.field_6014 = localPose.position.field_1352;
                player.field_6036 = localPose.position.field_1351;
                player.field_5969 = localPose.position.field_1350;
                player.field_6038 = localPose.position.field_1352;
                player.field_5971 = localPose.position.field_1351;
                player.field_5989 = localPose.position.field_1350;

                player.field_6283 = player.method_36454();
                player.field_6220 = player.field_5982;

                if (!data.moving) {
                    player.field_6225 = 0.0f;
                    player.field_6211 = 0.0f;
                    player.field_6249 = 0.0f;
                }
                continue;
            }

            // Fall back to the raw position when no ship-local offset is known
            class_243 origin = data.renderPosition;
            class_243 lastPos = data.lastPosition;
            if (origin == null) {
                origin = data.position;
                if (origin == null) {
                    // The owner falls back to the ship origin, others are skipped
                    if (data.isOwner) {
                        origin = shipData.origin;
                    } else {
                        continue;
                    }
                }
            }
            if (lastPos == null) lastPos = origin;

            // The owner's offsets are lowered by one block
            if (data.isOwner) {
                origin = new class_243(origin.field_1352, origin.field_1351 - 1.0, origin.field_1350);
                lastPos = new class_243(lastPos.field_1352, lastPos.field_1351 - 1.0, lastPos.field_1350);
            }

            // Skip offsets more than 50 blocks horizontally from the ship origin
            if (origin.field_1352 * origin.field_1352 + origin.field_1350 * origin.field_1350 > 2500.0) {
                continue;
            }

            {
                class_243 shipRenderPos = shipData.getRenderPosition(tickDelta);
                double shipRenderYaw = shipData.getRenderYaw(tickDelta);

                // Both offsets are placed with this frame's ship pose, so only the rider's own
                // movement between the two offsets is interpolated.
                class_243 rotatedOrigin = ShipUtils.rotateAroundY(origin, shipRenderYaw);
                class_243 rotatedLast = ShipUtils.rotateAroundY(lastPos, shipRenderYaw);
                class_243 placedOrigin = shipRenderPos.method_1019(rotatedOrigin);
                class_243 placedLast = shipRenderPos.method_1019(rotatedLast);

                // Add the deck's bob height at the rider's offset
                float bobXDeg = shipData.getBobX(tickDelta);
                float bobYDeg = shipData.getBobY(tickDelta);
                // The height change comes from the two tilt angles plus a vertical bob. For
                // example, bobY 30° on an offset x of 2 adds 1.0, bobX 30° on an offset z of 2
                // subtracts 1.0, and getBobZ is added to both.
                double bobOriginY = origin.field_1352 * Math.sin(Math.toRadians(bobYDeg))
                                  - origin.field_1350 * Math.sin(Math.toRadians(bobXDeg))
                                  + shipData.getBobZ(tickDelta);
                double bobLastY = lastPos.field_1352 * Math.sin(Math.toRadians(bobYDeg))
                                - lastPos.field_1350 * Math.sin(Math.toRadians(bobXDeg))
                                + shipData.getBobZ(tickDelta);

                class_243 worldOrigin = new class_243(
                        placedOrigin.field_1352,
                        placedOrigin.field_1351 + bobOriginY,
                        placedOrigin.field_1350
                );
                class_243 worldLast = new class_243(
                        placedLast.field_1352,
                        placedLast.field_1351 + bobLastY,
                        placedLast.field_1350
                );

                savedStates.add(new RiderState(player));

                // The current position goes to the bobbed origin and both previous-position sets
                // to the bobbed last offset, so the frame interpolates from last toward origin.
                player.method_5814(worldOrigin.field_1352, worldOrigin.field_1351, worldOrigin.field_1350);
                player.field_6014 = worldLast.field_1352;
                player.field_6036 = worldLast.field_1351;
                player.field_5969 = worldLast.field_1350;
                player.field_6038 = worldLast.field_1352;
                player.field_5971 = worldLast.field_1351;
                player.field_5989 = worldLast.field_1350;

                // Add the ship's yaw so the rider's head and body turn with the ship
                float riderYaw = data.renderYaw + (float) shipRenderYaw;
                float prevRiderYaw = data.prevRenderYaw + (float) shipRenderYaw;

                player.field_6241 = riderYaw;
                player.field_6259 = prevRiderYaw;
                // Pitch and the field set from prevRenderPitch are not in RiderState, so they keep these
                // values after restoreRiders().
                player.method_36457(data.renderPitch);

                player.field_6004 = data.prevRenderPitch;

                player.field_6283 = riderYaw;
                player.field_6220 = prevRiderYaw;

                // Freeze the limb animation for the owner and for riders not moving
                if (data.isOwner || !data.moving) {
                    player.field_6225 = 0.0f;
                    player.field_6211 = 0.0f;
                    player.field_6249 = 0.0f;

                    // These two are zeroed as well, which the other branches don't do.
                    player.field_5973 = 0.0f;
                    player.field_6039 = 0.0f;
                }
            }
        }
    }

    /**
     * Replays the saved states in insertion order and empties the list, so a second call restores
     * nothing.
     */
    public static void restoreRiders() {
        for (RiderState state : savedStates) {
            state.restore();
        }
        savedStates.clear();
    }

    /**
     * A snapshot of the three position sets that apply overwrites; rotation and limb fields are
     * left as they were changed.
     */
    static class RiderState {
        final class_742 player;
        final double originX, originY, originZ;
        final double prevRenderX, prevRenderY, prevRenderZ;
        final double lastX, lastY, lastZ;

        RiderState(class_742 player) {
            this.player = player;
            this.originX = player.method_23317();
            this.originY = player.method_23318();
            this.originZ = player.method_23321();
            this.prevRenderX = player.field_6014;
            this.prevRenderY = player.field_6036;
            this.prevRenderZ = player.field_5969;
            this.lastX = player.field_6038;
            this.lastY = player.field_5971;
            this.lastZ = player.field_5989;
        }

        void restore() {
            player.method_5814(originX, originY, originZ);
            player.field_6014 = prevRenderX;
            player.field_6036 = prevRenderY;
            player.field_5969 = prevRenderZ;
            player.field_6038 = lastX;
            player.field_5971 = lastY;
            player.field_5989 = lastZ;
            // Rotation fields are not restored.
        }
    }
}
