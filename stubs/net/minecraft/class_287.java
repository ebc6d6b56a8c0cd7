package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the Minecraft client (host): a buffer builder that counts the vertices it is given. */
public class class_287 implements class_4588 {
	boolean building;
	private class_293.class_5596 mode;
	private int vertices;
	private int color;
	/** Host: the smallest and largest (camera-relative) vertex since begin. */
	private final float[] box = new float[6];

	public class_287(int initialCapacity) {
	}

	/** begin */
	public void method_1328(class_293.class_5596 drawMode, class_293 vertexFormat) {
		building = true;
		mode = drawMode;
		vertices = 0;
		java.util.Arrays.fill(box, 0, 3, Float.MAX_VALUE);
		java.util.Arrays.fill(box, 3, 6, -Float.MAX_VALUE);
	}

	/** end; null when nothing was added */
	public class_7433 method_43575() {
		building = false;
		if (vertices == 0) {
			return null;
		}
		class_7433 built = new class_7433(mode, vertices, color);
		built.box = box.clone();
		vertices = 0;
		return built;
	}

	@Override
	public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
		Vector3f v = matrix.transformPosition(x, y, z, new Vector3f());
		for (int i = 0; i < 3; i++) {
			box[i] = Math.min(box[i], v.get(i));
			box[i + 3] = Math.max(box[i + 3], v.get(i));
		}
		return this;
	}

	@Override
	public class_4588 method_22915(float red, float green, float blue, float alpha) {
		color = (int) (alpha * 255) << 24 | (int) (red * 255) << 16 | (int) (green * 255) << 8 | (int) (blue * 255);
		return this;
	}

	@Override
	public class_4588 method_23763(Matrix3f matrix, float x, float y, float z) {
		return this;
	}

	@Override
	public void method_1344() {
		vertices++;
	}

	/** What one begin/end produced. */
	public static class class_7433 {
		final class_293.class_5596 mode;
		final int vertices;
		final int color;
		/** Host: the vertices' bounds, min x y z then max x y z (camera-relative). */
		float[] box;

		class_7433(class_293.class_5596 mode, int vertices, int color) {
			this.mode = mode;
			this.vertices = vertices;
			this.color = color;
		}

		/** Host: "6 quads" / "12 lines #99B22626" (lines with the last colour given, ARGB). */
		String describe() {
			return vertices / mode.size + " " + mode.label + (mode == class_293.class_5596.field_29344 ? " " + standin.Frame.hex(color) : "");
		}
	}
}
