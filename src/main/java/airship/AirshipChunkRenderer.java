/*
 * Builds and redraws GPU meshes for a ship's blocks, lit from the world at the ship's current
 * render position and yaw. updateBatch is the entry point. When the TrackState is flagged, it
 * closes the old meshes and runs rebuildBatch, which parses every block point into a local state
 * map, flood-fills block light inside the ship, drops faces hidden by neighbours, computes
 * per-vertex occlusion and light, writes the quads into two shared buffers and records a
 * RenderBatch per face. Otherwise, at most every 0.25 s, refreshBatch rewrites the recorded quads
 * with light resampled from the world, reusing the stored shade and tint. Both paths hand their
 * buffers to uploadBuffers, which fills the state's solid and cutout meshes that renderBatch
 * draws. The ship position, yaw terms, light cache and scratch positions are static and shared by
 * every call.
 */
package airship;

import com.mojang.blaze3d.systems.RenderSystem;
import com.daldelin.airships.client.DaldelinAirshipsClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1059;
import net.minecraft.class_1087;
import net.minecraft.class_1921;
import net.minecraft.class_1926;
import net.minecraft.class_1933;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2397;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_284;
import net.minecraft.class_287;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4608;
import net.minecraft.class_4696;
import net.minecraft.class_5819;
import net.minecraft.class_5944;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_777;

import org.joml.Matrix4f;

/**
 * All state here is static, so every ship shares the same two buffers, yaw fields and caches. One
 * rebuild or refresh has to finish before another starts, because each begins by overwriting them
 * and restarting the buffers.
 */
public class AirshipChunkRenderer {

    /**
     * Fetched once at class load; its field_1687 is passed to every block-state query and to the
     * world light lookup in sampleLight.
     */
    private static final class_310 client = class_310.method_1551();
    /**
     * 250,000,000 ns is 0.25 s, so when no rebuild is pending, updateBatch refreshes lighting at
     * most four times per second per ship.
     */
    private static final long REBUILD_INTERVAL_NANOS = 250_000_000L;
    /**
     * Scratch position reused by rebuildBatch, getAmbientOcclusion, isOpaqueAt and isFaceOccluded
     * for stateMap lookups. Its value holds only until the next of these calls, and it is never
     * stored as a map key.
     */
    private static final class_2338.class_2339 reusablePos = new class_2338.class_2339();
    /**
     * Kept apart from reusablePos and used only by sampleLight for the world light query.
     */
    private static final class_2338.class_2339 lightPos = new class_2338.class_2339();
    /**
     * Cache of world light samples keyed by packed world block position. It is cleared before
     * every rebuild and refresh, because position and yaw change what each local cell maps to.
     */
    private static final HashMap<Long, Integer> lightCache = new HashMap<>();
    /**
     * When the cache reaches 10,000 entries, sampleLight empties it entirely before adding the
     * next value instead of evicting single entries.
     */
    private static final int LIGHT_CACHE_LIMIT = 10000;
    /**
     * Created lazily on first use and then reused for every ship and every rebuild or refresh; the
     * size chosen at creation is never revised later.
     */
    private static class_287 solidBuffer;
    private static class_287 cutoutBuffer;
    /**
     * The ship's render position, set at the start of each rebuild or refresh and read by
     * sampleLight as the pivot of the rotation.
     */
    private static double shipX;
    private static double shipY;
    private static double shipZ;
    /**
     * Cosine and sine of the current yaw, stored once per rebuild or refresh so sampleLight does
     * not recompute them per sample.
     */
    private static double cosYaw;
    private static double sinYaw;
    /**
     * Per face index, four side offsets taken from the cell in front of the face. A and B form one
     * pair and C and D the other: each vertex combines one of A/B with one of C/D plus their
     * diagonal, and the center cell.
     */
    private static final class_2350[][] FACE_NEIGHBORS;
    /**
     * Per face index, maps the four computed corner slots (DA, CA, CB, DB) onto the vertex
     * positions expected by the quad write, so each light value lands on the matching vertex.
     */
    private static final int[][] FACE_VERTEX_ORDER;

    static {
        // Both tables are indexed by method_10146 of a face value, the same index stored in
        // RenderBatch.faceIndex and turned back with method_10143, so each row must sit at its own
        // face's index.
        FACE_NEIGHBORS = new class_2350[6][];
        FACE_NEIGHBORS[class_2350.field_11033.method_10146()] = new class_2350[]{class_2350.field_11039, class_2350.field_11034, class_2350.field_11043, class_2350.field_11035};
        FACE_NEIGHBORS[class_2350.field_11036.method_10146()] = new class_2350[]{class_2350.field_11034, class_2350.field_11039, class_2350.field_11043, class_2350.field_11035};
        FACE_NEIGHBORS[class_2350.field_11043.method_10146()] = new class_2350[]{class_2350.field_11036, class_2350.field_11033, class_2350.field_11034, class_2350.field_11039};
        FACE_NEIGHBORS[class_2350.field_11035.method_10146()] = new class_2350[]{class_2350.field_11039, class_2350.field_11034, class_2350.field_11033, class_2350.field_11036};
        FACE_NEIGHBORS[class_2350.field_11039.method_10146()] = new class_2350[]{class_2350.field_11036, class_2350.field_11033, class_2350.field_11043, class_2350.field_11035};
        FACE_NEIGHBORS[class_2350.field_11034.method_10146()] = new class_2350[]{class_2350.field_11033, class_2350.field_11036, class_2350.field_11043, class_2350.field_11035};
        FACE_VERTEX_ORDER = new int[6][];
        FACE_VERTEX_ORDER[class_2350.field_11033.method_10146()] = new int[]{0, 1, 2, 3};
        FACE_VERTEX_ORDER[class_2350.field_11036.method_10146()] = new int[]{2, 3, 0, 1};
        FACE_VERTEX_ORDER[class_2350.field_11043.method_10146()] = new int[]{3, 0, 1, 2};
        FACE_VERTEX_ORDER[class_2350.field_11035.method_10146()] = new int[]{0, 1, 2, 3};
        FACE_VERTEX_ORDER[class_2350.field_11039.method_10146()] = new int[]{3, 0, 1, 2};
        FACE_VERTEX_ORDER[class_2350.field_11034.method_10146()] = new int[]{1, 2, 3, 0};
    }

    /**
     * Empties the light cache outside a rebuild or refresh; the next sampleLight call then reads
     * each cell from the world again.
     */
    public static void clearLightCache() {
        lightCache.clear();
    }

    /**
     * Called with the ship's current render position and yaw; either rebuilds everything or, on a
     * timer, only relights the existing batches.
     */
    public static void updateBatch(TrackRegistry.TrackState shipData, class_243 renderPos, float yawDegrees) {
        // Old meshes are closed before rebuilding. With null or empty points, the flag is still
        // cleared and the state is left with no meshes and no batches until needsRebuild is set
        // again.
        if (shipData.needsRebuild) {
            disposeBatch(shipData);
            if (shipData.points != null && !shipData.points.isEmpty()) {
                rebuildBatch(shipData, renderPos, yawDegrees);
                shipData.needsRebuild = false;
                shipData.lastRebuildTime = System.nanoTime();
            } else {
                shipData.needsRebuild = false;
            }
        } else {
            // The timer is reset even when there are no batches. Example: after a refresh at time
            // t, a call at t+0.2 s does nothing and a call at t+0.3 s refreshes.
            long currentTime = System.nanoTime();
            if (currentTime - shipData.lastRebuildTime > REBUILD_INTERVAL_NANOS) {
                shipData.lastRebuildTime = currentTime;
                if (shipData.renderBatches != null && !shipData.renderBatches.isEmpty()) {
                    refreshBatch(shipData, renderPos, yawDegrees);
                }
            }
        }
    }

    /**
     * Full rebuild: derives block states, block light, visible faces and per-vertex light, writes
     * every quad, keeps the per-face RenderBatch list for later refreshes and uploads the meshes.
     */
    private static void rebuildBatch(TrackRegistry.TrackState shipData, class_243 renderPos, float yawDegrees) {
        // Local keys are block coordinates minus the origin truncated to int; for example, block
        // 105 with origin 100.7 gives local 5. The map is rebuilt only when missing or dirty, and
        // a later point at the same local cell replaces an earlier one.
        if (shipData.blockPoints == null || shipData.dirty) {
            shipData.blockPoints = new HashMap<>();
            for (TrackRegistry.BlockPoint blockCoord : shipData.points) {
                class_2338 localPos = new class_2338(blockCoord.blockX - (int) shipData.origin.field_1352, blockCoord.blockY - (int) shipData.origin.field_1351, blockCoord.blockZ - (int) shipData.origin.field_1350);
                shipData.blockPoints.put(localPos, blockCoord);
            }
            shipData.dirty = false;
        }

        // Capacity is twice the point count, so every entry fits without resizing under the
        // default load factor. Points whose state parses to null are left out, and every later
        // lookup treats their cell as empty.
        Map<class_2338, class_2680> stateMap = new HashMap<>(shipData.blockPoints.size() * 2);
        for (Map.Entry<class_2338, TrackRegistry.BlockPoint> entry : shipData.blockPoints.entrySet()) {
            class_2680 state = ShipUtils.parseBlockState(entry.getValue().blockName, entry.getValue().blockState);
            if (state != null) {
                stateMap.put(entry.getKey(), state);
            }
        }

        // The yaw comes in degrees and is turned into the cos and sin used by sampleLight.
        // For 90, cos is 0 and sin is 1, so local (1, 0, 0) samples the world at renderPos + (0, 0,
        // 1).
        double yawRad = Math.toRadians(yawDegrees);
        // sampleLight reads these fields, so they are assigned and the cache emptied before block
        // light or any face light is computed.
        shipX = renderPos.field_1352;
        shipY = renderPos.field_1351;
        shipZ = renderPos.field_1350;
        cosYaw = Math.cos(yawRad);
        sinYaw = Math.sin(yawRad);
        lightCache.clear();

        // Block light is flood-filled once per rebuild and stored on the state, so refreshBatch
        // can reuse it without the state map.
        HashMap<Long, Integer> blockLightMap = propagateBlockLight(stateMap);
        shipData.blockLightLevels = blockLightMap;

        class_776 blockRenderer = client.method_1541();
        // One random source for all model queries; it is reseeded before every query below.
        class_5819 random = class_5819.method_43047();

        // Example: 20 points give max(10240, 4096) = 10240 for the solid buffer and 2560 for the
        // cutout one. This applies only when the buffers do not exist yet.
        int totalVerts = Math.max(shipData.points.size() * 512, 4096);
        if (solidBuffer == null) solidBuffer = new class_287(totalVerts);
        if (cutoutBuffer == null) cutoutBuffer = new class_287(totalVerts / 4);

        class_287 solidBufferInstance = solidBuffer;
        class_287 cutoutBufferInstance = cutoutBuffer;

        // Both buffers are started afresh here and finished in uploadBuffers, so anything written
        // by an earlier rebuild or refresh is not carried over.
        solidBufferInstance.method_1328(class_293.class_5596.field_27382, class_290.field_1590);
        cutoutBufferInstance.method_1328(class_293.class_5596.field_27382, class_290.field_1590);

        class_4587 poseStack = new class_4587();
        // Scratch arrays that every computeFaceLight call overwrites; values that must outlive one
        // face are copied out before the next call.
        float[] vertexLightArray = new float[4];
        int[] combinedLightArray = new int[4];
        List<RenderBatch> renderBatches = new ArrayList<>();

        // Points are walked in list order, so two points at the same local cell are both drawn
        // with the single state stored for that cell.
        for (TrackRegistry.BlockPoint blockCoord : shipData.points) {
            int localX = blockCoord.blockX - (int) shipData.origin.field_1352;
            int localY = blockCoord.blockY - (int) shipData.origin.field_1351;
            int localZ = blockCoord.blockZ - (int) shipData.origin.field_1350;
            reusablePos.method_10103(localX, localY, localZ);
            class_2680 blockState = stateMap.get(reusablePos);
            // Cells with no parsed state, and cells whose block is class_2246.field_10124, produce
            // no quads.
            if (blockState == null || blockState.method_26204() == class_2246.field_10124) continue;

            class_1087 blockModel = blockRenderer.method_3349(blockState);
            if (blockModel == null) continue;

            float translateX = (float) (blockCoord.blockX - shipData.origin.field_1352);
            float translateY = (float) (blockCoord.blockY - shipData.origin.field_1351);
            float translateZ = (float) (blockCoord.blockZ - shipData.origin.field_1350);

            // Only blocks whose layer equals class_1921.method_23577 go to the solid buffer; every
            // other layer goes to the cutout buffer, and the choice is recorded in each batch for
            // refreshes.
            boolean isSolid = class_4696.method_23679(blockState) == class_1921.method_23577();
            class_287 targetBuffer = isSolid ? solidBufferInstance : cutoutBufferInstance;

            // Each block gets its own translation pushed here and popped after its unassigned
            // quads; the continue statements inside stay within that pair.
            poseStack.method_22903();
            poseStack.method_46416(translateX, translateY, translateZ);
            class_4587.class_4665 entry = poseStack.method_23760();
            int emission = blockState.method_26213();

            // A face is kept unless isFaceOccluded finds a covering neighbour inside the ship;
            // faces toward cells outside the ship are always kept.
            for (class_2350 cullDir : class_2350.values()) {
                if (!isFaceOccluded(localX, localY, localZ, cullDir, stateMap)) {
                    // Reseeding with the fixed seed 42 before each query makes the model return
                    // the same quads on every rebuild for the same state and face.
                    random.method_43052(42L);
                    List<class_777> quads = blockModel.method_4707(blockState, cullDir, random);
                    if (quads.isEmpty()) continue;

                    // computeFaceLight fills both scratch arrays for this face. Emission and the
                    // propagated block-light floor are then raised onto the combined light, which
                    // all quads of this face share.
                    computeFaceLight(cullDir, localX, localY, localZ, stateMap, blockLightMap, vertexLightArray, combinedLightArray);
                    if (emission > 0) applyEmission(combinedLightArray, emission);
                    applyLightToVertices(combinedLightArray, blockLightMap, localX, localY, localZ);

                    // These flags are the same clear tests that computeFaceLight makes on the
                    // face's side cells. They are stored so refreshBatch can pick diagonal samples
                    // without the state map.
                    int neighborX = localX + cullDir.method_10148();
                    int neighborY = localY + cullDir.method_10164();
                    int neighborZ = localZ + cullDir.method_10165();
                    class_2350[] neighbors = FACE_NEIGHBORS[cullDir.method_10146()];
                    boolean cornerA = !isOpaqueAt(neighborX + neighbors[0].method_10148(), neighborY + neighbors[0].method_10164(), neighborZ + neighbors[0].method_10165(), stateMap);
                    boolean cornerB = !isOpaqueAt(neighborX + neighbors[1].method_10148(), neighborY + neighbors[1].method_10164(), neighborZ + neighbors[1].method_10165(), stateMap);
                    boolean cornerC = !isOpaqueAt(neighborX + neighbors[2].method_10148(), neighborY + neighbors[2].method_10164(), neighborZ + neighbors[2].method_10165(), stateMap);
                    boolean cornerD = !isOpaqueAt(neighborX + neighbors[3].method_10148(), neighborY + neighbors[3].method_10164(), neighborZ + neighbors[3].method_10165(), stateMap);

                    // One batch per visible face holds everything refreshBatch needs to rewrite
                    // these quads with new combined light.
                    RenderBatch renderBatch = new RenderBatch();
                    renderBatch.useSolidBuffer = isSolid;
                    renderBatch.offsetX = translateX;
                    renderBatch.offsetY = translateY;
                    renderBatch.offsetZ = translateZ;
                    renderBatch.blockX = localX;
                    renderBatch.blockY = localY;
                    renderBatch.blockZ = localZ;
                    renderBatch.faceIndex = cullDir.method_10146();
                    renderBatch.emission = emission;
                    renderBatch.cornerA = cornerA;
                    renderBatch.cornerB = cornerB;
                    renderBatch.cornerC = cornerC;
                    renderBatch.cornerD = cornerD;
                    renderBatch.quads = quads.toArray(new class_777[0]);
                    renderBatch.vertexLight = new float[quads.size()][];
                    renderBatch.redTint = new float[quads.size()];
                    renderBatch.greenTint = new float[quads.size()];
                    renderBatch.blueTint = new float[quads.size()];

                    // Each quad gets its own copy of the four occlusion values, scaled by its
                    // shade, because the scratch array is overwritten by the next face and the
                    // copy is stored in the batch.
                    for (int quadIdx = 0; quadIdx < quads.size(); ++quadIdx) {
                        class_777 quad = quads.get(quadIdx);
                        // Quads whose method_24874 is true are dimmed by faceShade. For example,
                        // with factor 0.8 an occlusion value of 0.75 becomes 0.6; other quads keep
                        // the values unchanged.
                        float shadeFactor = quad.method_24874() ? faceShade(cullDir) : 1.0F;
                        float[] vertexLightCopy = new float[]{vertexLightArray[0] * shadeFactor, vertexLightArray[1] * shadeFactor, vertexLightArray[2] * shadeFactor, vertexLightArray[3] * shadeFactor};
                        renderBatch.vertexLight[quadIdx] = vertexLightCopy;

                        float redTint = 1.0F, greenTint = 1.0F, blueTint = 1.0F;
                        // Quads whose method_3360 is false keep tint 1.0. Otherwise the packed RGB
                        // from tintColor is split into channels, e.g. 0xFF8000 gives 1.0, about
                        // 0.5 and 0.0.
                        if (quad.method_3360()) {
                            int color = tintColor(blockState, quad.method_3359());
                            redTint = (float) (color >> 16 & 255) / 255.0F;
                            greenTint = (float) (color >> 8 & 255) / 255.0F;
                            blueTint = (float) (color & 255) / 255.0F;
                        }
                        renderBatch.redTint[quadIdx] = redTint;
                        renderBatch.greenTint[quadIdx] = greenTint;
                        renderBatch.blueTint[quadIdx] = blueTint;

                        // Writes the quad into the chosen buffer with its translated pose,
                        // per-vertex shade, tint and the face's combined light; the same call is
                        // repeated in refreshBatch with stored values.
                        targetBuffer.method_22920(entry, quad, vertexLightCopy, redTint, greenTint, blueTint, combinedLightArray, class_4608.field_21444, true);
                    }
                    renderBatches.add(renderBatch);
                }
            }

            // Quads queried with a null direction are not culled. Each takes its lighting and
            // corner flags from its own method_3358 direction and becomes a batch of its own.
            random.method_43052(42L);
            List<class_777> unassignedQuads = blockModel.method_4707(blockState, null, random);
            for (class_777 quad : unassignedQuads) {
                class_2350 faceDirection = quad.method_3358();
                // The scratch arrays are recomputed per quad here, since each unassigned quad may
                // face a different way.
                computeFaceLight(faceDirection, localX, localY, localZ, stateMap, blockLightMap, vertexLightArray, combinedLightArray);
                if (emission > 0) applyEmission(combinedLightArray, emission);
                applyLightToVertices(combinedLightArray, blockLightMap, localX, localY, localZ);

                int neighborX = localX + faceDirection.method_10148();
                int neighborY = localY + faceDirection.method_10164();
                int neighborZ = localZ + faceDirection.method_10165();
                class_2350[] neighbors = FACE_NEIGHBORS[faceDirection.method_10146()];
                boolean cornerA = !isOpaqueAt(neighborX + neighbors[0].method_10148(), neighborY + neighbors[0].method_10164(), neighborZ + neighbors[0].method_10165(), stateMap);
                boolean cornerB = !isOpaqueAt(neighborX + neighbors[1].method_10148(), neighborY + neighbors[1].method_10164(), neighborZ + neighbors[1].method_10165(), stateMap);
                boolean cornerC = !isOpaqueAt(neighborX + neighbors[2].method_10148(), neighborY + neighbors[2].method_10164(), neighborZ + neighbors[2].method_10165(), stateMap);
                boolean cornerD = !isOpaqueAt(neighborX + neighbors[3].method_10148(), neighborY + neighbors[3].method_10164(), neighborZ + neighbors[3].method_10165(), stateMap);

                float shadeFactor = quad.method_24874() ? faceShade(faceDirection) : 1.0F;
                float[] vertexLightCopy = new float[]{vertexLightArray[0] * shadeFactor, vertexLightArray[1] * shadeFactor, vertexLightArray[2] * shadeFactor, vertexLightArray[3] * shadeFactor};

                float redTint = 1.0F, greenTint = 1.0F, blueTint = 1.0F;
                if (quad.method_3360()) {
                    int color = tintColor(blockState, quad.method_3359());
                    redTint = (float) (color >> 16 & 255) / 255.0F;
                    greenTint = (float) (color >> 8 & 255) / 255.0F;
                    blueTint = (float) (color & 255) / 255.0F;
                }

                RenderBatch renderBatch = new RenderBatch();
                renderBatch.useSolidBuffer = isSolid;
                renderBatch.offsetX = translateX;
                renderBatch.offsetY = translateY;
                renderBatch.offsetZ = translateZ;
                renderBatch.blockX = localX;
                renderBatch.blockY = localY;
                renderBatch.blockZ = localZ;
                renderBatch.faceIndex = faceDirection.method_10146();
                renderBatch.emission = emission;
                renderBatch.cornerA = cornerA;
                renderBatch.cornerB = cornerB;
                renderBatch.cornerC = cornerC;
                renderBatch.cornerD = cornerD;
                renderBatch.quads = new class_777[]{quad};
                renderBatch.vertexLight = new float[][]{vertexLightCopy};
                renderBatch.redTint = new float[]{redTint};
                renderBatch.greenTint = new float[]{greenTint};
                renderBatch.blueTint = new float[]{blueTint};
                renderBatches.add(renderBatch);

                targetBuffer.method_22920(entry, quad, vertexLightCopy, redTint, greenTint, blueTint, combinedLightArray, class_4608.field_21444, true);
            }
            // Pops the translation pushed for this block so the next block starts from the
            // identity pose.
            poseStack.method_22909();
        }

        // The batch list is stored before uploading, so refreshes can replay it even if an upload
        // fails.
        shipData.renderBatches = renderBatches;
        uploadBuffers(shipData, solidBufferInstance, cutoutBufferInstance);
    }

    /**
     * Relights an existing build: the ship position and yaw are updated, and every recorded quad
     * is written again with combined light resampled from the world. The stored shade, tint and
     * quad lists are reused unchanged.
     */
    private static void refreshBatch(TrackRegistry.TrackState shipData, class_243 renderPos, float yawDegrees) {
        double yawRad = Math.toRadians(yawDegrees);
        shipX = renderPos.field_1352;
        shipY = renderPos.field_1351;
        shipZ = renderPos.field_1350;
        cosYaw = Math.cos(yawRad);
        sinYaw = Math.sin(yawRad);
        lightCache.clear();

        // Uses the block-light map from the last rebuild; the ship's blocks are assumed unchanged
        // since then, as only needsRebuild triggers a new map.
        HashMap<Long, Integer> blockLightMap = shipData.blockLightLevels;

        int totalVerts = Math.max(shipData.renderBatches.size() * 128, 4096);
        if (solidBuffer == null) solidBuffer = new class_287(totalVerts);
        if (cutoutBuffer == null) cutoutBuffer = new class_287(totalVerts / 4);

        class_287 solidBufferInstance = solidBuffer;
        class_287 cutoutBufferInstance = cutoutBuffer;
        solidBufferInstance.method_1328(class_293.class_5596.field_27382, class_290.field_1590);
        cutoutBufferInstance.method_1328(class_293.class_5596.field_27382, class_290.field_1590);

        class_4587 poseStack = new class_4587();
        int[] combinedLightArray = new int[4];

        for (RenderBatch batch : shipData.renderBatches) {
            // Only the combined light is recomputed; the per-quad occlusion values stored at
            // rebuild time are replayed as they are.
            computeQuadLight(batch, blockLightMap, combinedLightArray);
            class_287 targetBuffer = batch.useSolidBuffer ? solidBufferInstance : cutoutBufferInstance;

            poseStack.method_22903();
            poseStack.method_46416(batch.offsetX, batch.offsetY, batch.offsetZ);
            class_4587.class_4665 entry = poseStack.method_23760();

            for (int quadIdx = 0; quadIdx < batch.quads.length; ++quadIdx) {
                targetBuffer.method_22920(entry, batch.quads[quadIdx], batch.vertexLight[quadIdx], batch.redTint[quadIdx], batch.greenTint[quadIdx], batch.blueTint[quadIdx], combinedLightArray, class_4608.field_21444, true);
            }

            poseStack.method_22909();
        }

        uploadBuffers(shipData, solidBufferInstance, cutoutBufferInstance);
    }

    /**
     * Same world-light blend as the second half of computeFaceLight, but driven by the batch's
     * stored face index, cell and corner flags instead of the state map.
     */
    private static void computeQuadLight(RenderBatch batch, HashMap<Long, Integer> blockLightMap, int[] combinedLightArray) {
        class_2350 cullDir = class_2350.method_10143(batch.faceIndex);
        int[] vertexOrder = FACE_VERTEX_ORDER[batch.faceIndex];
        int neighborX = batch.blockX + cullDir.method_10148();
        int neighborY = batch.blockY + cullDir.method_10164();
        int neighborZ = batch.blockZ + cullDir.method_10165();
        class_2350[] neighbors = FACE_NEIGHBORS[batch.faceIndex];
        int relXA = neighbors[0].method_10148(), relYA = neighbors[0].method_10164(), relZA = neighbors[0].method_10165();
        int relXB = neighbors[1].method_10148(), relYB = neighbors[1].method_10164(), relZB = neighbors[1].method_10165();
        int relXC = neighbors[2].method_10148(), relYC = neighbors[2].method_10164(), relZC = neighbors[2].method_10165();
        int relXD = neighbors[3].method_10148(), relYD = neighbors[3].method_10164(), relZD = neighbors[3].method_10165();

        // Each sample is world light at the rotated position, with its block part raised to the
        // ship's propagated block light for that local cell.
        int lightCenter = applyBlockLight(sampleLight(neighborX, neighborY, neighborZ), blockLightMap, neighborX, neighborY, neighborZ);
        int lightA = applyBlockLight(sampleLight(neighborX + relXA, neighborY + relYA, neighborZ + relZA), blockLightMap, neighborX + relXA, neighborY + relYA, neighborZ + relZA);
        int lightB = applyBlockLight(sampleLight(neighborX + relXB, neighborY + relYB, neighborZ + relZB), blockLightMap, neighborX + relXB, neighborY + relYB, neighborZ + relZB);
        int lightC = applyBlockLight(sampleLight(neighborX + relXC, neighborY + relYC, neighborZ + relZC), blockLightMap, neighborX + relXC, neighborY + relYC, neighborZ + relZC);
        int lightD = applyBlockLight(sampleLight(neighborX + relXD, neighborY + relYD, neighborZ + relZD), blockLightMap, neighborX + relXD, neighborY + relYD, neighborZ + relZD);

        // A diagonal cell is sampled only when at least one of its two side cells was clear at
        // rebuild time; otherwise the A sample is reused, so light is not read through a blocked
        // corner.
        int lightAC = (batch.cornerC || batch.cornerA) ? applyBlockLight(sampleLight(neighborX + relXA + relXC, neighborY + relYA + relYC, neighborZ + relZA + relZC), blockLightMap, neighborX + relXA + relXC, neighborY + relYA + relYC, neighborZ + relZA + relZC) : lightA;
        int lightAD = (batch.cornerD || batch.cornerA) ? applyBlockLight(sampleLight(neighborX + relXA + relXD, neighborY + relYA + relYD, neighborZ + relZA + relZD), blockLightMap, neighborX + relXA + relXD, neighborY + relYA + relYD, neighborZ + relZA + relZD) : lightA;
        int lightBC = (batch.cornerC || batch.cornerB) ? applyBlockLight(sampleLight(neighborX + relXB + relXC, neighborY + relYB + relYC, neighborZ + relZB + relZC), blockLightMap, neighborX + relXB + relXC, neighborY + relYB + relYC, neighborZ + relZB + relZC) : lightA;
        int lightBD = (batch.cornerD || batch.cornerB) ? applyBlockLight(sampleLight(neighborX + relXB + relXD, neighborY + relYB + relYD, neighborZ + relZB + relZD), blockLightMap, neighborX + relXB + relXD, neighborY + relYB + relYD, neighborZ + relZB + relZD) : lightA;

        // Each vertex averages two side samples, their diagonal and the center through blendLight,
        // then FACE_VERTEX_ORDER places the result on the right vertex.
        combinedLightArray[vertexOrder[0]] = blendLight(lightD, lightA, lightAD, lightCenter);
        combinedLightArray[vertexOrder[1]] = blendLight(lightC, lightA, lightAC, lightCenter);
        combinedLightArray[vertexOrder[2]] = blendLight(lightC, lightB, lightBC, lightCenter);
        combinedLightArray[vertexOrder[3]] = blendLight(lightD, lightB, lightBD, lightCenter);

        // Emission and the block-light floor are applied after blending, so they can only raise
        // the block part of each vertex.
        if (batch.emission > 0) applyEmission(combinedLightArray, batch.emission);
        applyLightToVertices(combinedLightArray, blockLightMap, batch.blockX, batch.blockY, batch.blockZ);
    }

    /**
     * Finishes both buffers and uploads each result into the state's mesh, creating a mesh on
     * first use.
     */
    private static void uploadBuffers(TrackRegistry.TrackState shipData, class_287 solidBufferInstance, class_287 cutoutBufferInstance) {
        // Each upload has its own try, so a failure in the solid mesh is logged and the cutout
        // mesh is still uploaded.
        try {
            class_287.class_7433 solidMeshData = solidBufferInstance.method_43575();
            // A null result leaves the existing mesh untouched; the mesh is bound before upload,
            // and the static method_1354 call follows, as in renderBatch.
            if (solidMeshData != null) {
                if (shipData.solidMesh == null) shipData.solidMesh = new class_291();
                shipData.solidMesh.method_1353();
                shipData.solidMesh.method_1352(solidMeshData);
                class_291.method_1354();
            }
        } catch (Exception e) {
            DaldelinAirshipsClient.LOGGER.error("Failed to upload solid VBO", e);
        }

        try {
            class_287.class_7433 cutoutMeshData = cutoutBufferInstance.method_43575();
            if (cutoutMeshData != null) {
                if (shipData.cutoutMesh == null) shipData.cutoutMesh = new class_291();
                shipData.cutoutMesh.method_1353();
                shipData.cutoutMesh.method_1352(cutoutMeshData);
                class_291.method_1354();
            }
        } catch (Exception e) {
            DaldelinAirshipsClient.LOGGER.error("Failed to upload cutout VBO", e);
        }
    }

    /**
     * Draws the state's meshes with the pose's current matrix. It returns early when neither mesh
     * exists, e.g. after disposeBatch or a rebuild with no points.
     */
    public static void renderBatch(TrackRegistry.TrackState shipData, class_4587 poseStack) {
        if (shipData.solidMesh == null && shipData.cutoutMesh == null) return;

        // The model matrix is copied, so later changes to the pose stack do not affect this draw.
        Matrix4f modelMatrix = new Matrix4f(poseStack.method_23760().method_23761());
        Matrix4f projectionMatrix = RenderSystem.getProjectionMatrix();

        RenderSystem.setShaderTexture(0, class_1059.field_5275);
        client.field_1773.method_22974().method_3316();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.enableCull();

        // Blending is turned off for both passes; the solid mesh is drawn first, then the cutout
        // mesh, each with its own shader.
        RenderSystem.disableBlend();

        if (shipData.solidMesh != null) {
            // The shader is chosen before reading it back, so setChunkOffset acts on the shader
            // that will draw this mesh.
            RenderSystem.setShader(class_757::method_34495);
            class_5944 shader = RenderSystem.getShader();
            setChunkOffset(shader);

            shipData.solidMesh.method_1353();
            shipData.solidMesh.method_34427(modelMatrix, projectionMatrix, shader);
            class_291.method_1354();
        }

        if (shipData.cutoutMesh != null) {
            RenderSystem.setShader(class_757::method_34497);
            class_5944 shader = RenderSystem.getShader();
            setChunkOffset(shader);

            shipData.cutoutMesh.method_1353();
            shipData.cutoutMesh.method_34427(modelMatrix, projectionMatrix, shader);
            class_291.method_1354();
        }
    }

    /**
     * Sets the ChunkOffset uniform to zero and calls method_1300 on it; a null shader or a shader
     * without that uniform is skipped.
     */
    private static void setChunkOffset(class_5944 shader) {
        if (shader == null) return;
        class_284 uniform = shader.method_34582("ChunkOffset");
        if (uniform != null) {
            uniform.method_1249(0.0F, 0.0F, 0.0F);
            uniform.method_1300();
        }
    }

    /**
     * Closes both meshes and drops the batch list. blockPoints and blockLightLevels stay on the
     * state and are reused or replaced by the next rebuild.
     */
    public static void disposeBatch(TrackRegistry.TrackState shipData) {
        closeBuffers(shipData);
        shipData.renderBatches = null;
    }

    /**
     * Each mesh is closed and nulled independently, so calling this again, or with only one mesh
     * present, is harmless.
     */
    private static void closeBuffers(TrackRegistry.TrackState shipData) {
        if (shipData.solidMesh != null) {
            shipData.solidMesh.close();
            shipData.solidMesh = null;
        }
        if (shipData.cutoutMesh != null) {
            shipData.cutoutMesh.close();
            shipData.cutoutMesh = null;
        }
    }

    /**
     * Fills vertexLightArray with four occlusion values and combinedLightArray with four packed
     * light values for one face of the cell at localX, localY, localZ. All samples are taken
     * around the cell in front of the face.
     */
    private static void computeFaceLight(class_2350 cullDir, int localX, int localY, int localZ, Map<class_2338, class_2680> stateMap, HashMap<Long, Integer> blockLightMap, float[] vertexLightArray, int[] combinedLightArray) {
        int neighborX = localX + cullDir.method_10148();
        int neighborY = localY + cullDir.method_10164();
        int neighborZ = localZ + cullDir.method_10165();

        class_2350[] neighbors = FACE_NEIGHBORS[cullDir.method_10146()];
        int[] vertexOrder = FACE_VERTEX_ORDER[cullDir.method_10146()];

        int relXA = neighbors[0].method_10148(), relYA = neighbors[0].method_10164(), relZA = neighbors[0].method_10165();
        int relXB = neighbors[1].method_10148(), relYB = neighbors[1].method_10164(), relZB = neighbors[1].method_10165();
        int relXC = neighbors[2].method_10148(), relYC = neighbors[2].method_10164(), relZC = neighbors[2].method_10165();
        int relXD = neighbors[3].method_10148(), relYD = neighbors[3].method_10164(), relZD = neighbors[3].method_10165();

        // Occlusion is read from the ship's own state map, so cells outside the ship count as
        // fully open (1.0).
        float aoA = getAmbientOcclusion(neighborX + relXA, neighborY + relYA, neighborZ + relZA, stateMap);
        float aoB = getAmbientOcclusion(neighborX + relXB, neighborY + relYB, neighborZ + relZB, stateMap);
        float aoC = getAmbientOcclusion(neighborX + relXC, neighborY + relYC, neighborZ + relZC, stateMap);
        float aoD = getAmbientOcclusion(neighborX + relXD, neighborY + relYD, neighborZ + relZD, stateMap);

        // These clear flags decide whether a diagonal is looked at; rebuildBatch stores the same
        // tests as the batch corner flags.
        boolean clearA = !isOpaqueAt(neighborX + relXA, neighborY + relYA, neighborZ + relZA, stateMap);
        boolean clearB = !isOpaqueAt(neighborX + relXB, neighborY + relYB, neighborZ + relZB, stateMap);
        boolean clearC = !isOpaqueAt(neighborX + relXC, neighborY + relYC, neighborZ + relZC, stateMap);
        boolean clearD = !isOpaqueAt(neighborX + relXD, neighborY + relYD, neighborZ + relZD, stateMap);

        // When both side cells of a corner are blocked, the diagonal is not looked up and the A
        // value is reused in its place.
        float aoAC = !clearC && !clearA ? aoA : getAmbientOcclusion(neighborX + relXA + relXC, neighborY + relYA + relYC, neighborZ + relZA + relZC, stateMap);
        float aoAD = !clearD && !clearA ? aoA : getAmbientOcclusion(neighborX + relXA + relXD, neighborY + relYA + relYD, neighborZ + relZA + relZD, stateMap);
        float aoBC = !clearC && !clearB ? aoA : getAmbientOcclusion(neighborX + relXB + relXC, neighborY + relYB + relYC, neighborZ + relZB + relZC, stateMap);
        float aoBD = !clearD && !clearB ? aoA : getAmbientOcclusion(neighborX + relXB + relXD, neighborY + relYB + relYD, neighborZ + relZB + relZD, stateMap);
        float aoCenter = getAmbientOcclusion(neighborX, neighborY, neighborZ, stateMap);

        // Example: aoD 1.0, aoA 0.2, aoAD 0.2 and center 1.0 give (2.4) × 0.25 = 0.6 for that
        // vertex.
        vertexLightArray[vertexOrder[0]] = (aoD + aoA + aoAD + aoCenter) * 0.25F;
        vertexLightArray[vertexOrder[1]] = (aoC + aoA + aoAC + aoCenter) * 0.25F;
        vertexLightArray[vertexOrder[2]] = (aoC + aoB + aoBC + aoCenter) * 0.25F;
        vertexLightArray[vertexOrder[3]] = (aoD + aoB + aoBD + aoCenter) * 0.25F;

        // World light is sampled at the rotated positions and raised by propagated block light;
        // the diagonal rule below uses the clear flags the other way round from the occlusion
        // step, sampling when either side is clear.
        int lightCenter = applyBlockLight(sampleLight(neighborX, neighborY, neighborZ), blockLightMap, neighborX, neighborY, neighborZ);
        int lightA = applyBlockLight(sampleLight(neighborX + relXA, neighborY + relYA, neighborZ + relZA), blockLightMap, neighborX + relXA, neighborY + relYA, neighborZ + relZA);
        int lightB = applyBlockLight(sampleLight(neighborX + relXB, neighborY + relYB, neighborZ + relZB), blockLightMap, neighborX + relXB, neighborY + relYB, neighborZ + relZB);
        int lightC = applyBlockLight(sampleLight(neighborX + relXC, neighborY + relYC, neighborZ + relZC), blockLightMap, neighborX + relXC, neighborY + relYC, neighborZ + relZC);
        int lightD = applyBlockLight(sampleLight(neighborX + relXD, neighborY + relYD, neighborZ + relZD), blockLightMap, neighborX + relXD, neighborY + relYD, neighborZ + relZD);

        int lightAC = (clearC || clearA) ? applyBlockLight(sampleLight(neighborX + relXA + relXC, neighborY + relYA + relYC, neighborZ + relZA + relZC), blockLightMap, neighborX + relXA + relXC, neighborY + relYA + relYC, neighborZ + relZA + relZC) : lightA;
        int lightAD = (clearD || clearA) ? applyBlockLight(sampleLight(neighborX + relXA + relXD, neighborY + relYA + relYD, neighborZ + relZA + relZD), blockLightMap, neighborX + relXA + relXD, neighborY + relYA + relYD, neighborZ + relZA + relZD) : lightA;
        int lightBC = (clearC || clearB) ? applyBlockLight(sampleLight(neighborX + relXB + relXC, neighborY + relYB + relYC, neighborZ + relZB + relZC), blockLightMap, neighborX + relXB + relXC, neighborY + relYB + relYC, neighborZ + relZB + relZC) : lightA;
        int lightBD = (clearD || clearB) ? applyBlockLight(sampleLight(neighborX + relXB + relXD, neighborY + relYB + relYD, neighborZ + relZB + relZD), blockLightMap, neighborX + relXB + relXD, neighborY + relYB + relYD, neighborZ + relZB + relZD) : lightA;

        combinedLightArray[vertexOrder[0]] = blendLight(lightD, lightA, lightAD, lightCenter);
        combinedLightArray[vertexOrder[1]] = blendLight(lightC, lightA, lightAC, lightCenter);
        combinedLightArray[vertexOrder[2]] = blendLight(lightC, lightB, lightBC, lightCenter);
        combinedLightArray[vertexOrder[3]] = blendLight(lightD, lightB, lightBD, lightCenter);
    }

    /**
     * Returns the state's method_26210 value. A cell with no state gives 1.0, and any exception
     * from the query also gives 1.0.
     */
    private static float getAmbientOcclusion(int localX, int localY, int localZ, Map<class_2338, class_2680> stateMap) {
        reusablePos.method_10103(localX, localY, localZ);
        class_2680 blockState = stateMap.get(reusablePos);
        if (blockState == null) return 1.0F;
        try {
            // The query uses the client's field_1687 and the fixed position
            // class_2338.field_10980, not the block's real location, so results depend only on the
            // state.
            return blockState.method_26210(client.field_1687, class_2338.field_10980);
        } catch (Exception e) {
            return 1.0F;
        }
    }

    /**
     * Opaque here means method_26230 is true and method_26193 is non-zero for the state; cells
     * with no state and failed queries count as not opaque.
     */
    private static boolean isOpaqueAt(int localX, int localY, int localZ, Map<class_2338, class_2680> stateMap) {
        reusablePos.method_10103(localX, localY, localZ);
        class_2680 blockState = stateMap.get(reusablePos);
        if (blockState == null) return false;
        try {
            return blockState.method_26230(client.field_1687, class_2338.field_10980) && blockState.method_26193(client.field_1687, class_2338.field_10980) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // Rotates ship-local coordinates by the yaw around the ship's render position and samples world light there
    private static int sampleLight(int localX, int localY, int localZ) {
        // Rotation of (localX, localZ) by the yaw around the ship's render position; Y is only
        // shifted.
        double worldX = shipX + localX * cosYaw - localZ * sinYaw;
        double worldY = shipY + localY;
        double worldZ = shipZ + localX * sinYaw + localZ * cosYaw;

        // Floor, not a cast, so a negative fraction maps to the block below: -0.5 becomes -1,
        // while a cast would give 0.
        int blockX = (int) Math.floor(worldX);
        int blockY = (int) Math.floor(worldY);
        int blockZ = (int) Math.floor(worldZ);
        // The cache is keyed by world block, so ship-local cells that rotate onto the same world
        // block share one lookup.
        long lightKey = class_2338.method_10064(blockX, blockY, blockZ);
        Integer cachedLight = lightCache.get(lightKey);
        if (cachedLight != null) return cachedLight;

        int light = class_761.method_23794(client.field_1687, lightPos.method_10103(blockX, blockY, blockZ));
        // The whole cache is cleared at the limit, so with 10,000 entries the next new sample
        // starts an empty cache.
        if (lightCache.size() >= LIGHT_CACHE_LIMIT) lightCache.clear();
        lightCache.put(lightKey, light);
        return light;
    }

    /**
     * Replaces any zero sample with the fallback, then averages the four packed values and keeps
     * bits 0–7 and 16–23. Example: 0, 32, 64 with fallback 96 give (96+32+64+96) >> 2 = 72.
     */
    private static int blendLight(int lightA, int lightB, int lightC, int lightFallback) {
        if (lightA == 0) lightA = lightFallback;
        if (lightB == 0) lightB = lightFallback;
        if (lightC == 0) lightC = lightFallback;
        return (lightA + lightB + lightC + lightFallback) >> 2 & 0xFF00FF;
    }

    /**
     * Breadth-first flood fill in ship-local coordinates. Each cell with emission above zero is
     * seeded with that level, and light loses one level per step. The result is keyed by packed
     * local position.
     */
    private static HashMap<Long, Integer> propagateBlockLight(Map<class_2338, class_2680> stateMap) {
        HashMap<Long, Integer> lightMap = new HashMap<>();
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        class_2338.class_2339 mutable = new class_2338.class_2339();

        for (Map.Entry<class_2338, class_2680> entry : stateMap.entrySet()) {
            int emission = entry.getValue().method_26213();
            if (emission <= 0) continue;
            class_2338 pos = entry.getKey();
            lightMap.put(class_2338.method_10064(pos.method_10263(), pos.method_10264(), pos.method_10260()), emission);
            queue.add(new int[]{pos.method_10263(), pos.method_10264(), pos.method_10260(), emission});
        }

        if (queue.isEmpty()) return lightMap;

        while (!queue.isEmpty()) {
            int[] current = queue.poll();
            int currentX = current[0], currentY = current[1], currentZ = current[2], currentLight = current[3];
            // Cells at level 1 or less do not spread further. Example: an emitter of 15 reaches 14
            // at one step and 1 at fourteen steps, where the spread stops.
            if (currentLight <= 1) continue;

            int nextLightLevel = currentLight - 1;
            for (class_2350 dir : class_2350.values()) {
                int neighborX = currentX + dir.method_10148();
                int neighborY = currentY + dir.method_10164();
                int neighborZ = currentZ + dir.method_10165();

                long neighborKey = class_2338.method_10064(neighborX, neighborY, neighborZ);
                Integer existingLight = lightMap.get(neighborKey);
                // A neighbour already holding an equal or higher level is skipped, so overlapping
                // sources keep the brightest value and each cell is queued only when its level
                // rises.
                if (existingLight != null && existingLight >= nextLightLevel) continue;

                mutable.method_10103(neighborX, neighborY, neighborZ);
                class_2680 neighborState = stateMap.get(mutable);
                // A cell whose state returns true from method_26225 stops the spread; cells with
                // no state, including cells outside the ship, let it through.
                if (neighborState != null && neighborState.method_26225()) continue;

                lightMap.put(neighborKey, nextLightLevel);
                queue.add(new int[]{neighborX, neighborY, neighborZ, nextLightLevel});
            }
        }
        return lightMap;
    }

    /**
     * Raises the low 16 bits of a packed light value to the propagated level shifted left by 4 and
     * keeps the upper 16 bits. Example: 0x00F00050 with level 12 becomes 0x00F000C0.
     */
    private static int applyBlockLight(int combinedLight, HashMap<Long, Integer> blockLightMap, int localX, int localY, int localZ) {
        if (blockLightMap == null || blockLightMap.isEmpty()) return combinedLight;

        Integer lightLevel = blockLightMap.get(class_2338.method_10064(localX, localY, localZ));
        if (lightLevel == null || lightLevel == 0) return combinedLight;

        int blockLight = combinedLight & 0xFFFF;
        int propagatedLight = lightLevel << 4;
        return (combinedLight & 0xFFFF0000) | Math.max(blockLight, propagatedLight);
    }

    /**
     * Raises every vertex's low 16 bits to the cell's own propagated level shifted left by 4; all
     * four vertices get the same floor.
     */
    private static void applyLightToVertices(int[] combinedLightArray, HashMap<Long, Integer> blockLightMap, int localX, int localY, int localZ) {
        if (blockLightMap == null || blockLightMap.isEmpty()) return;

        Integer ownLight = blockLightMap.get(class_2338.method_10064(localX, localY, localZ));
        int lightLevel = ownLight != null ? ownLight : 0;

        // A cell with no level of its own borrows the brightest of its six neighbours minus one.
        // For example, a neighbour at 9 gives 8 and a floor of 128, while a neighbour at 1 gives
        // nothing.
        if (lightLevel == 0) {
            int maxNeighborLight = 0;
            for (class_2350 dir : class_2350.values()) {
                Integer neighborLight = blockLightMap.get(class_2338.method_10064(localX + dir.method_10148(), localY + dir.method_10164(), localZ + dir.method_10165()));
                if (neighborLight != null && neighborLight > maxNeighborLight) maxNeighborLight = neighborLight;
            }
            if (maxNeighborLight > 1) lightLevel = maxNeighborLight - 1;
        }

        if (lightLevel <= 0) return;

        int minLight = lightLevel << 4;
        for (int i = 0; i < 4; i++) {
            int blockBrightness = combinedLightArray[i] & 0xFFFF;
            if (blockBrightness < minLight) combinedLightArray[i] = (combinedLightArray[i] & 0xFFFF0000) | minLight;
        }
    }

    /**
     * Raises every vertex's low 16 bits to the emission shifted left by 4; for example, emission
     * 15 gives at least 240, and the upper 16 bits are kept.
     */
    private static void applyEmission(int[] combinedLightArray, int emission) {
        int emissionLight = emission << 4;
        for (int i = 0; i < 4; i++) {
            int blockBrightness = combinedLightArray[i] & 0xFFFF;
            combinedLightArray[i] = (combinedLightArray[i] & 0xFFFF0000) | Math.max(blockBrightness, emissionLight);
        }
    }

    /**
     * Brightness multiplier per face value, applied by rebuildBatch to the occlusion values of
     * quads whose method_24874 is true; the stored result is reused by refreshes.
     */
    private static float faceShade(class_2350 dir) {
        return switch (dir) {
            case field_11036 -> 1.0F;
            case field_11033 -> 0.5F;
            case field_11043, field_11035 -> 0.8F;
            case field_11034, field_11039 -> 0.6F;
        };
    }

    /**
     * True only when the neighbouring cell inside the ship has a state for which method_26225 and
     * method_26234 both hold. Missing cells and failed queries leave the face visible.
     */
    private static boolean isFaceOccluded(int localX, int localY, int localZ, class_2350 dir, Map<class_2338, class_2680> stateMap) {
        reusablePos.method_10103(localX + dir.method_10148(), localY + dir.method_10164(), localZ + dir.method_10165());
        class_2680 neighborState = stateMap.get(reusablePos);
        if (neighborState == null) return false;
        try {
            return neighborState.method_26225() && neighborState.method_26234(client.field_1687, class_2338.field_10980);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns a packed RGB tint for a quad's tint index. A negative index, and any block not
     * matched below, return 16777215, which splits into 1.0 per channel and leaves the quad color
     * unchanged.
     */
    private static int tintColor(class_2680 blockState, int tintIndex) {
        if (tintIndex < 0) return 16777215;
        class_2248 block = blockState.method_26204();

        // These blocks, and the block checked after the fixed value below, share one class_1933
        // color computed from the fixed pair 0.8, 0.4, so the tint does not follow the world
        // location.
        if (block == class_2246.field_10219 || block == class_2246.field_10479 || block == class_2246.field_10214 || block == class_2246.field_10112 || block == class_2246.field_10313 || block == class_2246.field_10128) {
            return class_1933.method_8377(0.8D, 0.4D);
        }
        if (block instanceof class_2397 || block == class_2246.field_10597) {
            return class_1926.method_8341();
        }
        if (block == class_2246.field_10382 || block == class_2246.field_27097) {
            return 4159204;
        }
        if (block == class_2246.field_10424) {
            return class_1933.method_8377(0.8D, 0.4D);
        }
        return 16777215;
    }

    /**
     * What rebuildBatch records per face, or per unassigned quad, so refreshBatch can rewrite the
     * same quads without the state map. The quads, vertexLight and tint arrays are parallel and
     * indexed by quad.
     */
    public static class RenderBatch {
        /**
         * Chooses the solid or cutout buffer for every quad of this batch during a refresh.
         */
        boolean useSolidBuffer;
        /**
         * Float translation of the block from the ship origin, pushed onto the pose before the
         * quads are written.
         */
        float offsetX;
        float offsetY;
        float offsetZ;
        /**
         * Local cell used to look up block light and, with faceIndex, to find the cells sampled
         * for world light.
         */
        int blockX;
        int blockY;
        int blockZ;
        /**
         * Face index from method_10146, used for the neighbour and vertex-order tables and turned
         * back into a face value with method_10143.
         */
        int faceIndex;
        int emission;
        /**
         * Whether each of the face's four side cells was not opaque at rebuild time;
         * computeQuadLight uses them to decide which diagonals to sample.
         */
        boolean cornerA;
        boolean cornerB;
        boolean cornerC;
        boolean cornerD;
        class_777[] quads;
        /**
         * Per-quad occlusion values already multiplied by face shade, one array of four per quad.
         */
        float[][] vertexLight;
        float[] redTint;
        float[] greenTint;
        float[] blueTint;
    }
}
