package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's render system (host): draws read the shader and line width; other GL state is dropped. */
public final class RenderSystem {
	private static class_5944 shader;
	private static float lineWidth = 1.0F;

	private RenderSystem() {
	}

	public static Matrix4f getProjectionMatrix() {
		return new Matrix4f();
	}

	public static void setShader(Supplier<class_5944> supplier) {
		shader = supplier.get();
	}

	public static class_5944 getShader() {
		return shader;
	}

	public static void setShaderTexture(int unit, class_2960 texture) {
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
	}

	public static void lineWidth(float width) {
		lineWidth = width;
	}

	/** Host: the line width last asked for. */
	public static float currentLineWidth() {
		return lineWidth;
	}

	public static void enableBlend() {
	}

	public static void disableBlend() {
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
	}

	public static void disableDepthTest() {
	}

	public static void enableCull() {
	}

	public static void disableCull() {
	}
}
