package net.minecraft;

/** Stand-in for the Minecraft client (host): the play network handler; the game's own packets are printed. */
public class class_634 {
	/** Sends one of the game's packets to the server stand-in. */
	public void method_2883(Object packet) {
		standin.Out.print("server", String.valueOf(packet));
	}

	/** The server placed the player: position, previous positions and rotation. */
	public void onPlayerPositionLook(class_2708 packet) {
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) {
			return;
		}
		player.placeAt(packet.x, packet.y, packet.z);
		player.method_36456(packet.yaw);
		player.method_36457(packet.pitch);
		player.field_5982 = packet.yaw;
		player.field_6004 = packet.pitch;
		player.method_18799(class_243.field_1353);
	}
}
