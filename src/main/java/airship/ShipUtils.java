/*
 * Holds helpers shared by the ship code. rotateAroundY turns an offset about the vertical axis,
 * keeping y. parseBlockState turns a block name and an optional state string into a block state.
 * isPlayerOnShip reports whether TrackRegistry has an active track name or a presence for the
 * local player that is bound to a track.
 */
package airship;

import com.mojang.brigadier.StringReader;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

public class ShipUtils {

    /**
     * Yaw 90 maps (1, y, 0) to (0, y, 1) and (0, y, 1) to (-1, y, 0).
     */
    public static class_243 rotateAroundY(class_243 pos, double yawDegrees) {
        double rad = Math.toRadians(yawDegrees);
        double cosA = Math.cos(rad);
        double sinA = Math.sin(rad);
        return new class_243(
                pos.field_1352 * cosA - pos.field_1350 * sinA,
                pos.field_1351,
                pos.field_1352 * sinA + pos.field_1350 * cosA
        );
    }

    /**
     * Never propagates an exception. A failed parse retries with blockName alone, and any failure
     * there returns a fixed default state.
     */
    public static class_2680 parseBlockState(String blockName, String stateStr) {
        try {
            String fullState;

            // Without a state string, blockName is lowercased and gains the minecraft namespace when
            // it has no colon.
            if (stateStr == null || stateStr.isEmpty()) {
                String id = blockName.toLowerCase();
                if (!id.contains(":")) {
                    id = "minecraft:" + id;
                }
                fullState = id;
            } else {
                String trimmed = stateStr.trim();

                // A state string that already carries the minecraft namespace is parsed as given.
                // Anything else that does not start with a bracket gets the prefix added.
                if (trimmed.startsWith("minecraft:")) {
                    fullState = trimmed;

                } else if (trimmed.startsWith("[")) {
                    // Properties only: blockName "oak_planks" with "[axis=y]" gives
                    // "minecraft:oak_planks[axis=y]".
                    String blockId = blockName.toLowerCase();
                    fullState = "minecraft:" + blockId + trimmed;

                } else {
                    fullState = "minecraft:" + trimmed;
                }
            }

            try {

                // Parses fullState against the block registry and returns only the resulting
                // state.
                return class_2259.method_41955(class_7923.field_41175.method_46771(), new StringReader(fullState), false).comp_622();

            } catch (Exception e) {

                // The fallback ignores stateStr and uses the default state of the block named by
                // blockName.
                String idRaw = blockName.toLowerCase();

                class_2960 id = idRaw.contains(":") ? new class_2960(idRaw) : new class_2960("minecraft", idRaw);
                class_2248 block = class_7923.field_41175.method_10223(id);
                return block.method_9564();
            }
        } catch (Exception e) {

            return class_2246.field_10340.method_9564();
        }
    }

    public static boolean isPlayerOnShip() {
        // An active track name is enough, even when no local player exists.
        if (TrackRegistry.getActiveName() != null) return true;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return false;
        TrackRegistry.Presence ps = TrackRegistry.getPresences().get(client.field_1724.method_5667());
        return ps != null && ps.trackName != null;
    }
}
