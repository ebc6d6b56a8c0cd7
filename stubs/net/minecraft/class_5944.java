package net.minecraft;

/** Stand-in for the Minecraft client (host): a shader program, known by name, with its uniforms. */
public class class_5944 {
	private final String name;

	public class_5944(String name) {
		this.name = name;
	}

	/** uniform by name */
	public class_284 method_34582(String uniform) {
		return new class_284();
	}

	@Override
	public String toString() {
		return name;
	}
}
