package net.minecraft;

/** Stand-in for the Minecraft client (host): the game renderer (camera, light map, named shaders). */
public class class_757 {
	private static final class_5944 SOLID = new class_5944("solid");
	private static final class_5944 CUTOUT = new class_5944("cutout");
	private static final class_5944 POSITION_COLOR = new class_5944("position_color");

	private final class_4184 camera = new class_4184();
	private final Lightmap lightmap = new Lightmap();

	public class_4184 method_19418() {
		return camera;
	}

	public Lightmap method_22974() {
		return lightmap;
	}

	public static class_5944 method_34495() {
		return SOLID;
	}

	public static class_5944 method_34497() {
		return CUTOUT;
	}

	public static class_5944 method_34540() {
		return POSITION_COLOR;
	}

	/** The light-map texture; nothing reads whether it is enabled. */
	public static final class Lightmap {
		public void method_3316() {
		}
	}
}
