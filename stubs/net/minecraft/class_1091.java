package net.minecraft;

/** Stand-in for the Minecraft client (host): a model id, an identifier plus a variant; toString gives "namespace:path#variant". */
public class class_1091 extends class_2960 {
	private final String variant;

	public class_1091(String namespace, String path, String variant) {
		super(namespace, path);
		this.variant = variant;
	}

	@Override
	public String toString() {
		return super.toString() + "#" + variant;
	}
}
