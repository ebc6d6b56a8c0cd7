package net.diebuddies.physics;

/** Stand-in for the physics mod (optional mod): the running instance with its physics world. */
public class PhysicsMod {
	private static PhysicsMod currentInstance = new PhysicsMod();

	public PhysicsWorld physicsWorld = new PhysicsWorld();
}
