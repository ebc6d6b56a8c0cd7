package net.minecraft;

/** Stand-in for the Minecraft client (host): the world renderer's packed-light lookup (sky always 15). */
public class class_761 {
	public static int method_23794(class_1937 world, class_2338 pos) {
		int block = world.method_8314(class_1944.field_9282, pos);
		return 15 << 20 | block << 4;
	}
}
