/*
 * Finds the marker frame the player is looking at and sends an interaction for it.
 * findTargetMarker takes class_1533 entities within 5 units of the eye and keeps those whose item
 * passes isShipMarker. It then tests points up each frame's height against the look ray and
 * returns the nearest point within 0.5 of the ray as a class_3966. handleInteract sends a
 * class_2824 packet for a given frame and hand, and raises a flag that isInteracting exposes while
 * the send runs.
 */
package airship;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2824;
import net.minecraft.class_310;
import net.minecraft.class_3966;

public class ShipMarkers {

    private static final class_310 client = class_310.method_1551();
    /**
     * The same value HelmRenderer draws at, so drawn helms and targetable markers share one marker
     * value.
     */
    private static final int MARKER_MODEL_DATA = 564342;
    private static final double RANGE = 5.0;
    private static final double CLEARANCE = 0.50;
    /**
     * True only while handleInteract runs. A nested call during that time returns field_5811
     * without sending.
     */
    private static boolean interacting = false;

    public static void init() {
    }

    public static boolean isInteracting() {
        return interacting;
    }

    public static class_3966 findTargetMarker() {
        if (client.field_1724 == null || client.field_1687 == null) return null;

        class_243 eye = client.field_1724.method_5836(1.0f);
        class_243 look = client.field_1724.method_5828(1.0f);
        // A cube of half-size RANGE around the eye. Its corners lie farther than RANGE, so the
        // spherical check below trims them.
        class_238 searchBox = new class_238(eye.method_1023(RANGE, RANGE, RANGE), eye.method_1031(RANGE, RANGE, RANGE));

        class_3966 bestHit = null;
        // Starting at RANGE means only points strictly closer than 5 can become the best hit.
        double bestDist = RANGE;

        for (class_1297 entity : client.field_1687.method_8335(null, searchBox)) {
            if (!(entity instanceof class_1533 frame)) continue;

            class_243 framePos = frame.method_19538();
            // Compares against RANGE squared, which is 25.
            if (eye.method_1025(framePos) > RANGE * RANGE) continue;
            if (!isShipMarker(frame)) continue;

            // sample points up the frame's height, since the marker stands for a taller object
            for (double dy = 0.0; dy <= 1.5; dy += 0.25) {
                // Steps of 0.25 are exact in binary, so dy reaches exactly 1.5 and seven points
                // are tested per frame.
                class_243 point = framePos.method_1031(0.0, dy, 0.0);
                if (distanceToLine(point, eye, look) >= CLEARANCE) continue;

                double dist = eye.method_1022(point);
                // The comparison is strict, so on equal distances the earlier hit is kept.
                if (dist <= RANGE && dist < bestDist) {
                    bestDist = dist;
                    bestHit = new class_3966(frame, point);
                }
            }
        }

        return bestHit;
    }

    // Distance from a point to the look ray; points behind the origin count as infinitely far.
    private static double distanceToLine(class_243 point, class_243 origin, class_243 dir) {
        // t is the projection of the offset onto dir, and the distance is measured to origin + dir
        // * t. This is the perpendicular distance when dir has unit length.
        double t = point.method_1020(origin).method_1026(dir);
        if (t < 0.0) return Double.MAX_VALUE;
        return point.method_1022(origin.method_1019(dir.method_1021(t)));
    }

    private static boolean isShipMarker(class_1533 frame) {
        class_1799 stack = frame.method_6940();
        if (stack.method_7960() || !stack.method_31574(class_1802.field_8145)) return false;
        class_2487 nbt = stack.method_7969();
        if (nbt == null || !nbt.method_10545("CustomModelData")) return false;
        if (nbt.method_10550("CustomModelData") != MARKER_MODEL_DATA) return false;
        // Besides the model data, the NBT must name one of two ids, compared without regard to
        // case, so "ship_marker" also passes.
        if (!nbt.method_10545("MMOITEMS_ITEM_ID")) return false;
        String id = nbt.method_10558("MMOITEMS_ITEM_ID");
        return "SHIP_MARKER".equalsIgnoreCase(id) || "AIRSHIP_MARKER".equalsIgnoreCase(id);
    }

    public static class_1269 handleInteract(class_1533 frame, class_1268 hand) {
        if (client.field_1761 == null || client.field_1724 == null) return class_1269.field_5811;
        if (interacting) return class_1269.field_5811;
        try {
            // The finally block clears the flag even if sending throws, so later interactions are
            // not blocked.
            interacting = true;
            frame.method_19538();
            class_2824 packet = class_2824.method_34207(frame, client.field_1724.method_5715(), hand);
            client.method_1562().method_2883(packet);
            client.field_1724.method_6104(hand);
            return class_1269.field_5812;
        } finally {
            interacting = false;
        }
    }
}
