package net.minecraft;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): the text renderer; draws are printed, every character is 6 px wide. */
public class class_327 {
	/** draw with shadow */
	public int method_1720(class_4587 matrices, String text, float x, float y, int color) {
		return draw(text, x, y, color, " shadow");
	}

	/** draw */
	public int method_1729(class_4587 matrices, String text, float x, float y, int color) {
		return draw(text, x, y, color, "");
	}

	/** width */
	public int method_1727(String text) {
		return 6 * text.codePointCount(0, text.length());
	}

	private int draw(String text, float x, float y, int color, String shadow) {
		Out.print("hud", "text \"" + text + "\" " + Frame.num(x) + "," + Frame.num(y) + " " + Frame.hex(color) + shadow);
		return (int) x + method_1727(text);
	}
}
