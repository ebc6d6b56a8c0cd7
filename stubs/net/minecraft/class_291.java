package net.minecraft;

import org.joml.Matrix4f;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): a GL vertex buffer; uploads, draws and closes are printed. */
public class class_291 implements AutoCloseable {
	private static int nextId = 1;
	private static class_291 bound;
	private final int id = nextId++;
	private class_287.class_7433 data;

	/** bind */
	public void method_1353() {
		bound = this;
	}

	/** unbind */
	public static void method_1354() {
		bound = null;
	}

	/** upload */
	public void method_1352(class_287.class_7433 built) {
		data = built;
		Out.print("render", "upload vertex buffer #" + id + ": " + built.describe() + (bound == this ? "" : " (not bound)"));
	}

	/** draw with a shader */
	public void method_34427(Matrix4f modelView, Matrix4f projection, class_5944 shader) {
		String what = data == null ? "empty" : data.describe();
		Out.print("render", "draw vertex buffer #" + id + ": " + what + ", shader " + shader + ", at " + Frame.place(modelView));
	}

	@Override
	public void close() {
		Out.print("render", "close vertex buffer #" + id);
	}
}
