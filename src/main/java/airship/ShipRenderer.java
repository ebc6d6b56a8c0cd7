/*
 * Draws every track in TrackRegistry each frame. It skips tracks with no points, tracks farther
 * from the camera than the view distance, and tracks whose chunk coordinates fail the world's
 * chunk check. For each remaining track, renderShip builds a camera-relative transform (translate
 * plus bob height, yaw, two bob tilts, then a half-block shift). AirshipChunkRenderer then updates
 * and draws the block batch, and ShipModelRenderer draws the helm model. spawnWakeParticles then
 * scatters particles sized from the track's block points. The buffered consumers are flushed once
 * after the loop, and OutlineRenderer runs last.
 */
package airship;

import com.daldelin.airships.client.DaldelinAirshipsClient;

import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_761;
import net.minecraft.class_7833;

public class ShipRenderer {
    private static final class_310 client = class_310.method_1551();

    public static void renderShips(class_4587 matrices, float tickDelta) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        OceanPhysics.refreshOceanWorld();
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_243 cameraPos = client.field_1773.method_19418().method_19326();

        for (TrackRegistry.TrackState ship : TrackRegistry.getTracks().values()) {
            if (ship.points == null || ship.points.isEmpty()) continue;

            class_243 renderPos = ship.getRenderPosition(tickDelta);
            float renderYaw = (float) ship.getRenderYaw(tickDelta);

            // The view distance is re-read for each ship. With 10 chunks, maxDisSq = 160² = 25600.
            int vd = client.field_1690.method_42503().method_41753();
            double maxDisSq = vd * 16.0 * vd * 16.0;
            if (renderPos.method_1025(cameraPos) > maxDisSq) continue;
            // Flooring before the shift keeps negative coordinates right: x = -0.5 floors to -1,
            // and -1 >> 4 gives chunk -1, not 0.
            if (!client.field_1687.method_2935().method_12123(class_3532.method_15357(renderPos.field_1352) >> 4, class_3532.method_15357(renderPos.field_1350) >> 4)) continue;

            renderShip(matrices, consumers, ship, cameraPos, renderPos, renderYaw, tickDelta);
            spawnWakeParticles(ship, renderPos, renderYaw);
        }

        // The flush runs whenever any track exists, even if every track was skipped above.
        if (!TrackRegistry.getTracks().isEmpty()) {
            consumers.method_22993();
        }

        OutlineRenderer.render(matrices, tickDelta);
    }

    private static void renderShip(class_4587 matrices, class_4597 consumers, TrackRegistry.TrackState ship, class_243 cameraPos, class_243 renderPos, float renderYaw, float tickDelta) {
        matrices.method_22903();

        double bobHeight = ship.getBobZ(tickDelta);
        matrices.method_22904(
                renderPos.field_1352 - cameraPos.field_1352,
                renderPos.field_1351 - cameraPos.field_1351 + bobHeight,
                renderPos.field_1350 - cameraPos.field_1350
        );

        matrices.method_22907(class_7833.field_40716.rotationDegrees(-renderYaw));

        float bobX = ship.getBobX(tickDelta);
        float bobY = ship.getBobY(tickDelta);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(bobX));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(bobY));

        // This shift comes after the rotations, so it moves the batch by half a block along the
        // ship's own rotated x and z.
        matrices.method_22904(-0.5, 0.0, -0.5);

        // A failing batch update or draw is logged and skipped for that ship. The helm model below
        // is still drawn.
        try {
            AirshipChunkRenderer.updateBatch(ship, renderPos, renderYaw);
            AirshipChunkRenderer.renderBatch(ship, matrices);
        } catch (Exception e) {
            DaldelinAirshipsClient.LOGGER.error("Ship VBO render failed for ship, skipping frame", e);
        }

        if (ship.origin != null) {
            matrices.method_22903();
            matrices.method_22904(0.0, 0.75, 0.0);
            matrices.method_22905(0.8f, 0.8f, 0.8f);

            // Head yaw is interpolated per frame. With prev 10, current 20 and tickDelta 0.5, the
            // yaw is 15.
            float yaw = ship.prevHeadYaw + (ship.headYaw - ship.prevHeadYaw) * tickDelta;
            // The matrices are already at the ship, so the model gets a zero position and zero
            // yaw. Light is packed from the world light level at the block one above renderPos and
            // from ShipLevels.maxLevelNear at that height.
            ShipModelRenderer.renderModel(matrices, consumers, ShipLevels.packLevel(class_761.method_23794(client.field_1687, new class_2338(class_3532.method_15357(renderPos.field_1352), class_3532.method_15357(renderPos.field_1351 + 1.0), class_3532.method_15357(renderPos.field_1350))), ShipLevels.maxLevelNear(renderPos.field_1352, renderPos.field_1351 + 1.0, renderPos.field_1350, 0.0f)), class_243.field_1353, 0.0f, yaw);
            matrices.method_22909();
        }

        matrices.method_22909();
    }

    /**
     * Runs only for unpaused tracks with a horizontal speed of at least 0.015. The chance per call
     * is speed * 5, capped at 0.3, which is reached from speed 0.06.
     */
    private static void spawnWakeParticles(TrackRegistry.TrackState ship, class_243 renderPos, float renderYaw) {
        if (ship.paused || client.field_1687 == null) return;

        double speed = Math.hypot(ship.velocityX, ship.velocityZ);
        if (speed < 0.015) return;

        class_5819 rand = client.field_1687.field_9229;

        // Speed 0.04 gives a chance of 0.2, and a random float above the chance skips the call.
        float chance = Math.min((float) (speed * 5.0), 0.3f);
        if (rand.method_43057() > chance) return;

        // The fwd and right vectors are perpendicular in the horizontal plane. Yaw 0 gives fwd (0,
        // 1) and right (1, 0) in x, z.
        double rad = Math.toRadians(renderYaw);
        double fwdX = -Math.sin(rad);
        double fwdZ = Math.cos(rad);
        double rightX = Math.cos(rad);
        double rightZ = Math.sin(rad);

        double halfLen = 3.0;
        double halfWid = 2.0;

        if (ship.points != null && !ship.points.isEmpty()) {
            double ox = (ship.origin != null) ? ship.origin.field_1352 : 0.0;
            double oz = (ship.origin != null) ? ship.origin.field_1350 : 0.0;

            // halfLen and halfWid become the largest fwd projection and absolute right projection
            // of the blocks relative to origin. The defaults 3 and 2 remain when no block lies
            // beyond 0.
            double maxFwd = 0.0, maxRight = 0.0;
            for (TrackRegistry.BlockPoint p : ship.points) {
                double dx = p.blockX - ox;
                double dz = p.blockZ - oz;
                double fwd = dx * fwdX + dz * fwdZ;
                double right = Math.abs(dx * rightX + dz * rightZ);
                if (fwd > maxFwd) maxFwd = fwd;
                if (right > maxRight) maxRight = right;
            }
            if (maxFwd > 0) halfLen = maxFwd;
            if (maxRight > 0) halfWid = maxRight;
        }

        // Speed 0.1 gives (int) 2.5 + 1 = 3 particles, and the cap of 4 is reached from speed
        // 0.12.
        int count = Math.min((int) (speed * 25) + 1, 4);

        for (int i = 0; i < count; i++) {
            // Particles land 0.3 to 0.8 past halfLen along fwd, spread across up to 1.2 × halfWid
            // of lateral width.
            double sternDist = halfLen + 0.3 + rand.method_43058() * 0.5;
            double lateral = (rand.method_43058() - 0.5) * halfWid * 1.2;

            double px = renderPos.field_1352 + fwdX * sternDist + rightX * lateral;
            double pz = renderPos.field_1350 + fwdZ * sternDist + rightZ * lateral;
            double py = renderPos.field_1351 + rand.method_43058() * 0.15;

            client.field_1687.method_8406(class_2398.field_11202, px, py, pz, 0.0, 0.02, 0.0);
        }

        if (speed > 0.04) {
            // side takes the values -1 and 1. Each side gets one particle just beyond halfWid,
            // drifting outward along right at 0.015.
            for (int side = -1; side <= 1; side += 2) {
                double lat = halfWid + 0.3;
                double along = rand.method_43058() * halfLen * 0.6;
                double px = renderPos.field_1352 + fwdX * along + rightX * lat * side;
                double pz = renderPos.field_1350 + fwdZ * along + rightZ * lat * side;
                client.field_1687.method_8406(class_2398.field_11202, px, renderPos.field_1351 + 0.05, pz,
                        rightX * side * 0.015, 0.01, rightZ * side * 0.015);
            }
        }
    }
}
