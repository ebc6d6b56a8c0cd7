/*
 * Draws line outlines for the ship part or ship body that the player's view ray hits, and a timed
 * pulsing highlight of one named track. render() stops early when the client has no player or
 * world, or while TrackRegistry reports an active name. Otherwise it asks TargetFinder for the
 * hit, stores it for getLastTarget(), and passes it to renderTarget and renderHighlight. Both
 * paths place the ship with applyEntityTransform. They then draw either a voxel shape's edges or
 * the silhouette edges of baked model quads into one line buffer, which is flushed straight away.
 * flashHighlight() sets the shared highlightKey and a one-second expiry, and both drawing paths
 * read these.
 */
package airship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_3726;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_5819;
import net.minecraft.class_777;
import net.minecraft.class_7833;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Renders coloured outlines around whatever block the player is looking at.
 *
 * Per frame:
 * render() -> TargetFinder.findTarget() -> result cached per tick
 * -> renderTarget() -> VertexConsumer draw
 */
public class OutlineRenderer {

    /**
     * Captured once when the class loads, so every static method works against the same client
     * instance.
     */
    private static final class_310 client = class_310.method_1551();
    private static final int maxReach = 8;

    /** Time at which the highlight colour expires. */
    private static long expireTime = 0;
    /** The one track currently being highlighted. */
    private static String highlightKey = null;

    /** The result of the most recent scan. */
    private static TargetFinder.Target lastTarget = null;

    /**
     * Example: a call at 5000 ms sets expireTime to 6000, so isHighlighting() stays true until
     * then. A second call restarts the full second and replaces the key, because only one track is
     * held at a time.
     */
    public static void flashHighlight(String trackName) {
        expireTime = System.currentTimeMillis() + 1000;
        highlightKey = trackName;
    }

    public static boolean isHighlighting() {
        return System.currentTimeMillis() < expireTime;
    }

    /**
     * Returns whatever the latest render() stored, including null when nothing was hit. On frames
     * where render() returns before the scan, this keeps its older value.
     */
    public static TargetFinder.Target getLastTarget() {
        return lastTarget;
    }

    // ================================================================
    // Entry point
    // ================================================================

    public static void render(class_4587 matrices, float tickDelta) {
        // Without a player or world there is nothing to aim from or draw into. lastTarget is left
        // untouched here.
        if (client.field_1724 == null || client.field_1687 == null) {
            return;
        }
        // While TrackRegistry reports an active name, neither scanning nor drawing happens.
        if (TrackRegistry.getActiveName() != null) {
            return;
        }

        // TargetFinder caches a non-null hit per world tick, so frames within one tick reuse the
        // same hit positions.
        TargetFinder.Target target = TargetFinder.findTarget(client, tickDelta);
        lastTarget = target;
        // Avoids the camera lookup when there is neither a hit nor a live highlight to draw.
        if (target == null && !isHighlighting()) {
            return;
        }

        // Every draw translates by the entity position minus this camera position, so vertices end
        // up camera-relative.
        class_243 cameraPos = client.field_1773.method_19418().method_19326();

        // Render look-at target
        if (target != null) {
            renderTarget(matrices, target, cameraPos, tickDelta);
        }

        // Render column highlight
        if (isHighlighting() && highlightKey != null) {
            // Drawn independently of the target, so a highlighted ship that is also being looked
            // at is outlined twice.
            renderHighlight(matrices, cameraPos, tickDelta);
        }
    }

    // ================================================================
    // Target rendering -- uses the cached TargetFinder.Target result
    // ================================================================

    private static void renderTarget(class_4587 matrices, TargetFinder.Target target,
                                      class_243 cameraPos, float tickDelta) {
        // Colour based on block type
        float r, g, b, alpha;
        // The checks run in priority order: a body hit is yellow, a container is green or red
        // depending on isVisible, a door is green, and any other block is red.
        if (target.entityHit) {
            r = 0.9f; g = 0.8f; b = 0.2f; alpha = 0.8f;
        } else if (target.isContainer()) {
            if (isVisible(target.source)) { r = 0.15f; g = 0.55f; b = 0.15f; alpha = 0.7f; }
            else                        { r = 0.8f; g = 0.2f; b = 0.2f; alpha = 0.7f; }
        } else if (target.isDoor()) {
            r = 0.15f; g = 0.55f; b = 0.15f; alpha = 0.7f;
        } else {
            r = 0.7f; g = 0.15f; b = 0.15f; alpha = 0.6f;
        }
        // Pulse bright red when recently clicked
        if (isHighlighting() && highlightKey != null
                && highlightKey.equals(target.key)) {
            // The red channel swings between 0.4 and 1.0. A factor of 0.01 per millisecond gives a
            // period of 2π/0.01, about 628 ms.
            r = (float) (0.7 + 0.3 * Math.sin(System.currentTimeMillis() * 0.01));
            g = 0.05f; b = 0.05f; alpha = 0.9f;
        }

        // ---- Entity component: hitbox + real model ----
        if (target.entityHit) {
            // A body hit has a null part, so the block path below, which reads target.part, must
            // not run for it.
            renderModel(matrices, cameraPos, target.source, tickDelta, r, g, b, alpha);
            return;
        }

        // ---- Block component: entity-relative geometry ----
        class_265 voxelShape;
        // The shape is queried at the fixed block position, so its coordinates stay block-local.
        // An empty shape, or a state that failed to parse to non-null, falls back to the default
        // state's shape of class_2246.field_10340.
        if (target.state != null) {
            voxelShape = target.state.method_26172(client.field_1687, class_2338.field_10980,
                    class_3726.method_16194());
            if (voxelShape.method_1110()) {
                voxelShape = class_2246.field_10340.method_9564().method_26172(client.field_1687,
                        class_2338.field_10980, class_3726.method_16194());
            }
        } else {
            voxelShape = class_2246.field_10340.method_9564().method_26172(client.field_1687,
                    class_2338.field_10980, class_3726.method_16194());
        }

        // Entity render position and yaw
        class_243 ent = target.source.getRenderPosition(tickDelta);
        double eYaw = target.source.getRenderYaw(tickDelta);

        // Offset of this point's block from the entity origin
        double dx = target.part.blockX - target.source.origin.field_1352;
        double dy = target.part.blockY - target.source.origin.field_1351;
        double dz = target.part.blockZ - target.source.origin.field_1350;

        // Opens a matrix entry that the last line closes, so these translations and rotations
        // don't leak into later rendering.
        matrices.method_22903();

        applyEntityTransform(matrices, target.source, ent, eYaw, cameraPos, tickDelta);
        // The -0.5 shift on X and Z comes after the yaw, so it moves along the ship's own axes.
        // renderModel applies the same shift, which keeps block outlines and model outlines
        // aligned.
        matrices.method_22904(-0.5, 0.0, -0.5);
        matrices.method_22904(dx, dy, dz);

        // Uses the shared immediate buffer and flushes that line layer right after drawing, so the
        // outline is submitted within this method.
        class_4597.class_4598 consumerProvider = client.method_22940().method_23000();
        class_4588 vc = consumerProvider.getBuffer(class_1921.method_23594());

        renderShapeOutline(matrices, vc, voxelShape,
            r, g, b, alpha
        );
        consumerProvider.method_22994(class_1921.method_23594());
        matrices.method_22909();
    }

    // ================================================================
    // Model wireframe -- silhouette-only outline of real ship model
    // ================================================================

    private static void renderModel(class_4587 matrices, class_243 cameraPos,
                                     TrackRegistry.TrackState source, float tickDelta,
                                     float r, float g, float b, float alpha) {
        // Same interpolated position and yaw as renderTarget, so the model and block outlines move
        // together between ticks.
        class_243 ent = source.getRenderPosition(tickDelta);
        double eYaw = source.getRenderYaw(tickDelta);

        matrices.method_22903();

        // ---- Apply the entity transform ----
        applyEntityTransform(matrices, source, ent, eYaw, cameraPos, tickDelta);

        // Centering, Y offset, scale
        matrices.method_22904(-0.5, 0.0, -0.5);
        // The model is lifted by 0.75 and then scaled by 0.8. Because the scale comes after the
        // translations, those offsets are not scaled.
        matrices.method_22904(0, 0.75f, 0);
        matrices.method_22905(0.8f, 0.8f, 0.8f);

        // ---- Render silhouette wireframe through baked quads ----
        class_1087 main = ShipModelRenderer.getMainModel();
        class_1087 cannon = ShipModelRenderer.getSecondaryModel();

        class_4597.class_4598 consumerProvider = client.method_22940().method_23000();
        class_4588 vc = consumerProvider.getBuffer(class_1921.method_23594());

        // With neither model available, the default state's shape of class_2246.field_10340 stands
        // in for the ship body.
        if (main == null && cannon == null) {
            // Fallback: nothing loaded -> render a simple 1×1×1 unit cube
            renderShapeOutline(matrices, vc,
                    class_2246.field_10340.method_9564().method_26172(client.field_1687, class_2338.field_10980,
                            class_3726.method_16194()),
                r, g, b, alpha
            );
        } else {
            Matrix4f cannonTransform = null;
            if (cannon != null) {
                // Rotates the secondary model about Z around the pivot (0.575, 0.5397, 0.4375) by
                // the interpolated head yaw. Example: prevHeadYaw 10, headYaw 20 and tickDelta 0.5
                // give 15 degrees. Translating, rotating and translating back keeps the pivot
                // point fixed.
                float pivotY = 0.5397f;
                float rot = (float) Math.toRadians(
                    source.prevHeadYaw + (source.headYaw - source.prevHeadYaw) * tickDelta);
                cannonTransform = new Matrix4f()
                    .translate(0.575f, pivotY, 0.4375f)
                    .rotateZ(rot)
                    .translate(-0.575f, -pivotY, -0.4375f);
            }
            renderModelQuads(matrices, vc, main, cannon, cannonTransform, r, g, b, alpha);
        }
        consumerProvider.method_22994(class_1921.method_23594());
        matrices.method_22909();
    }

    // ================================================================
    // Column highlight -- flashes the source model
    // ================================================================

    private static void renderHighlight(class_4587 matrices, class_243 cameraPos,
                                         float tickDelta) {
        // The highlight is looked up by key each frame. A track that is missing or has no anchor
        // draws nothing, even while the timer is live.
        TrackRegistry.TrackState source = TrackRegistry.getTracks().get(highlightKey);
        if (source == null || source.anchor == null) {
            return;
        }
        // The red channel swings between 0.2 and 1.0 with a period of 2π/0.015, about 419 ms,
        // which is faster than the target pulse.
        float r = (float) (0.6 + 0.4 * Math.sin(System.currentTimeMillis() * 0.015));
        renderModel(matrices, cameraPos, source, tickDelta,
                r, 0.1f, 0.1f, 0.9f);
    }

    // ================================================================
    // Model quad outline -- silhouette-only, per-face culled
    // ================================================================

    /** Render coloured lines at silhouette edges of all model quads. */
    private static void renderModelQuads(class_4587 matrices,
                                          class_4588 vc,
                                          class_1087 main, class_1087 cannon,
                                          Matrix4f cannonTransform,
                                          float r, float g, float b, float alpha) {
        // Camera position in model space
        Matrix4f inv = new Matrix4f(matrices.method_23760().method_23761()).invert();
        // Inverting the full pose maps the view origin back into model space. This works because
        // the pose already includes the camera-relative translation, so facing can be tested in
        // model coordinates.
        Vector4f cam = inv.transform(new Vector4f(0, 0, 0, 1));
        float camX = cam.x, camY = cam.y, camZ = cam.z;

        // A fresh random source is passed to each quad lookup on every frame.
        class_5819 rand = class_5819.method_43047();

        // Collect quad outline data into shared edge map
        Map<String, Edge> edges =
            new HashMap<>();

        // Both models feed one map, so an edge shared between the main and secondary model is
        // counted once, with faces from both.
        if (main != null) {
            collectEdges(main, null,
                camX, camY, camZ,
                rand, edges);
        }
        if (cannon != null) {
            collectEdges(cannon, cannonTransform,
                camX, camY, camZ,
                rand, edges);
        }

        // Render shared silhouette edges
        Matrix4f pose = matrices.method_23760().method_23761();
        Matrix3f normal = matrices.method_23760().method_23762();

        // Only silhouette edges are emitted. Interior edges between two front faces, and edges
        // seen only from behind, stay hidden.
        for (Edge e : edges.values()) {
            if (!e.isSilhouette()) {
                continue;
            }
            // Line normal: normalised edge direction
            float dx = e.x2 - e.x1, dy = e.y2 - e.y1, dz = e.z2 - e.z1;
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A zero-length edge has no direction to normalise, so it is skipped rather than
            // dividing by zero.
            if (len < 0.0001f) {
                continue;
            }
            float nx = dx / len, ny = dy / len, nz = dz / len;
            // Each kept edge becomes two vertices that share the unit edge direction as their
            // normal, the same scheme renderShapeOutline uses.
            vc.method_22918(pose, e.x1, e.y1, e.z1)
              .method_22915(r, g, b, alpha)
              .method_23763(normal, nx, ny, nz)
              .method_1344();
            vc.method_22918(pose, e.x2, e.y2, e.z2)
              .method_22915(r, g, b, alpha)
              .method_23763(normal, nx, ny, nz)
              .method_1344();
        }
    }

    /** Shared edge storage during collection + culling pass. */
    static class Edge {
        /**
         * Model-space endpoints, in the order of the first quad that registered the edge.
         */
        final float x1, y1, z1, x2, y2, z2;
        /**
         * The number of camera-facing and camera-averted quads that share this edge.
         */
        private int frontCount = 0;
        private int backCount  = 0;

        Edge(float x1, float y1, float z1, float x2, float y2, float z2) {
            this.x1 = x1; this.y1 = y1; this.z1 = z1;
            this.x2 = x2; this.y2 = y2; this.z2 = z2;
        }

        void countFace(boolean front) {
            if (front) {
                frontCount++;
            } else {
                backCount++;
            }
        }

        /** True if the edge borders a front face and a back face, or only a single front face. */
        boolean isSilhouette() {
            // An edge between a front face and a back face is a contour. An edge owned by exactly
            // one front face is an open border. Example: front 1 and back 0 gives true; front 2
            // and back 0 gives false; front 0 and back 1 gives false.
            if (frontCount > 0 && backCount > 0) {
                return true;
            }
            if (frontCount > 0 && backCount == 0 && frontCount + backCount == 1) {
                return true;
            }
            return false;
        }
    }

    /** Build a canonical name for an edge that is fixed-point rounded. */
    private static String edgeKey(float x1, float y1, float z1,
            float x2, float y2, float z2) {
        // Fixed-point round to 1/10000 precision
        int r1 = Math.round(x1 * 10000), s1 = Math.round(y1 * 10000), t1 = Math.round(z1 * 10000);
        // Rounding to 1/10000 merges vertices that differ only by float noise. For example,
        // 0.50001 and 0.49999 both become 5000.
        int r2 = Math.round(x2 * 10000), s2 = Math.round(y2 * 10000), t2 = Math.round(z2 * 10000);
        // Canonical order -> same edge in any direction produces the same key
        if (r1 < r2 || (r1 == r2 && (s1 < s2 || (s1 == s2 && t1 <= t2)))) {
            return r1 + "," + s1 + "," + t1 + ";" + r2 + "," + s2 + "," + t2;
        } else {
            return r2 + "," + s2 + "," + t2 + ";" + r1 + "," + s1 + "," + t1;
        }
    }

    /** Collect edge data from all quads in a model. */
    private static void collectEdges(
                                           class_1087 model, Matrix4f transform,
                                           float camX, float camY, float camZ,
                                           class_5819 rand,
                                           Map<String, Edge> edges) {
        // Gathers the quads requested with a null direction plus those for each direction value,
        // so every face of the baked model is included.
        List<class_777> quads = new ArrayList<>();
        quads.addAll(model.method_4707(null, null, rand));
        for (class_2350 dir : class_2350.values()) {
            quads.addAll(model.method_4707(null, dir, rand));
        }

        for (class_777 quad : quads) {
            // Reads 8 ints per vertex, with the first three holding the position as float bits.
            // Only the first four vertices of each quad are used.
            int[] verts = quad.method_3357();

            // Extract 4 vertices as (x, y, z)
            float[] vx = new float[4], vy = new float[4], vz = new float[4];
            for (int i = 0; i < 4; i++) {
                float x = Float.intBitsToFloat(verts[i * 8]);
                float y = Float.intBitsToFloat(verts[i * 8 + 1]);
                float z = Float.intBitsToFloat(verts[i * 8 + 2]);
                // The transform is applied before the normal, the centre and the key are computed,
                // so secondary-model edges share one space with main-model edges.
                if (transform != null) {
                    Vector4f v = transform.transform(new Vector4f(x, y, z, 1f));
                    x = v.x; y = v.y; z = v.z;
                }
                vx[i] = x; vy[i] = y; vz[i] = z;
            }

            // Face normal via cross product of two edge vectors
            float ux = vx[1] - vx[0], uy = vy[1] - vy[0], uz = vz[1] - vz[0];
            float wx = vx[2] - vx[0], wy = vy[2] - vy[0], wz = vz[2] - vz[0];
            // The cross product (v1−v0)×(v2−v0) follows the quad's winding. Below the length
            // threshold it is left unnormalised, which keeps the sign of the facing test below
            // unchanged.
            float nx = uy * wz - uz * wy;
            float ny = uz * wx - ux * wz;
            float nz = ux * wy - uy * wx;
            float nl = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (nl > 0.0001f) {
                nx /= nl; ny /= nl; nz /= nl;
            }

            // Face centre
            float cx = (vx[0] + vx[1] + vx[2] + vx[3]) * 0.25f;
            float cy = (vy[0] + vy[1] + vy[2] + vy[3]) * 0.25f;
            float cz = (vz[0] + vz[1] + vz[2] + vz[3]) * 0.25f;

            // Determine front/back based on face normal and direction to camera
            float dot = nx * (camX - cx) + ny * (camY - cy) + nz * (camZ - cz);
            boolean front = dot > 0;

            // Register each edge
            for (int i = 0; i < 4; i++) {
                // Wraps vertex 3 back to vertex 0 so the quad's closing edge is included.
                int j = (i + 1) % 4;
                String key = edgeKey(vx[i], vy[i], vz[i], vx[j], vy[j], vz[j]);
                Edge e = edges.get(key);
                if (e == null) {
                    e = new Edge(vx[i], vy[i], vz[i], vx[j], vy[j], vz[j]);
                    edges.put(key, e);
                }
                // Each quad adds one count to each of its four edges, so the counts on an edge
                // equal the number of faces that share it.
                e.countFace(front);
            }
        }
    }

    // ================================================================
    // Entity transform
    // ================================================================

    private static void applyEntityTransform(class_4587 matrices, TrackRegistry.TrackState source,
                                              class_243 ent, double eYaw,
                                              class_243 cameraPos, float tickDelta) {
        // The Z bob value is added to the vertical translation. After the move, the negated yaw
        // and then the two bob angles rotate about the entity's position, because the rotations
        // follow the translation.
        double bobZ = source.getBobZ(tickDelta);
        matrices.method_22904(ent.field_1352 - cameraPos.field_1352,
              ent.field_1351 - cameraPos.field_1351 + bobZ,
              ent.field_1350 - cameraPos.field_1350);
        matrices.method_22907(class_7833.field_40716.rotationDegrees((float) -eYaw));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(source.getBobX(tickDelta)));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(source.getBobY(tickDelta)));
    }

    // ================================================================
    // Low-level outline drawing
    // ================================================================

    /** Draw every edge of a voxel shape as a line. */
    private static void renderShapeOutline(class_4587 matrices, class_4588 vc,
                                             class_265 shape,
                                              float r, float g, float b, float alpha) {
        // Each edge the shape reports arrives as two endpoints in block-local space and is emitted
        // through the current pose.
        Matrix4f pose = matrices.method_23760().method_23761();
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            float dx = (float) (x2 - x1);
            float dy = (float) (y2 - y1);
            float dz = (float) (z2 - z1);
            float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (len < 0.0001f) {
                return;
            }
            float nx = dx / len, ny = dy / len, nz = dz / len;
            vc.method_22918(pose, (float) x1, (float) y1, (float) z1).method_22915(r, g, b, alpha)
              .method_23763(matrices.method_23760().method_23762(), nx, ny, nz)
              .method_1344();
            vc.method_22918(pose, (float) x2, (float) y2, (float) z2).method_22915(r, g, b, alpha)
              .method_23763(matrices.method_23760().method_23762(), nx, ny, nz)
              .method_1344();
        });
    }

    // ================================================================
    // Helpers
    // ================================================================

    private static boolean isVisible(TrackRegistry.TrackState column) {
        // Columns that don't interpolate always count as visible. Otherwise the mirrored flag
        // decides between the green and red container colour.
        if (!column.interpolate) {
            return true;
        }
        return column.mirrored;
    }
}
