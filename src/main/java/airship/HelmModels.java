/*
 * Declares three model keys for the helm and its base and wheel parts, together with matching
 * block-path identifiers. register hands the keys to Fabric's model loading registry so that
 * HelmRenderer can later fetch them by the same keys.
 */
package airship;

import net.fabricmc.fabric.api.client.model.ModelLoadingRegistry;
import net.minecraft.class_1091;
import net.minecraft.class_2960;

public class HelmModels {

    public static final class_1091 HELM_MODEL = new class_1091("votiveairships", "helm", "inventory");
    public static final class_1091 HELM_BASE_MODEL = new class_1091("votiveairships", "helm_base", "inventory");
    public static final class_1091 HELM_WHEEL_MODEL = new class_1091("votiveairships", "helm_wheel", "inventory");

    public static final class_2960 HELM_MODEL_ID = new class_2960("votiveairships", "block/helm");
    public static final class_2960 HELM_BASE_MODEL_ID = new class_2960("votiveairships", "block/helm_base");
    public static final class_2960 HELM_WHEEL_MODEL_ID = new class_2960("votiveairships", "block/helm_wheel");

    public static void register() {
        // The provider is called during model loading, so register must run before that pass or
        // HelmRenderer's lookups will not find these keys.
        ModelLoadingRegistry.INSTANCE.registerModelProvider((manager, out) -> {
            out.accept(HELM_MODEL);
            out.accept(HELM_BASE_MODEL);
            out.accept(HELM_WHEEL_MODEL);
        });
    }
}
