package net.minecraft;

/** Stand-in for the Minecraft client (host): grass colours; no colour map, a blend from dry to lush green instead. */
public final class class_1933 {
	private class_1933() {
	}

	/** The grass colour (0xRRGGBB) for a temperature and a humidity, each clamped to 0..1. */
	public static int method_8377(double temperature, double humidity) {
		double t = Math.max(0, Math.min(1, temperature));
		double wet = Math.max(0, Math.min(1, humidity)) * t;
		int r = (int) Math.round(0xBF - 0x50 * wet);
		int g = (int) Math.round(0xB7 + 0x10 * t);
		int b = (int) Math.round(0x55 - 0x20 * wet);
		return r << 16 | g << 8 | b;
	}
}
