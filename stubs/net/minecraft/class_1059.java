package net.minecraft;

/** Stand-in for the Minecraft client (host): the sprite atlas id the mod binds. */
public class class_1059 {
	/** block atlas */
	public static final class_2960 field_5275 = new class_2960("minecraft", "textures/atlas/blocks.png");
}
