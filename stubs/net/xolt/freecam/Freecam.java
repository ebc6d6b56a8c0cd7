package net.xolt.freecam;

import net.minecraft.class_310;
import net.minecraft.class_746;

/** Stand-in for Freecam (optional mod): on, the camera leaves the player as a FreeCamera entity. */
public final class Freecam {
	private static boolean enabled;

	private Freecam() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/** Host: the console's freecam on|off. */
	public static void setEnabled(boolean on) {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		enabled = on;
		if (on && player != null) {
			FreeCamera camera = new FreeCamera(client.field_1687);
			camera.placeAt(player.method_23317(), player.method_23318(), player.method_23321());
			camera.method_36456(player.method_36454());
			camera.method_36457(player.method_36455());
			client.field_1719 = camera;
		} else {
			client.field_1719 = player;
		}
	}
}
