package net.minecraft;

/** Stand-in for the Minecraft client (host): an item, known by its id (made by {@link class_1802#byName}). */
public class class_1792 {
	private final String id;

	class_1792(String id) {
		this.id = id;
	}

	/** The item's id, e.g. "minecraft:flint". */
	@Override
	public String toString() {
		return id;
	}
}
