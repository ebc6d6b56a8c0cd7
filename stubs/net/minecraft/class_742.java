package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Stand-in for the Minecraft client (host): a player as the client sees it; its UUID comes from its name. */
public class class_742 extends class_1309 {
	public float field_7483, field_7505;

	public class_742(class_1937 world, String name) {
		super(world, name, uuidOf(name));
		width = 0.6f;
		height = 1.8f;
		eyeHeight = 1.62f;
	}

	/** Host: the UUID a player of this name has (the console's uuid:NAME). */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	/** A chat line, or with overlay the line above the hotbar; its formatting follows in brackets. */
	public void method_7353(class_2561 text, boolean overlay) {
		standin.Out.print("chat", (overlay ? "overlay " : "") + text
				+ (text instanceof class_2561.Literal l && !l.formats.isEmpty() ? " " + l.formats : ""));
	}

	public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
		standin.Out.print("sound", sound + " " + category + " volume " + standin.Frame.f2(volume) + " pitch "
				+ standin.Frame.f2(pitch));
	}
}
