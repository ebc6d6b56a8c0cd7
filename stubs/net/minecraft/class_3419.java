package net.minecraft;

/** Stand-in for the Minecraft client (host): sound categories the mod uses. */
public enum class_3419 {
	field_15245("blocks");

	private final String label;

	class_3419(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
