package net.minecraft;

/** Stand-in for the Minecraft client (host): a render layer (name, draw mode, vertex format). */
public class class_1921 {
	private static final class_1921 SOLID = new class_1921("solid", class_293.class_5596.field_27382, class_290.field_1590);
	private static final class_1921 CUTOUT = new class_1921("cutout", class_293.class_5596.field_27382, class_290.field_1590);
	private static final class_1921 LINES = new class_1921("lines", class_293.class_5596.field_29344, class_290.field_1576);

	private final String name;
	final class_293.class_5596 mode;
	final class_293 format;

	private class_1921(String name, class_293.class_5596 mode, class_293 format) {
		this.name = name;
		this.mode = mode;
		this.format = format;
	}

	/** solid */
	public static class_1921 method_23577() {
		return SOLID;
	}

	/** cutout */
	public static class_1921 method_23581() {
		return CUTOUT;
	}

	/** lines */
	public static class_1921 method_23594() {
		return LINES;
	}

	@Override
	public String toString() {
		return name;
	}
}
