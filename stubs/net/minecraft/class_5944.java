package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Minecraft client (host): a shader program, known by name, with its uniforms. */
public class class_5944 {
	private final String name;
	private final Map<String, class_284> uniforms = new HashMap<>();

	public class_5944(String name) {
		this.name = name;
	}

	/** uniform by name */
	public class_284 method_34582(String uniform) {
		return uniforms.computeIfAbsent(uniform, u -> new class_284());
	}

	@Override
	public String toString() {
		return name;
	}
}
