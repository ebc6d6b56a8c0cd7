package net.minecraft;

/** Stand-in for the Minecraft client (host): light types; the mod asks for block light. */
public enum class_1944 {
	field_9282
}
