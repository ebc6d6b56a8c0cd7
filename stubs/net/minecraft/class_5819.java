package net.minecraft;

/** Stand-in for the Minecraft client (host): a random source. New ones start from a fixed seed, so sessions repeat. */
public interface class_5819 {
	static class_5819 method_43047() {
		return new Seeded();
	}

	void method_43052(long seed);

	/** Next float in [0, 1). */
	float method_43057();

	/** Next double in [0, 1). */
	double method_43058();

	/** A java.util.Random, seeded with 0 until told otherwise. */
	final class Seeded implements class_5819 {
		private final java.util.Random random = new java.util.Random(0L);

		@Override
		public void method_43052(long seed) {
			random.setSeed(seed);
		}

		@Override
		public float method_43057() {
			return random.nextFloat();
		}

		@Override
		public double method_43058() {
			return random.nextDouble();
		}
	}
}
