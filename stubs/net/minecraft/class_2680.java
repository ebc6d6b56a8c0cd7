package net.minecraft;

import java.util.SortedMap;
import java.util.stream.Collectors;

/** Stand-in for the Minecraft client (host): a block with property values; one instance per distinct state. */
public class class_2680 {
	private final class_2248 block;
	private final SortedMap<String, String> properties;

	class_2680(class_2248 block, SortedMap<String, String> properties) {
		this.block = block;
		this.properties = properties;
	}

	public class_2248 method_26204() {
		return block;
	}

	/** Light level emitted (0..15). */
	public int method_26213() {
		return block.luminance();
	}

	/** Collision shape. */
	public class_265 method_26220(class_1922 world, class_2338 pos) {
		return block.outline(properties);
	}

	/** Outline shape. */
	public class_265 method_26172(class_1922 world, class_2338 pos, class_3726 context) {
		return block.outline(properties);
	}

	/** Whether the block hides what is behind it. */
	public boolean method_26225() {
		return block.opaque();
	}

	/** Opaque and a full cube. */
	public boolean method_26234(class_1922 world, class_2338 pos) {
		return block.opaque() && block.outline(properties) == class_265.FULL_CUBE;
	}

	/** Solid block: an opaque full cube. */
	public boolean method_26230(class_1922 world, class_2338 pos) {
		return method_26234(world, pos);
	}

	/** How much light the block stops (15 for opaque blocks, else 0). */
	public int method_26193(class_1922 world, class_2338 pos) {
		return block.opaque() ? 15 : 0;
	}

	/** Ambient-occlusion brightness: 0.2 for solid cubes, 1.0 otherwise. */
	public float method_26210(class_1922 world, class_2338 pos) {
		return method_26230(world, pos) ? 0.2F : 1.0F;
	}

	public boolean method_26164(class_3481 tag) {
		return block.isIn(tag);
	}

	/** The block's sounds: wood for planks, glass for glass, else stone. */
	public Sounds method_26231() {
		String name = block.toString();
		return new Sounds(name.endsWith("_planks") ? "wood" : name.endsWith("glass") ? "glass" : "stone");
	}

	/** As written in commands: "minecraft:oak_stairs[facing=east]". */
	@Override
	public String toString() {
		if (properties.isEmpty()) return block.toString();
		return block + properties.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
				.collect(Collectors.joining(",", "[", "]"));
	}

	/** A block's sound group. */
	public static final class Sounds {
		private final String material;

		private Sounds(String material) {
			this.material = material;
		}

		/** The sound of hitting the block. */
		public class_3414 method_10595() {
			return new class_3414("minecraft:block." + material + ".hit");
		}
	}
}
