package net.minecraft;

/** Stand-in for the Minecraft client (host): an immutable 3-D vector with the operations this mod calls. */
public class class_243 {
	public static final class_243 field_1353 = new class_243(0, 0, 0);

	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) {
		this.field_1352 = x;
		this.field_1351 = y;
		this.field_1350 = z;
	}

	/** Adds another vector. */
	public class_243 method_1019(class_243 o) {
		return method_1031(o.field_1352, o.field_1351, o.field_1350);
	}

	/** Adds the given amounts. */
	public class_243 method_1031(double x, double y, double z) {
		return new class_243(field_1352 + x, field_1351 + y, field_1350 + z);
	}

	/** Subtracts another vector. */
	public class_243 method_1020(class_243 o) {
		return method_1023(o.field_1352, o.field_1351, o.field_1350);
	}

	/** Subtracts the given amounts. */
	public class_243 method_1023(double x, double y, double z) {
		return new class_243(field_1352 - x, field_1351 - y, field_1350 - z);
	}

	/** Scales by a factor. */
	public class_243 method_1021(double f) {
		return new class_243(field_1352 * f, field_1351 * f, field_1350 * f);
	}

	/** Dot product. */
	public double method_1026(class_243 o) {
		return field_1352 * o.field_1352 + field_1351 * o.field_1351 + field_1350 * o.field_1350;
	}

	/** Squared length. */
	public double method_1027() {
		return method_1026(this);
	}

	/** Unit vector in the same direction; a (near) zero vector gives zero. */
	public class_243 method_1029() {
		double len = Math.sqrt(method_1027());
		return len < 1.0E-4 ? field_1353 : new class_243(field_1352 / len, field_1351 / len, field_1350 / len);
	}

	/** Squared distance to another point. */
	public double method_1025(class_243 o) {
		double dx = o.field_1352 - field_1352, dy = o.field_1351 - field_1351, dz = o.field_1350 - field_1350;
		return dx * dx + dy * dy + dz * dz;
	}

	/** Distance to another point. */
	public double method_1022(class_243 o) {
		return Math.sqrt(method_1025(o));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
				&& Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(field_1352, field_1351, field_1350);
	}
}
