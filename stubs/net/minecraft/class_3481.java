package net.minecraft;

/** Stand-in for the Minecraft client (host): a block tag; the block table says which blocks carry it. */
public class class_3481 {
	/** Climbable blocks (ladders, vines, scaffolding). */
	public static final class_3481 field_22414 = new class_3481("climbable");

	private final String name;

	private class_3481(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return "#minecraft:" + name;
	}
}
