package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the Minecraft client (host): the items this mod names, plus a lookup by name for the host. */
public final class class_1802 {
	private static final Map<String, class_1792> ITEMS = new HashMap<>();
	/** Plain (non-block) items among the names a session may use; other names are block items. */
	private static final Set<String> PLAIN = Set.of("air", "flint", "stick");

	/** The item the ship markers are made of. */
	public static final class_1792 field_8145 = byName("flint");

	private class_1802() {
	}

	/**
	 * Host side: the item named "flint" or "minecraft:flint". Known plain items are plain items; any other name is
	 * the block item of that block.
	 */
	public static synchronized class_1792 byName(String name) {
		String id = new class_2960(name).toString();
		String path = id.substring(id.indexOf(':') + 1);
		return ITEMS.computeIfAbsent(id, k -> PLAIN.contains(path) ? new class_1792(k) : new class_1747(class_2246.byName(k)));
	}
}
