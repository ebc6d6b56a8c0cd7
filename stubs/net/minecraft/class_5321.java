package net.minecraft;

/** Stand-in for the Minecraft client (host): a registry key (e.g. a world's dimension), equal by its identifier. */
public class class_5321<T> {
	private final class_2960 value;

	/** Host side: the key for this identifier. */
	public class_5321(class_2960 value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof class_5321<?> k && k.value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}
}
