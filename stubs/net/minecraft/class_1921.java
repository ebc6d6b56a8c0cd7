/*
 * Three fixed layers carrying only a name and draw mode, without the library's vertex format and
 * buffer size.
 */
package net.minecraft;

/** Stand-in for the Minecraft client (host): a render layer (name, draw mode). */
public class class_1921 {
	private static final class_1921 SOLID = new class_1921("solid", class_293.class_5596.field_27382);
	private static final class_1921 CUTOUT = new class_1921("cutout", class_293.class_5596.field_27382);
	private static final class_1921 LINES = new class_1921("lines", class_293.class_5596.field_29344);

	private final String name;
	final class_293.class_5596 mode;

	private class_1921(String name, class_293.class_5596 mode) {
		this.name = name;
		this.mode = mode;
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
