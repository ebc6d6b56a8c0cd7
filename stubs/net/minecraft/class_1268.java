package net.minecraft;

/** Stand-in for the Minecraft client (host): hands; the mod uses the main hand. */
public enum class_1268 {
	field_5808
}
