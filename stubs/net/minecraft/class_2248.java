package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for the Minecraft client (host): a block. Its properties come from its name (air is empty; glowstone
 * and lantern give light 15; the ladder is climbable and thin; glass is see-through); every other block is a full opaque cube.
 */
public class class_2248 {
	private final class_2960 id;
	private final String path;
	private final Map<SortedMap<String, String>, class_2680> states = new HashMap<>();
	private final class_2680 defaultState;

	class_2248(class_2960 id) {
		this.id = id;
		String p = id.toString();
		this.path = p.substring(p.indexOf(':') + 1);
		this.defaultState = state(new TreeMap<>());
	}

	/** Registry side: leaves are {@link class_2397}, the rest plain blocks. */
	static class_2248 create(class_2960 id) {
		return id.toString().endsWith("_leaves") ? new class_2397(id) : new class_2248(id);
	}

	/** The state with no properties set. */
	public class_2680 method_9564() {
		return defaultState;
	}

	/** The one state of this block with these properties. */
	synchronized class_2680 state(SortedMap<String, String> properties) {
		return states.computeIfAbsent(properties, p -> new class_2680(this, Collections.unmodifiableSortedMap(new TreeMap<>(p))));
	}

	int luminance() {
		return path.equals("glowstone") || path.equals("lantern") ? 15 : 0;
	}

	boolean isIn(class_3481 tag) {
		return path.equals("ladder");
	}

	/** Fills the whole cell and hides what is behind it. */
	boolean opaque() {
		return !path.equals("air") && luminance() == 0 && !path.equals("ladder") && !path.endsWith("glass");
	}

	class_265 outline(Map<String, String> props) {
		if (path.equals("air")) return class_265.EMPTY;
		if (path.equals("ladder")) {
			return switch (props.getOrDefault("facing", "north")) {
				case "south" -> box(0, 0, 0, 16, 16, 3);
				case "west" -> box(13, 0, 0, 16, 16, 16);
				case "east" -> box(0, 0, 0, 3, 16, 16);
				default -> box(0, 0, 13, 16, 16, 16);
			};
		}
		return class_265.FULL_CUBE;
	}

	private static class_265 box(int x1, int y1, int z1, int x2, int y2, int z2) {
		return new class_265(List.of(new class_238(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0)));
	}

	/** The block's id, e.g. "minecraft:stone". */
	@Override
	public String toString() {
		return id.toString();
	}
}
