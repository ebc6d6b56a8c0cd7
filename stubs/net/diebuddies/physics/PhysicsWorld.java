package net.diebuddies.physics;

import net.diebuddies.physics.ocean.OceanWorld;

/** Stand-in for the physics mod (optional mod): its physics world, which holds the ocean. */
public class PhysicsWorld {
	private final OceanWorld ocean = new OceanWorld();

	public OceanWorld getOceanWorld() {
		return ocean;
	}
}
