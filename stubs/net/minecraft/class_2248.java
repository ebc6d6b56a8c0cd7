package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for the Minecraft client (host): a block. Its properties come from a small table by name (air and fluids
 * are empty; light emitters; climbable blocks; a few thin shapes); every other block is a full opaque cube.
 */
public class class_2248 {
	private static final Set<String> EMPTY = Set.of("air", "cave_air", "void_air", "water", "lava", "bubble_column");
	private static final Map<String, Integer> LIGHT = Map.ofEntries(
			Map.entry("glowstone", 15), Map.entry("lantern", 15), Map.entry("sea_lantern", 15),
			Map.entry("jack_o_lantern", 15), Map.entry("shroomlight", 15), Map.entry("lava", 15),
			Map.entry("beacon", 15), Map.entry("campfire", 15), Map.entry("torch", 14), Map.entry("wall_torch", 14),
			Map.entry("end_rod", 14), Map.entry("soul_lantern", 10), Map.entry("soul_torch", 10),
			Map.entry("soul_wall_torch", 10));
	private static final Set<String> CLIMBABLE = Set.of("ladder", "vine", "scaffolding", "twisting_vines",
			"weeping_vines", "cave_vines");
	/** Blocks you walk through: no collision box, and a small outline. */
	private static final Set<String> PASSABLE = Set.of("torch", "wall_torch", "soul_torch", "soul_wall_torch", "vine",
			"grass", "short_grass", "tall_grass", "fern", "large_fern", "sugar_cane");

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
		return LIGHT.getOrDefault(path, 0);
	}

	boolean isIn(class_3481 tag) {
		return tag == class_3481.field_22414 && CLIMBABLE.contains(path);
	}

	/** Fills the whole cell and hides what is behind it. */
	boolean opaque() {
		return !EMPTY.contains(path) && !LIGHT.containsKey(path) && !CLIMBABLE.contains(path) && !PASSABLE.contains(path)
				&& !path.endsWith("glass") && !path.endsWith("_leaves") && !path.endsWith("_slab");
	}

	class_265 outline(Map<String, String> props) {
		if (EMPTY.contains(path)) return class_265.EMPTY;
		if (path.endsWith("torch")) return box(6, 0, 6, 10, 10, 10);
		if (path.endsWith("lantern") && !path.equals("sea_lantern") && !path.equals("jack_o_lantern")) {
			return box(5, 0, 5, 11, 9, 11);
		}
		if (path.equals("ladder")) {
			return switch (props.getOrDefault("facing", "north")) {
				case "south" -> box(0, 0, 0, 16, 16, 3);
				case "west" -> box(13, 0, 0, 16, 16, 16);
				case "east" -> box(0, 0, 0, 3, 16, 16);
				default -> box(0, 0, 13, 16, 16, 16);
			};
		}
		if (path.endsWith("_slab")) {
			return switch (props.getOrDefault("type", "bottom")) {
				case "top" -> box(0, 8, 0, 16, 16, 16);
				case "double" -> class_265.FULL_CUBE;
				default -> box(0, 0, 0, 16, 8, 16);
			};
		}
		if (PASSABLE.contains(path)) return box(2, 0, 2, 14, 13, 14);
		return class_265.FULL_CUBE;
	}

	class_265 collision(Map<String, String> props) {
		return PASSABLE.contains(path) ? class_265.EMPTY : outline(props);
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
