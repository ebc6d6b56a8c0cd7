/*
 * Finds the part of an airship the local player is aiming at and turns a key press into starting
 * control or requesting the ship's menu. tryInteract gets a Candidate from findNearestShip, which,
 * for each registered ship whose anchor is within 15 blocks of the eye, calls findApproach.
 * findApproach checks the wheel point, then the seat point, then every second track point, using
 * raycastTo to sample along the 5-block look ray. The hit closest to the eye wins, and init must
 * run before getInstance returns anything but null.
 */
package airship;

import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class ShipInteraction {

    /**
     * A single instance, created once by init.
     */
    private static ShipInteraction instance;
    private final class_310 client = class_310.method_1551();
    private static final double INTERACT_RANGE = 5.0;

    public static void init() {
        if (instance == null) instance = new ShipInteraction();
    }

    public static ShipInteraction getInstance() { return instance; }

    private ShipInteraction() {}

    /**
     * Returns false with no player, no candidate, or while sneaking. A plain press starts control
     * only when the hit is within 2.5 blocks of the anchor. A menu press opens the menu only for
     * wheel or seat hits. A true result means the press was handled.
     */
    public boolean tryInteract(boolean pressedMenu) {
        class_746 player = client.field_1724;
        if (player == null) return false;

        Candidate candidate = findNearestShip(player);
        if (candidate == null) return false;

        boolean sneaking = player.method_5715();

        if (!pressedMenu && !sneaking) {
            // Measures from the hit point to the anchor, so a hit on a distant track point does
            // not start control.
            if (candidate.target.method_1022(candidate.entry.anchor) <= 2.5) {
                startControl(candidate);
                return true;
            }
            return false;
        }

        if (pressedMenu && !sneaking && candidate.onDeck) {
            openMenu(candidate);
            return true;
        }

        return false;
    }

    private Candidate findNearestShip(class_746 player) {
        // reachEnd is the end point of a 5-block ray from the eye, not a direction.
        class_243 eye = player.method_5836(1.0f);
        class_243 reachEnd = eye.method_1019(player.method_5828(1.0f).method_1021(INTERACT_RANGE));
        Candidate best = null;
        double bestDist = Double.MAX_VALUE;
        for (Map.Entry<String, TrackRegistry.TrackState> ent : ShipRegistry.getShips().entrySet()) {
            String id = ent.getKey();
            TrackRegistry.TrackState data = ent.getValue();
            // Ships without an anchor or points are skipped, and anchors farther than 15 blocks
            // away are culled before any ray sampling.
            if (data.anchor == null || data.points == null) continue;
            if (eye.method_1022(data.anchor) > 15) continue;
            Candidate cand = findApproach(data, id, eye, reachEnd);
            if (cand != null) {
                double dist = eye.method_1022(cand.target);
                // Keeps the candidate whose hit is closest to the eye; on a tie, the earlier one
                // in map iteration stays.
                if (dist < bestDist) {
                    bestDist = dist;
                    best = cand;
                }
            }
        }
        return best;
    }

    private Candidate findApproach(TrackRegistry.TrackState data, String id, class_243 eye, class_243 reachEnd) {
        class_243 anchor = data.anchor;
        double yaw = data.yaw;

        // The wheel point is 0.5 above the anchor and the seat point 1.15 above, each rotated by
        // the ship's yaw. The seat is tested only when the wheel misses, and either hit is marked
        // as on deck.
        if (data.origin != null) {
            class_243 wheelBlock = anchor.method_1019(ShipUtils.rotateAroundY(new class_243(0, 0.5, 0), yaw));
            class_243 hit = raycastTo(eye, reachEnd, wheelBlock, 0.5);
            if (hit == null) {
                class_243 mountSeat = anchor.method_1019(ShipUtils.rotateAroundY(new class_243(0, 1.15, 0), yaw));
                hit = raycastTo(eye, reachEnd, mountSeat, 0.5);
            }
            if (hit != null) return new Candidate(id, data, hit, true);
        }

        // The (int) casts truncate toward zero; they are used only to skip the track point at the
        // origin block.
        int originX = (int) data.origin.field_1352;
        int originY = (int) data.origin.field_1351;
        int originZ = (int) data.origin.field_1350;

        // Only even indices are tested. Each point's offset from the origin, raised 0.5, is
        // rotated by yaw and placed at the anchor, and the first hit in list order is returned,
        // not the nearest.
        for (int i = 0; i < data.points.size(); i += 2) {
            TrackRegistry.BlockPoint p = data.points.get(i);
            if (p.blockX == originX && p.blockY == originY && p.blockZ == originZ) continue;
            class_243 restSpot = anchor.method_1019(ShipUtils.rotateAroundY(
                    new class_243(p.blockX - data.origin.field_1352, p.blockY - data.origin.field_1351 + 0.5,
                              p.blockZ - data.origin.field_1350), yaw));
            class_243 hit = raycastTo(eye, reachEnd, restSpot, 0.5);
            if (hit != null) return new Candidate(id, data, hit, false);
        }

        return null;
    }

    /**
     * Steps from the eye toward reachEnd in 0.1-block increments, about 50 samples over 5 blocks.
     * Returns the first sample inside the axis-aligned cube of half-size grabRadius around the
     * target, or null.
     */
    private class_243 raycastTo(class_243 eye, class_243 reachEnd, class_243 target, double grabRadius) {
        class_243 min = target.method_1023(grabRadius, grabRadius, grabRadius);
        class_243 max = target.method_1031(grabRadius, grabRadius, grabRadius);
        class_243 dir = reachEnd.method_1020(eye).method_1029();
        double maxDist = eye.method_1022(reachEnd);
        for (double d = 0; d < maxDist; d += 0.1) {
            class_243 test = eye.method_1019(dir.method_1021(d));
            if (test.field_1352 >= min.field_1352 && test.field_1352 <= max.field_1352 &&
                test.field_1351 >= min.field_1351 && test.field_1351 <= max.field_1351 &&
                test.field_1350 >= min.field_1350 && test.field_1350 <= max.field_1350) {
                return test;
            }
        }
        return null;
    }

    private void startControl(Candidate candidate) {
        // Does nothing when the navigator reports the local player as owner.
        if (ShipNavigator.getInstance().isLocalPlayerOwner()) return;
        // Sends START_CONTROL with the hit point, marks this ship as current (which the compass
        // HUD then reads), and places the player on the ship with the constant
        // class_243.field_1353.
        ShipControl.sendAction(candidate.shipId, ShipControl.ControlAction.START_CONTROL, candidate.target);
        ShipRegistry.setCurrentShipKey(candidate.shipId);
        ShipPacketHandler.placePlayerOnShip(client, candidate.shipId, class_243.field_1353);
    }

    private void openMenu(Candidate candidate) {
        ShipControl.sendAction(candidate.shipId, ShipControl.ControlAction.OPEN_MENU, candidate.target);
    }

    /**
     * Immutable result of a hit: ship id, ship state, hit point, and whether the hit was on the
     * wheel or seat.
     */
    static class Candidate {
        final String shipId;
        final TrackRegistry.TrackState entry;
        final class_243 target;
        final boolean onDeck;

        Candidate(String shipId, TrackRegistry.TrackState entry, class_243 target, boolean onDeck) {
            this.shipId = shipId;
            this.entry = entry;
            this.target = target;
            this.onDeck = onDeck;
        }
    }
}
