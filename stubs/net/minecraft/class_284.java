package net.minecraft;

/** Stand-in for the Minecraft client (host): a shader uniform; nothing reads its values here. */
public class class_284 {
	/** set */
	public void method_1249(float x, float y, float z) {
	}

	/** upload */
	public void method_1300() {
	}
}
