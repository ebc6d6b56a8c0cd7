package net.minecraft;

import java.util.UUID;

/** Stand-in for the Minecraft client (host): an item frame holding an item stack, with its rotation (0-7). */
public class class_1533 extends class_1297 {
	private final class_1799 stack;
	private final int rotation;

	public class_1533(class_1937 world, double x, double y, double z, int rotation, class_1799 stack) {
		super(world, "frame", UUID.nameUUIDFromBytes(("frame " + x + " " + y + " " + z).getBytes()));
		this.rotation = rotation;
		this.stack = stack;
		placeAt(x, y, z);
	}

	public class_1799 method_6940() {
		return stack;
	}

	public int method_6934() {
		return rotation;
	}
}
