package net.minecraft;

/** Stand-in for the Minecraft client (host): the blocks this mod names, plus a lookup by name for the host. */
public final class class_2246 {
	public static final class_2248 field_10124 = byName("air");
	public static final class_2248 field_10340 = byName("stone");
	public static final class_2248 field_10620 = byName("oak_fence");
	public static final class_2248 field_10219 = byName("grass_block");
	public static final class_2248 field_10479 = byName("grass");
	public static final class_2248 field_10214 = byName("tall_grass");
	public static final class_2248 field_10112 = byName("fern");
	public static final class_2248 field_10313 = byName("large_fern");
	public static final class_2248 field_10128 = byName("potted_fern");
	public static final class_2248 field_10424 = byName("sugar_cane");
	public static final class_2248 field_10597 = byName("vine");
	public static final class_2248 field_10382 = byName("water");
	public static final class_2248 field_27097 = byName("water_cauldron");

	private class_2246() {
	}

	/** Host side: the block named "stone" or "minecraft:stone". */
	public static class_2248 byName(String name) {
		return class_7923.field_41175.method_10223(new class_2960(name));
	}
}
