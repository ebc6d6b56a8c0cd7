package net.minecraft;

/** Stand-in for the Minecraft client (host): foliage colours. */
public final class class_1926 {
	private class_1926() {
	}

	/** The default foliage colour (0xRRGGBB). */
	public static int method_8341() {
		return 0x48B518;
	}
}
