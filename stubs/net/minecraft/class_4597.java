package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Out;

/** Stand-in for the Minecraft client (host): vertex consumer provider; the immediate one prints what each layer drew. */
public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);

	/** Immediate provider: one buffer per layer, drawn (printed) when flushed. */
	class class_4598 implements class_4597 {
		private final Map<class_1921, class_287> pending = new LinkedHashMap<>();

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			class_287 buffer = pending.computeIfAbsent(layer, l -> new class_287(256));
			if (!buffer.building) {
				buffer.method_1328(layer.mode, null);
			}
			return buffer;
		}

		/** draw one layer */
		public void method_22994(class_1921 layer) {
			class_287 buffer = pending.get(layer);
			if (buffer == null || !buffer.building) {
				return;
			}
			class_287.class_7433 built = buffer.method_43575();
			if (built != null) {
				Out.print("render", "layer " + layer + ": " + built.describe());
			}
		}

		/** draw all layers */
		public void method_22993() {
			for (class_1921 layer : pending.keySet()) {
				method_22994(layer);
			}
		}
	}
}
