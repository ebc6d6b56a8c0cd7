package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for the Minecraft client (host): a vertex consumer; the stand-in ones only count vertices. */
public interface class_4588 {
	/** vertex position */
	class_4588 method_22918(Matrix4f matrix, float x, float y, float z);

	/** colour */
	class_4588 method_22915(float red, float green, float blue, float alpha);

	/** normal */
	class_4588 method_23763(Matrix3f matrix, float x, float y, float z);

	/** end of vertex */
	void method_1344();

	/** one baked quad, four vertices */
	default void method_22920(class_4587.class_4665 entry, class_777 quad, float[] brightness, float red, float green, float blue, int[] lights, int overlay, boolean useQuadColor) {
		int[] data = quad.method_3357();
		for (int i = 0; i < 4; i++) {
			method_22918(entry.method_23761(), Float.intBitsToFloat(data[i * 8]), Float.intBitsToFloat(data[i * 8 + 1]), Float.intBitsToFloat(data[i * 8 + 2]))
					.method_22915(red * brightness[i], green * brightness[i], blue * brightness[i], 1.0F)
					.method_1344();
		}
	}
}
