package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4587;

import standin.Listeners;

/** Stand-in for Fabric API (host): the HUD callback; standin.Frame fires it after the world. */
@FunctionalInterface
public interface HudRenderCallback {
	Listeners<HudRenderCallback> EVENT = new Listeners<>();

	void onHudRender(class_4587 matrixStack, float tickDelta);
}
