package net.minecraft;

import java.util.List;

/** Stand-in for the Minecraft client (host): a block shape made of boxes in block space (0..1). */
public class class_265 {
	/** Host side: the empty shape and the full unit cube. */
	public static final class_265 EMPTY = new class_265(List.of());
	public static final class_265 FULL_CUBE = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

	private final List<class_238> boxes;

	/** Host side: a shape from its boxes. */
	public class_265(List<class_238> boxes) {
		this.boxes = List.copyOf(boxes);
	}

	/** Host side: the boxes, in block space. */
	public List<class_238> boxes() {
		return boxes;
	}

	/** Whether the shape has no box. */
	public boolean method_1110() {
		return boxes.isEmpty();
	}

	/** Calls the consumer with each box's min and max corners. */
	public void method_1089(BoxConsumer consumer) {
		for (class_238 b : boxes) {
			consumer.consume(b.field_1323, b.field_1322, b.field_1321, b.field_1320, b.field_1325, b.field_1324);
		}
	}

	/** Calls the consumer with the two ends of each box edge (12 a box). */
	public void method_1104(BoxConsumer consumer) {
		for (class_238 b : boxes) {
			double[] xs = {b.field_1323, b.field_1320}, ys = {b.field_1322, b.field_1325}, zs = {b.field_1321, b.field_1324};
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 2; j++) {
					consumer.consume(xs[0], ys[i], zs[j], xs[1], ys[i], zs[j]);
					consumer.consume(xs[i], ys[0], zs[j], xs[i], ys[1], zs[j]);
					consumer.consume(xs[i], ys[j], zs[0], xs[i], ys[j], zs[1]);
				}
			}
		}
	}

	/** Receives a box (min then max corner) or an edge (start then end). */
	@FunctionalInterface
	public interface BoxConsumer {
		void consume(double x1, double y1, double z1, double x2, double y2, double z2);
	}
}
