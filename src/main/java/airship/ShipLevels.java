package airship;

import java.util.HashMap;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;

/**
 * Looks up per-block levels stored on nearby ships.
 */
public class ShipLevels {

    /**
     * Uses the entity's position, with its eye height as the upward reach.
     */
    public static int levelAt(class_1297 entity) {
        return maxLevelNear(entity.method_23317(), entity.method_23318(),
                entity.method_23321(), entity.method_5751());
    }

    /**
     * Raises the low 16 bits of the packed value to at least level << 4;
     * a level of 0 or less leaves the value unchanged.
     */
    public static int packLevel(int packed, int level) {
        // Example: packed 0x00A50030 with level 5 gives 0x00A50050, while level 2 (0x20) leaves it
        // unchanged. Levels above 4095 shift past the low 16 bits.
        if (level <= 0) return packed;
        return (packed & 0xFFFF0000) | Math.max(packed & 0xFFFF, level << 4);
    }

    // Highest stored level in a 3x3 column around the position, in ship-local coordinates,
    // from one block below the feet up to one block above the eyes.
    public static int maxLevelNear(double x, double y, double z, float eyeHeight) {
        int best = 0;
        for (TrackRegistry.TrackState data : ShipRegistry.getShips().values()) {
            HashMap<Long, Integer> levels = data.blockLightLevels;
            if (levels == null || levels.isEmpty()) continue;
            // The render position is preferred, with the anchor as fallback; a ship with neither
            // is skipped.
            class_243 c = data.renderPos != null ? data.renderPos : data.anchor;
            if (c == null) continue;
            double pdx = x - c.field_1352, pdz = z - c.field_1350;
            // Ships more than 50 blocks away horizontally (2500 is 50 squared) are skipped; height
            // is not checked.
            if (pdx * pdx + pdz * pdz > 2500.0) continue;

            double pdy = y - c.field_1351;
            // Rotate the world offset into the ship's local frame
            double rad = Math.toRadians(data.renderYaw);
            double cosY = Math.cos(rad), sinY = Math.sin(rad);
            double rx = pdx * cosY + pdz * sinY;
            double ry = pdy;
            double rz = -pdx * sinY + pdz * cosY;

            // Offsets are rounded to the nearest block. The lookup keys must be packed the same
            // way the blockLightLevels keys are.
            int bx = (int) Math.round(rx);
            int by = (int) Math.round(ry);
            int bz = (int) Math.round(rz);

            // Example: ry 0.4 with eye height 1.62 gives rows -1 to 3, which is 45 lookups per
            // ship.
            int min = by - 1;
            int max = eyeHeight > 0 ? (int) Math.round(ry + eyeHeight) + 1 : by + 1;
            for (int mx = -1; mx <= 1; mx++) {
                for (int my = min; my <= max; my++) {
                    for (int mz = -1; mz <= 1; mz++) {
                        Integer v = levels.get(class_2338.method_10064(bx + mx, my, bz + mz));
                        if (v != null && v > best) best = v;
                    }
                }
            }
        }
        // Returns 0 when no nearby ship has a positive stored level.
        return best;
    }
}
