package net.minecraft;

/** Stand-in for the Minecraft client (host): the six block directions, with their ids and unit offsets. */
public enum class_2350 {
	field_11033(0, -1, 0),
	field_11036(0, 1, 0),
	field_11043(0, 0, -1),
	field_11035(0, 0, 1),
	field_11039(-1, 0, 0),
	field_11034(1, 0, 0);

	private final int dx;
	private final int dy;
	private final int dz;

	class_2350(int dx, int dy, int dz) {
		this.dx = dx;
		this.dy = dy;
		this.dz = dz;
	}

	/** Id 0..5: down, up, north, south, west, east. */
	public int method_10146() {
		return ordinal();
	}

	/** The direction with this id (taken modulo 6). */
	public static class_2350 method_10143(int id) {
		return values()[Math.floorMod(id, 6)];
	}

	public int method_10148() {
		return dx;
	}

	public int method_10164() {
		return dy;
	}

	public int method_10165() {
		return dz;
	}
}
