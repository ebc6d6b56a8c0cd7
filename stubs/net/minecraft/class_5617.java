package net.minecraft;

/** Stand-in for the Minecraft client (host): only the members this mod calls. */
public interface class_5617<T extends class_1297> {
	class class_5618 {
	}
}
