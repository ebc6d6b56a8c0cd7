package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_634;
import standin.Out;

/**
 * Stand-in for Fabric API (host): the mod's channels to the server stand-in. Every packet sent is printed
 * as {@code [server] <channel> <hex bytes>}; the console's packet lines go to the receiver of their channel.
 */
public final class ClientPlayNetworking {
	private static final Map<String, PlayChannelHandler> RECEIVERS = new HashMap<>();
	/** Whether the server accepts the mod's channels (console: channels on|off). */
	public static boolean accepted = true;

	private ClientPlayNetworking() {
	}

	@FunctionalInterface
	public interface PlayChannelHandler {
		void receive(class_310 client, class_634 handler, class_2540 buf, PacketSender responseSender);
	}

	/** The reply path the listeners are given (the mod never uses it; the console passes null). */
	public interface PacketSender {
	}

	public static boolean registerGlobalReceiver(class_2960 channel, PlayChannelHandler handler) {
		return RECEIVERS.putIfAbsent(channel.toString(), handler) == null;
	}

	public static boolean canSend(class_2960 channel) {
		return accepted && class_310.method_1551().method_1562() != null;
	}

	public static void send(class_2960 channel, class_2540 buf) {
		StringBuilder hex = new StringBuilder();
		while (buf.isReadable()) {
			hex.append(' ').append(String.format("%02x", buf.readByte() & 0xff));
		}
		Out.print("server", channel + hex.toString());
	}

	/** Host side: the receiver of a channel ("namespace:path"), or null. */
	public static PlayChannelHandler receiver(String channel) {
		return RECEIVERS.get(channel);
	}
}
