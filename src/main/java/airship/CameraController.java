/*
 * Keeps the local player pinned to the active track and periodically reports the player's position
 * relative to that track. onTick hands off to update. update stops when there is no player or
 * world, and skips everything while the camera entity's class is named FreeCamera. Otherwise it
 * applies the active track and then calls TrackRegistry.cleanupStale. applyTrack copies a ship
 * pose onto the player, zeroes motion and animation values, then calls syncCamera, which throttles
 * sending through the shared static cooldown counter. The remaining static helpers turn block
 * points and centres into rotated world coordinates for other callers.
 */
package airship;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class CameraController {

    /**
     * Fetched once when the class loads and reused by every call.
     */
    private static final class_310 client = class_310.method_1551();
    /**
     * Last position that syncCamera sent.
     */
    private static class_243 savedPos = null;
    /**
     * Counts syncCamera calls since the last send and is reset to 0 only after a send succeeds.
     */
    private static int cooldown = 0;
    private static final int COOLDOWN_TICKS = 2;

    /**
     * The argument is ignored; update reads the cached client instead.
     */
    public static void onTick(class_310 minecraftClient) {
        update();
    }

    public static void update() {
        var player = client.field_1724;
        if (player == null || client.field_1687 == null) return;

        class_1297 camEntity = client.method_1560();
        // Matched by simple class name only, so while such a camera is in use neither the track
        // nor cleanupStale runs.
        if (camEntity != null && "FreeCamera".equals(camEntity.getClass().getSimpleName())) return;

        String activeKey = TrackRegistry.getActiveName();
        if (activeKey != null) {
            applyTrack(player, activeKey);
        }

        // Runs on every tick that passes the checks above, even when no track is active.
        TrackRegistry.cleanupStale();
    }

    private static void applyTrack(class_746 player, String key) {
        var state = TrackRegistry.getTracks().get(key);
        if (state == null) return;

        // Pose is looked up by the player's UUID. When it is null the player's coordinates are
        // left alone, but the motion reset below still happens.
        var dualPose = ShipPoses.getShipRenderData(player.method_5667());
        if (dualPose != null) {
            // The start position goes through method_5814 and into field_6038/5971/5989, while the
            // end position goes into field_6014/6036/5969.
            player.method_5814(dualPose.startPosition.field_1352, dualPose.startPosition.field_1351, dualPose.startPosition.field_1350);
            player.field_6014 = dualPose.endPosition.field_1352;
            player.field_6036 = dualPose.endPosition.field_1351;
            player.field_5969 = dualPose.endPosition.field_1350;

            player.field_6038 = dualPose.startPosition.field_1352;
            player.field_5971 = dualPose.startPosition.field_1351;
            player.field_5989 = dualPose.startPosition.field_1350;
        }

        // Runs whether or not a pose was found, so velocity and field_6017 are zero after every
        // applied tick.
        player.method_18800(0, 0, 0);
        player.field_6017 = 0;
        player.method_24830(true);

        resetAnimation(player);
        syncCamera(player, key);
    }

    private static void resetAnimation(class_746 player) {
        player.field_5973 = 0;
        player.field_6039 = 0;
        player.field_6225 = 0;
        player.field_6211 = 0;
        player.field_6249 = 0;
        player.field_7483 = 0;
        player.field_7505 = 0;

        // Each call saves the old value and moves field_3916 halfway toward method_36455, and does
        // the same for the 3931/3932 pair. For example, 0 toward 40 gives 20, then 30, then 35.
        player.field_3914 = player.field_3916;
        player.field_3916 += (player.method_36455() - player.field_3916) * 0.5f;
        player.field_3931 = player.field_3932;
        player.field_3932 += (player.method_36454() - player.field_3932) * 0.5f;
    }

    /**
     * JOML post-multiplies, so the point is shifted by its block offset from origin and by (-0.5,
     * 0, -0.5) first, then rotated by -angle around Y, then added to base. Example: a block 1 east
     * of origin at angle 0 gives base+(0.5, 0, -0.5); at angle 90 it gives base+(0.5, 0, 0.5).
     */
    public static class_243 toWorldPoint(TrackRegistry.BlockPoint p, TrackRegistry.TrackState t, class_243 base, double angle) {
        Matrix4f mat = new Matrix4f();
        mat.identity();
        mat.rotateY((float)Math.toRadians(-angle));
        mat.translate(-0.5f, 0, -0.5f);
        mat.translate(
                (float)(p.blockX - t.origin.field_1352),
                (float)(p.blockY - t.origin.field_1351),
                (float)(p.blockZ - t.origin.field_1350)
        );
        Vector4f v = new Vector4f(0, 0, 0, 1.0f);
        mat.transform(v);
        return new class_243(
                base.field_1352 + v.x,
                base.field_1351 + v.y,
                base.field_1350 + v.z
        );
    }

    public static class_2680 getBlockState(String blockId, String props) {
        return ShipUtils.parseBlockState(blockId, props);
    }

    /**
     * Rotates the (0.5, 0.5) x/z half-block offset by -angle and lifts it by 0.5. Angle 0 gives
     * pos+(0.5, 0.5, 0.5); angle 90 gives pos+(0.5, 0.5, -0.5).
     */
    public static class_243 rotatedCenter(class_243 pos, double angle) {
        double rad = Math.toRadians(-angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        return new class_243(
            pos.field_1352 + (0.5 * cos - 0.5 * sin),
            pos.field_1351 + 0.5,
            pos.field_1350 + (0.5 * sin + 0.5 * cos)
        );
    }

    /**
     * Prefers the renderPos cached by getRenderPosition and falls back to the raw anchor before
     * any blend.
     */
    public static class_243 getAnchor(TrackRegistry.TrackState state) {
        return state.renderPos != null ? state.renderPos : state.anchor;
    }

    /**
     * Only current after getRenderYaw has run; until then it holds 0.
     */
    public static double getRenderedYaw(TrackRegistry.TrackState state) {
        return state.renderYaw;
    }

    public static class_243 rotatePoint(class_243 p, double deg) {
        return ShipUtils.rotateAroundY(p, deg);
    }

    // Every COOLDOWN_TICKS calls, report the player's position in ship-local coordinates
    private static void syncCamera(class_746 player, String key) {
        cooldown++;
        // With COOLDOWN_TICKS at 2, a report goes out on every second call.
        if (cooldown < COOLDOWN_TICKS) return;

        class_243 pos = player.method_19538();
        var state = TrackRegistry.getTracks().get(key);
        // Returning here skips the reset, so the counter stays at or above the threshold and the
        // next call that finds an anchor sends at once.
        if (state == null || state.anchor == null) return;

        class_243 anchor = state.anchor;
        double angle = state.yaw;
        // The offset from the anchor is rotated by -yaw into ship-local axes. Example: yaw 90 with
        // the player 1 east of the anchor gives ox 0, oz -1.
        class_243 offset = pos.method_1020(anchor);
        double rad = Math.toRadians(-angle);
        double cos = Math.cos(rad), sin = Math.sin(rad);
        double ox = offset.field_1352 * cos - offset.field_1350 * sin;
        double oz = offset.field_1352 * sin + offset.field_1350 * cos;
        // The camera yaw is sent relative to the ship's yaw, and 1.0 is added to the local height.
        float camYaw = player.method_36454() - (float)angle;
        ShipControl.sendPlayerPosition(key, ox, offset.field_1351 + 1.0, oz, camYaw, player.method_36455(), false);

        savedPos = pos;
        cooldown = 0;
    }
}
