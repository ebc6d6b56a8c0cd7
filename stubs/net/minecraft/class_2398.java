package net.minecraft;

/** Stand-in for the Minecraft client (host): particle types; each one is also a particle to add, printed by its id. */
public class class_2398 {
	/** the wake particle the mod spawns behind ships */
	public static final class_2398 field_11202 = new class_2398("minecraft:wake");
	/** block particles (see class_2388) */
	public static final class_2398 field_11217 = new class_2398("minecraft:block");

	private final String id;

	public class_2398(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
