package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;

import org.joml.Matrix4f;

/** Stand-in for Minecraft's render system (host): GL state is only recorded; draws read the shader and line width. */
public final class RenderSystem {
	private static final Matrix4f projection = new Matrix4f();
	private static final class_2960[] textures = new class_2960[12];
	private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
	private static class_5944 shader;
	private static float lineWidth = 1.0F;
	private static boolean blend;
	private static boolean depthTest = true;
	private static boolean cull = true;

	private RenderSystem() {
	}

	public static Matrix4f getProjectionMatrix() {
		return new Matrix4f(projection);
	}

	public static void setShader(Supplier<class_5944> supplier) {
		shader = supplier.get();
	}

	public static class_5944 getShader() {
		return shader;
	}

	public static void setShaderTexture(int unit, class_2960 texture) {
		textures[unit] = texture;
	}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
		shaderColor[0] = red;
		shaderColor[1] = green;
		shaderColor[2] = blue;
		shaderColor[3] = alpha;
	}

	public static void lineWidth(float width) {
		lineWidth = width;
	}

	/** Host: the line width last asked for. */
	public static float currentLineWidth() {
		return lineWidth;
	}

	public static void enableBlend() {
		blend = true;
	}

	public static void disableBlend() {
		blend = false;
	}

	public static void defaultBlendFunc() {
	}

	public static void enableDepthTest() {
		depthTest = true;
	}

	public static void disableDepthTest() {
		depthTest = false;
	}

	public static void enableCull() {
		cull = true;
	}

	public static void disableCull() {
		cull = false;
	}
}
