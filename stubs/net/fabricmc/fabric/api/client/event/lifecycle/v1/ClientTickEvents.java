package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.minecraft.class_310;
import standin.Listeners;

/** Stand-in for Fabric API (host): the client tick events; the console's tick fires END_CLIENT_TICK. */
public final class ClientTickEvents {
	public static final Listeners<EndTick> END_CLIENT_TICK = new Listeners<>();

	private ClientTickEvents() {
	}

	@FunctionalInterface
	public interface EndTick {
		void onEndTick(class_310 client);
	}
}
