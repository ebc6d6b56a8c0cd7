package net.minecraft;

/** Stand-in for the Minecraft client (host): which layer a block is drawn in (glass cutout, the rest solid). */
public class class_4696 {
	public static class_1921 method_23679(class_2680 state) {
		return String.valueOf(state).contains("glass") ? class_1921.method_23581() : class_1921.method_23577();
	}
}
