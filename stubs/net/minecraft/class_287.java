package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Stand-in for the Minecraft client (host): a buffer builder that counts the vertices it is given. */
public class class_287 implements class_4588 {
	boolean building;
	private class_293.class_5596 mode = class_293.class_5596.field_27382;
	private class_293 format;
	private int vertices;

	public class_287(int initialCapacity) {
	}

	/** begin */
	public void method_1328(class_293.class_5596 drawMode, class_293 vertexFormat) {
		building = true;
		mode = drawMode;
		format = vertexFormat;
		vertices = 0;
	}

	/** end; null when nothing was added */
	public class_7433 method_43575() {
		building = false;
		if (vertices == 0) {
			return null;
		}
		class_7433 built = new class_7433(mode, format, vertices);
		vertices = 0;
		return built;
	}

	@Override
	public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
		return this;
	}

	@Override
	public class_4588 method_22915(float red, float green, float blue, float alpha) {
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
		final class_293 format;
		final int vertices;

		class_7433(class_293.class_5596 mode, class_293 format, int vertices) {
			this.mode = mode;
			this.format = format;
			this.vertices = vertices;
		}

		/** Host: "6 quads" / "12 lines". */
		String describe() {
			return vertices / mode.size + " " + mode.label;
		}
	}
}
