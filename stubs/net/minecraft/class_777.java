package net.minecraft;

/** Stand-in for the Minecraft client (host): a baked quad, 4 vertices of 8 ints (x, y, z as float bits first). */
public class class_777 {
	private final int[] data;
	private final int tintIndex;
	private final class_2350 face;
	private final boolean shade;

	public class_777(int[] data, int tintIndex, class_2350 face, boolean shade) {
		this.data = data;
		this.tintIndex = tintIndex;
		this.face = face;
		this.shade = shade;
	}

	/** vertex data */
	public int[] method_3357() {
		return data;
	}

	/** face */
	public class_2350 method_3358() {
		return face;
	}

	/** has tint */
	public boolean method_3360() {
		return tintIndex != -1;
	}

	/** tint index */
	public int method_3359() {
		return tintIndex;
	}

	/** shaded */
	public boolean method_24874() {
		return shade;
	}
}
