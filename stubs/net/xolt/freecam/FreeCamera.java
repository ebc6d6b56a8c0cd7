package net.xolt.freecam;

import net.minecraft.class_1937;
import net.minecraft.class_742;

/** Stand-in for Freecam (optional mod): the camera entity it flies while enabled. */
public class FreeCamera extends class_742 {
	public FreeCamera(class_1937 world) {
		super(world, "FreeCamera");
	}
}
