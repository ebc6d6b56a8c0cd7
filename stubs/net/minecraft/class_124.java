package net.minecraft;

/** Stand-in for the Minecraft client (host): text formatting codes. */
public enum class_124 {
	/** Red. */
	field_1061,
	/** Bold. */
	field_1067;

	@Override
	public String toString() {
		return this == field_1061 ? "red" : "bold";
	}
}
