package net.minecraft;

/** Stand-in for the Minecraft client (host): a vertex format (nothing reads it here) and the draw modes. */
public class class_293 {
	/** Draw mode: vertices per primitive and the primitive's name. */
	public enum class_5596 {
		field_27382(4, "quads"),
		field_29344(2, "lines");

		final int size;
		final String label;

		class_5596(int size, String label) {
			this.size = size;
			this.label = label;
		}
	}
}
