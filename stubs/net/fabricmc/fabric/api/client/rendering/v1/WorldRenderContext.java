package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;

/** Stand-in for Fabric API (host): what a world-render listener is given. */
public interface WorldRenderContext {
	class_4587 matrixStack();

	float tickDelta();

	class_4184 camera();
}
