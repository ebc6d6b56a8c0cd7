package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_310;
import net.minecraft.class_634;
import standin.Listeners;

/** Stand-in for Fabric API (host): join and disconnect events, fired by the console's join and disconnect. */
public final class ClientPlayConnectionEvents {
	public static final Listeners<Join> JOIN = new Listeners<>();
	public static final Listeners<Disconnect> DISCONNECT = new Listeners<>();

	private ClientPlayConnectionEvents() {
	}

	@FunctionalInterface
	public interface Join {
		void onPlayReady(class_634 handler, ClientPlayNetworking.PacketSender sender, class_310 client);
	}

	@FunctionalInterface
	public interface Disconnect {
		void onPlayDisconnect(class_634 handler, class_310 client);
	}
}
