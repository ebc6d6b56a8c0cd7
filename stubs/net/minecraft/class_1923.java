package net.minecraft;

/** Stand-in for the Minecraft client (host): a chunk position (x, z), equal by value. */
public class class_1923 {
	public final int field_9181;
	public final int field_9180;

	public class_1923(int x, int z) {
		this.field_9181 = x;
		this.field_9180 = z;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180;
	}

	@Override
	public int hashCode() {
		return 31 * field_9181 + field_9180;
	}
}
