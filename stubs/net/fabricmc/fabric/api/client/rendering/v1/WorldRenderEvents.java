/*
 * Three listener lists, one per render stage, each typed by its callback interface.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import standin.Listeners;

/** Stand-in for Fabric API (host): the world-render events the mod registers; standin.Frame fires them. */
public final class WorldRenderEvents {
	public static final Listeners<Start> START = new Listeners<>();
	public static final Listeners<BeforeEntities> BEFORE_ENTITIES = new Listeners<>();
	public static final Listeners<AfterEntities> AFTER_ENTITIES = new Listeners<>();

	private WorldRenderEvents() {
	}

	@FunctionalInterface
	public interface Start {
		void onStart(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface BeforeEntities {
		void beforeEntities(WorldRenderContext context);
	}

	@FunctionalInterface
	public interface AfterEntities {
		void afterEntities(WorldRenderContext context);
	}
}
