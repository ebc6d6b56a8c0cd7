/*
 * Draws a two-part model at a given position and yaw: the main model, then the secondary model
 * turned by a separate headYaw around a fixed pivot. Both models are fetched lazily by loadModels,
 * which renderModel, getMainModel and getSecondaryModel all call on first use. If either model is
 * absent, or drawing throws, one fallback block state is drawn instead. renderModel pairs each
 * matrix push with a pop, including on the exception path.
 */
package airship;

import net.minecraft.class_1087;
import net.minecraft.class_1091;
import net.minecraft.class_1921;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_776;
import net.minecraft.class_7833;

public class ShipModelRenderer {

    private static final class_310 client = class_310.method_1551();

    /**
     * Written only inside the synchronized loadModels. It is volatile so renderModel, which reads
     * it without the lock, sees the stored value. Null means the model was not found or the load
     * failed.
     */
    private static volatile class_1087 mainModel;

    private static volatile class_1087 secondaryModel;

    /**
     * Set to true before the lookup runs, so a failed or empty load is never retried for the life
     * of the class. The models then stay null and only the fallback is drawn.
     */
    private static volatile boolean modelsLoaded = false;

    private static final class_1091 mainModelId = HelmModels.HELM_BASE_MODEL;
    private static final class_1091 secondaryModelId = HelmModels.HELM_WHEEL_MODEL;

    public static void renderModel(class_4587 matrices, class_4597 consumer, int light, class_243 renderPos, float renderYaw, float headYaw) {
        matrices.method_22903();

        matrices.method_22904(renderPos.field_1352, renderPos.field_1351, renderPos.field_1350);

        matrices.method_22907(class_7833.field_40716.rotationDegrees(renderYaw));

        // This unlocked check avoids taking the lock on every frame; loadModels checks the flag
        // again under the lock.
        if (!modelsLoaded) {
            loadModels();
        }

        class_776 blockRenderer = client.method_1541();

        // Both models must be present. If only one loaded, neither is drawn and the fallback is
        // used.
        if (mainModel != null && secondaryModel != null) {
            boolean innerPushed = false;
            try {
                blockRenderer.method_3350().method_3367(
                        matrices.method_23760(),
                        consumer.getBuffer(class_1921.method_23581()),
                        null,
                        mainModel,
                        1.0f, 1.0f, 1.0f,
                        light,
                        class_4608.field_21444
                );

                matrices.method_22903();
                innerPushed = true;

                // Translate to the pivot, rotate, then translate back, so headYaw turns the
                // secondary model about that point instead of the model origin.
                matrices.method_22904(0.575, 0.5397, 0.4375);
                matrices.method_22907(class_7833.field_40718.rotationDegrees(headYaw));
                matrices.method_22904(-0.575, -0.5397, -0.4375);

                blockRenderer.method_3350().method_3367(
                        matrices.method_23760(),
                        consumer.getBuffer(class_1921.method_23581()),
                        null,
                        secondaryModel,
                        1.0f, 1.0f, 1.0f,
                        light,
                        class_4608.field_21444
                );

                matrices.method_22909();
            } catch (Exception e) {
                // The inner pop is the try's last step, so a throw after the inner push skipped it.
                if (innerPushed) matrices.method_22909();
                renderFallback(matrices, consumer, light, blockRenderer);
            }
        } else {
            renderFallback(matrices, consumer, light, blockRenderer);
        }

        matrices.method_22909();
    }

    public static class_1087 getMainModel() {
        if (!modelsLoaded) {
            loadModels();
        }
        return mainModel;
    }

    public static class_1087 getSecondaryModel() {
        if (!modelsLoaded) {
            loadModels();
        }
        return secondaryModel;
    }

    /**
     * Synchronized together with the early return, so concurrent first calls run the lookup once.
     */
    private static synchronized void loadModels() {
        if (modelsLoaded) return;
        modelsLoaded = true;

        try {
            // When this call returns null, nothing is assigned, but the flag is already set, so
            // both models remain null for good.
            if (client.method_1554() != null) {
                class_1087 main = client.method_1554().method_4742(mainModelId);
                // A null result and the value of method_4744 are both treated as not found.
                if (main != null && main != client.method_1554().method_4744()) {
                    mainModel = main;
                } else {
                    mainModel = null;
                }

                class_1087 secondary = client.method_1554().method_4742(secondaryModelId);
                if (secondary != null && secondary != client.method_1554().method_4744()) {
                    secondaryModel = secondary;
                } else {
                    secondaryModel = null;
                }
            }
        } catch (Exception e) {
            mainModel = null;
            secondaryModel = null;
            e.printStackTrace();
        }
    }

    /**
     * Every exception is swallowed here, so a fallback failure never escapes renderModel.
     */
    private static void renderFallback(class_4587 matrices, class_4597 consumer, int light, class_776 blockRenderer) {
        try {
            class_2680 fallback = class_2246.field_10620.method_9564();
            blockRenderer.method_3353(fallback, matrices, consumer, light, class_4608.field_21444);
        } catch (Exception ignored) {
        }
    }
}
