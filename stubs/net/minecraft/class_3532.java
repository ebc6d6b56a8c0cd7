package net.minecraft;

/** Stand-in for the Minecraft client (host): the math helper this mod calls. */
public final class class_3532 {
	private class_3532() {
	}

	/** Largest int not above the value. */
	public static int method_15357(double v) {
		return (int) Math.floor(v);
	}
}
