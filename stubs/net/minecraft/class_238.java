package net.minecraft;

import java.util.Optional;

/** Stand-in for the Minecraft client (host): an axis-aligned box with the operations this mod calls. */
public class class_238 {
	public final double field_1323;
	public final double field_1322;
	public final double field_1321;
	public final double field_1320;
	public final double field_1325;
	public final double field_1324;

	/** Two opposite corners, in any order. */
	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.field_1323 = Math.min(x1, x2);
		this.field_1322 = Math.min(y1, y2);
		this.field_1321 = Math.min(z1, z2);
		this.field_1320 = Math.max(x1, x2);
		this.field_1325 = Math.max(y1, y2);
		this.field_1324 = Math.max(z1, z2);
	}

	public class_238(class_243 a, class_243 b) {
		this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350);
	}

	/** Moved by the given amounts. */
	public class_238 method_989(double dx, double dy, double dz) {
		return new class_238(field_1323 + dx, field_1322 + dy, field_1321 + dz, field_1320 + dx, field_1325 + dy, field_1324 + dz);
	}

	/** Grown on the side each amount points to (a negative amount grows the min side). */
	public class_238 method_1012(double dx, double dy, double dz) {
		return new class_238(
				field_1323 + Math.min(dx, 0), field_1322 + Math.min(dy, 0), field_1321 + Math.min(dz, 0),
				field_1320 + Math.max(dx, 0), field_1325 + Math.max(dy, 0), field_1324 + Math.max(dz, 0));
	}

	/** Grown by the same amount on every side. */
	public class_238 method_1014(double d) {
		return new class_238(field_1323 - d, field_1322 - d, field_1321 - d, field_1320 + d, field_1325 + d, field_1324 + d);
	}

	/** Whether the two boxes overlap with a volume (touching faces do not count). */
	public boolean method_994(class_238 o) {
		return field_1323 < o.field_1320 && field_1320 > o.field_1323
				&& field_1322 < o.field_1325 && field_1325 > o.field_1322
				&& field_1321 < o.field_1324 && field_1324 > o.field_1321;
	}

	/** Where the segment from..to first enters the box; empty if it misses or starts inside. */
	public Optional<class_243> method_992(class_243 from, class_243 to) {
		double[] o = {from.field_1352, from.field_1351, from.field_1350};
		double[] d = {to.field_1352 - o[0], to.field_1351 - o[1], to.field_1350 - o[2]};
		double[] lo = {field_1323, field_1322, field_1321};
		double[] hi = {field_1320, field_1325, field_1324};
		double tMin = 0.0, tMax = 1.0;
		int enterAxis = -1;
		for (int i = 0; i < 3; i++) {
			if (Math.abs(d[i]) < 1.0E-12) {
				if (o[i] < lo[i] || o[i] > hi[i]) return Optional.empty();
				continue;
			}
			double t1 = (lo[i] - o[i]) / d[i], t2 = (hi[i] - o[i]) / d[i];
			double near = Math.min(t1, t2), far = Math.max(t1, t2);
			if (near > tMin) {
				tMin = near;
				enterAxis = i;
			}
			tMax = Math.min(tMax, far);
			if (tMin > tMax) return Optional.empty();
		}
		if (enterAxis < 0) return Optional.empty();
		return Optional.of(new class_243(o[0] + d[0] * tMin, o[1] + d[1] * tMin, o[2] + d[2] * tMin));
	}
}
