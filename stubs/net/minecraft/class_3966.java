package net.minecraft;

/** Stand-in for the Minecraft client (host): an entity hit at a point. */
public class class_3966 {
	private final class_1297 entity;

	public class_3966(class_1297 entity, class_243 pos) {
		this.entity = entity;
	}

	public class_1297 method_17782() {
		return entity;
	}
}
