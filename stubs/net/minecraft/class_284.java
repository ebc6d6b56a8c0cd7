package net.minecraft;

/** Stand-in for the Minecraft client (host): a shader uniform; values are only recorded. */
public class class_284 {
	private final float[] values = new float[3];
	private boolean uploaded;

	/** set */
	public void method_1249(float x, float y, float z) {
		values[0] = x;
		values[1] = y;
		values[2] = z;
		uploaded = false;
	}

	/** upload */
	public void method_1300() {
		uploaded = true;
	}
}
