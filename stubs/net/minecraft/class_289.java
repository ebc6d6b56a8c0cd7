package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): the tessellator; a draw prints what its buffer held. */
public class class_289 {
	private static final class_289 INSTANCE = new class_289();
	private final class_287 buffer = new class_287(256);

	public static class_289 method_1348() {
		return INSTANCE;
	}

	public class_287 method_1349() {
		return buffer;
	}

	/** draw */
	public void method_1350() {
		// Drawing here only prints what the buffer held; the game's tessellator renders the built
		// buffer instead.
		class_287.class_7433 built = buffer.method_43575();
		if (built == null) {
			return;
		}
		String line = "tessellator: " + built.describe() + ", shader " + RenderSystem.getShader() + ", from "
				+ Frame.world(built.box[0], built.box[1], built.box[2]) + " to " + Frame.world(built.box[3], built.box[4], built.box[5]);
		if (built.mode == class_293.class_5596.field_29344) {
			line += ", width " + Frame.f1(RenderSystem.currentLineWidth());
		}
		Out.print("render", line);
	}
}
