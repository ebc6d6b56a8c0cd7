package net.minecraft;

/** Stand-in for the Minecraft client (host): which layer a block is drawn in (a small table by name). */
public class class_4696 {
	private static final String[] CUTOUT = {"leaves", "glass", "ladder", "lantern", "torch"};

	public static class_1921 method_23679(class_2680 state) {
		String name = String.valueOf(state);
		for (String part : CUTOUT) {
			if (name.contains(part)) {
				return class_1921.method_23581();
			}
		}
		return class_1921.method_23577();
	}
}
