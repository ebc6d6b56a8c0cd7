package net.diebuddies.physics.ocean;

import net.minecraft.class_310;

/**
 * Stand-in for the physics mod (optional mod): its ocean. Time runs with the world's ticks (20 a second); the
 * water rises and falls as one plain wave: 0.4 x sin(0.1 x + 0.07 z + time).
 */
public class OceanWorld {
	public double getOceanTime() {
		class_310 client = class_310.method_1551();
		return client.field_1687 == null ? 0.0 : client.field_1687.method_8510() / 20.0;
	}

	public double calculateYOffset(double x, double y, double z) {
		return 0.4 * Math.sin(0.1 * x + 0.07 * z + getOceanTime());
	}
}
