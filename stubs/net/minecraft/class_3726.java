package net.minecraft;

/** Stand-in for the Minecraft client (host): the shape context; only the "no entity" one is asked for. */
public interface class_3726 {
	class_3726 ABSENT = new class_3726() {
	};

	static class_3726 method_16194() {
		return ABSENT;
	}
}
