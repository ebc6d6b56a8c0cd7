package net.diebuddies.physics;

import net.diebuddies.physics.ocean.OceanWorld;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5321;

/** Stand-in for the physics mod (optional mod): its physics world, which holds the ocean (the overworld's only). */
public class PhysicsWorld {
	private static final class_5321<class_1937> OVERWORLD = new class_5321<>(new class_2960("minecraft:overworld"));

	private final OceanWorld ocean = new OceanWorld();

	public OceanWorld getOceanWorld() {
		class_1937 world = class_310.method_1551().field_1687;
		return world != null && world.method_27983().equals(OVERWORLD) ? ocean : null;
	}
}
