package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): the block render manager; block models are unit cubes. */
public class class_776 {
	private final Map<String, class_1087> models = new HashMap<>();
	private final ModelRenderer renderer = new ModelRenderer();

	/** model of a block state */
	public class_1087 method_3349(class_2680 state) {
		return models.computeIfAbsent(String.valueOf(state), class_1087::cube);
	}

	/** the model renderer */
	public ModelRenderer method_3350() {
		return renderer;
	}

	/** a block drawn like an entity */
	public void method_3353(class_2680 state, class_4587 matrices, class_4597 consumers, int light, int overlay) {
		renderer.method_3367(matrices.method_23760(), consumers.getBuffer(class_4696.method_23679(state)), state, method_3349(state), 1.0F, 1.0F, 1.0F, light, overlay);
	}

	/** Puts a model's quads into a consumer and prints which model was drawn where. */
	public static final class ModelRenderer {
		public void method_3367(class_4587.class_4665 entry, class_4588 consumer, class_2680 state, class_1087 model, float red, float green, float blue, int light, int overlay) {
			float[] brightness = {1.0F, 1.0F, 1.0F, 1.0F};
			int[] lights = {light, light, light, light};
			int quads = 0;
			for (class_777 quad : model.method_4707(state, null, null)) {
				consumer.method_22920(entry, quad, brightness, red, green, blue, lights, overlay, false);
				quads++;
			}
			for (class_2350 face : class_2350.values()) {
				for (class_777 quad : model.method_4707(state, face, null)) {
					consumer.method_22920(entry, quad, brightness, red, green, blue, lights, overlay, false);
					quads++;
				}
			}
			Out.print("render", "model " + model + " at " + Frame.place(entry.method_23761()) + ", " + quads + " quads");
		}
	}
}
