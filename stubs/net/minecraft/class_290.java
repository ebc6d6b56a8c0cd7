package net.minecraft;

/** Stand-in for the Minecraft client (host): the vertex formats the mod names. */
public class class_290 {
	public static final class_293 field_1576 = new class_293();
	public static final class_293 field_1590 = new class_293();
}
