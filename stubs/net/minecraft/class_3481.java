package net.minecraft;

/** Stand-in for the Minecraft client (host): a block tag; the block table says which blocks carry it. */
public class class_3481 {
	/** Climbable blocks (here the ladder). */
	public static final class_3481 field_22414 = new class_3481();

	private class_3481() {
	}
}
