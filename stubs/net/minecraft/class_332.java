package net.minecraft;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): 2-D drawing; fills are printed. */
public abstract class class_332 {
	/** fill */
	public static void method_25294(class_4587 matrices, int x1, int y1, int x2, int y2, int color) {
		Out.print("hud", "fill " + x1 + "," + y1 + " " + x2 + "," + y2 + " " + Frame.hex(color));
	}
}
