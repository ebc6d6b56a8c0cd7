/*
 * Draws a helm model at each frame (a class_1533 entity) whose stack matches class_1802.field_8145
 * and carries CustomModelData 564342, in the pass after entities are rendered. Every frame render
 * checks a wall-clock timer and rebuilds the shared markers list at most once a second, then walks
 * that list. For each frame it picks a facing from the frame's rotation value and draws the model
 * if the frame is within 64 units of the camera. Models are looked up lazily from the keys
 * HelmModels registers. loadModels sets ready before it tries, so a failed lookup is never retried
 * and a plain fallback block is drawn instead.
 */
package airship;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1087;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_761;
import net.minecraft.class_776;
import net.minecraft.class_7833;

public class HelmRenderer {

    private static final class_310 client = class_310.method_1551();

    /**
     * Filled by loadModels and volatile so that values written inside the synchronized load are
     * visible to render. Null means the lookup threw or returned the same object as method_4744().
     */
    private static volatile class_1087 helmModel;
    private static volatile class_1087 helmBaseModel;
    private static volatile class_1087 helmWheelModel;
    /**
     * Set at the start of loadModels and never cleared, so the lookup runs at most once.
     */
    private static volatile boolean ready = false;
    private static final int MARKER_MODEL_DATA = 564342;
    /**
     * Rebuilt by scanMarkers and read by render, and both run only inside the render callback.
     */
    private static final List<class_1533> markers = new ArrayList<>();
    /**
     * Starts at 0, so the first rendered frame always scans. After a scan at 5000 ms, the next
     * scan happens on the first frame later than 6000 ms.
     */
    private static long lastScan = 0L;
    private static final long SCAN_INTERVAL = 1000L;
    private static final double MAX_RENDER_DISTANCE = 64.0;

    public static void register() {
        // The START hook calls loadModels before the first entity pass. Once ready is set, it does
        // nothing.
        WorldRenderEvents.AFTER_ENTITIES.register(HelmRenderer::render);
        WorldRenderEvents.START.register(context -> {
            if (!ready) {
                loadModels();
            }
        });
    }

    private static void render(WorldRenderContext context) {
        // Without a world and player nothing is drawn, which also keeps scanMarkers and the light
        // lookup away from a null world.
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        class_4587 matrices = context.matrixStack();
        class_4597.class_4598 consumers = client.method_22940().method_23000();
        class_243 cameraPos = context.camera().method_19326();
        float tickDelta = context.tickDelta();

        long now = System.currentTimeMillis();
        if (now - lastScan > SCAN_INTERVAL) {
            scanMarkers();
            lastScan = now;
        }

        if (markers.isEmpty()) {
            return;
        }

        for (class_1533 frame : markers) {
            // The list can be up to a second old, so each frame is checked again here before use.
            if (frame.method_31481()) continue;
            class_243 pos = frame.method_30950(tickDelta);
            // Straight-line distance, so a frame 70 units from the camera is skipped and one
            // exactly 64 away is still drawn.
            if (pos.method_1022(cameraPos) > MAX_RENDER_DISTANCE) continue;
            // the frame's item rotation selects the helm's facing
            String direction;
            // Rotation values other than 2, 4 and 6, including 0 and all odd values, fall through
            // to SOUTH.
            switch (frame.method_6934()) {
                case 2:
                    direction = "WEST";
                    break;
                case 4:
                    direction = "NORTH";
                    break;
                case 6:
                    direction = "EAST";
                    break;
                default:
                    direction = "SOUTH";
                    break;
            }
            renderMarker(matrices, consumers, frame, direction, cameraPos, tickDelta);
        }
        // Called once, after every marker has written into the shared consumers.
        consumers.method_22993();
    }

    private static void scanMarkers() {
        // Cleared first, so a null world leaves an empty list and render draws nothing.
        markers.clear();
        if (client.field_1687 == null) return;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (!(entity instanceof class_1533 frame)) continue;
            class_1799 stack = frame.method_6940();
            // A frame qualifies only with a non-empty class_1802.field_8145 stack whose NBT holds
            // CustomModelData equal to MARKER_MODEL_DATA. Unlike ShipMarkers, no item id is
            // checked here.
            if (stack.method_7960() || !stack.method_31574(class_1802.field_8145)) continue;
            class_2487 nbt = stack.method_7969();
            if (nbt == null || !nbt.method_10545("CustomModelData")) continue;
            if (nbt.method_10550("CustomModelData") == MARKER_MODEL_DATA) {
                markers.add(frame);
            }
        }
    }

    private static void renderMarker(class_4587 matrices, class_4597 consumers, class_1533 frame, String direction, class_243 cameraPos, float tickDelta) {
        class_243 pos = frame.method_30950(tickDelta);
        matrices.method_22903();
        // The offset is taken relative to the camera position, and the extra 0.25 lifts the model
        // above the frame's position.
        matrices.method_22904(pos.field_1352 - cameraPos.field_1352, pos.field_1351 - cameraPos.field_1351 + 0.25, pos.field_1350 - cameraPos.field_1350);
        float rotation = facingToRotation(direction);
        // The rotation is the negated facing angle, so WEST turns by -90 degrees.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-rotation));
        // Because this shift comes after the rotation, it centres the unit-sized model on the
        // pivot, so the model turns about its middle rather than its corner.
        matrices.method_22904(-0.5, 0.0, -0.5);
        // This covers frames drawn before the START hook has run, and ready prevents a second
        // lookup.
        if (!ready) {
            loadModels();
        }
        class_776 blockRenderer = client.method_1541();
        // Prefers the full helm, then the base, then the wheel. Only one model is ever drawn.
        class_1087 model = helmModel != null ? helmModel : (helmBaseModel != null ? helmBaseModel : helmWheelModel);
        if (model != null) {
            try {
                // Flooring keeps negative coordinates in the correct cell, so -0.3 becomes -1
                // rather than 0.
                class_2338 blockPos = new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
                // Combines method_23794 for the floored position with ShipLevels.maxLevelNear at
                // the exact point, using ShipLevels.packLevel.
                int light = ShipLevels.packLevel(
                        class_761.method_23794(client.field_1687, blockPos),
                        ShipLevels.maxLevelNear(pos.field_1352, pos.field_1351, pos.field_1350, 0.0f)
                );
                blockRenderer.method_3350().method_3367(
                        matrices.method_23760(),
                        consumers.getBuffer(class_1921.method_23581()),
                        null,
                        model,
                        1.0f, 1.0f, 1.0f,
                        light,
                        class_4608.field_21444
                );
            } catch (Exception ex) {
                // Any exception while drawing the model switches to the fallback block, so the
                // loop over the other markers still continues.
                renderFallbackBlock(matrices, consumers, blockRenderer);
            }
        } else {
            renderFallbackBlock(matrices, consumers, blockRenderer);
        }
        // Runs on every path, so the method_22903 call above is always matched.
        matrices.method_22909();
    }

    /**
     * The default of 0 equals SOUTH, which matches the default case in render.
     */
    private static float facingToRotation(String direction) {
        float rotation;
        switch (direction) {
            case "SOUTH":
                rotation = 0.0F;
                break;
            case "WEST":
                rotation = 90.0F;
                break;
            case "NORTH":
                rotation = 180.0F;
                break;
            case "EAST":
                rotation = 270.0F;
                break;
            default:
                rotation = 0.0F;
                break;
        }
        return rotation;
    }

    /**
     * Synchronizing with the ready check means concurrent callers run the lookup only once.
     * Setting ready before the try means an exception also stops further attempts.
     */
    private static synchronized void loadModels() {
        if (ready) return;
        ready = true;

        try {
            if (client.method_1554() != null) {
                class_1087 model = client.method_1554().method_4742(HelmModels.HELM_MODEL);
                // A result identical to method_4744() is treated as not found, so the chain in
                // renderMarker moves on to the next model.
                if (model != null && model != client.method_1554().method_4744()) {
                    helmModel = model;
                } else {
                    helmModel = null;
                }

                model = client.method_1554().method_4742(HelmModels.HELM_BASE_MODEL);
                if (model != null && model != client.method_1554().method_4744()) {
                    helmBaseModel = model;
                } else {
                    helmBaseModel = null;
                }

                model = client.method_1554().method_4742(HelmModels.HELM_WHEEL_MODEL);
                if (model != null && model != client.method_1554().method_4744()) {
                    helmWheelModel = model;
                } else {
                    helmWheelModel = null;
                }
            }
        } catch (Exception ex) {
            // Any failure clears all three models, which leaves renderFallbackBlock as the only
            // path.
            helmModel = null;
            helmBaseModel = null;
            helmWheelModel = null;
        }
    }

    /**
     * Draws the default state of class_2246.field_10620 in place of the helm. Errors are
     * swallowed, so a failing fallback simply draws nothing.
     */
    private static void renderFallbackBlock(class_4587 matrices, class_4597 consumers, class_776 blockRenderer) {
        try {
            // 15728880 is full-bright packed light
            blockRenderer.method_3353(
                    class_2246.field_10620.method_9564(),
                    matrices,
                    consumers,
                    15728880,
                    class_4608.field_21444
            );
        } catch (Exception ignored) {
        }
    }
}
