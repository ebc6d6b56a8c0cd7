package net.minecraft;

/** Stand-in for the Minecraft client (host): a sound event, known by its id. */
public class class_3414 {
	private final String id;

	public class_3414(String id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return id;
	}
}
