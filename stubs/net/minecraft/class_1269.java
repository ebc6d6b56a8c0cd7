package net.minecraft;

/** Stand-in for the Minecraft client (host): an interaction's result. */
public enum class_1269 {
	/** Handled. */
	field_5812,
	/** Not handled; let others try. */
	field_5811;

	/** Whether the action was handled. */
	public boolean method_23665() {
		return this == field_5812;
	}
}
