package net.minecraft;

/** Stand-in for the Minecraft client (host): overlay texture coordinates. */
public class class_4608 {
	/** no overlay */
	public static final int field_21444 = 10 << 16;
}
