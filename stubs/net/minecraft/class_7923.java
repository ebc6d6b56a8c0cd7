package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Minecraft client (host): the block registry. Any well-formed id names a block (made on first use). */
public final class class_7923 {
	public static final Blocks field_41175 = new Blocks();

	private class_7923() {
	}

	/** The block registry; it is also the read-only view the block-state parser takes. */
	public static final class Blocks {
		private final Map<class_2960, class_2248> byId = new HashMap<>();

		private Blocks() {
		}

		/** The block with this id. */
		public synchronized class_2248 method_10223(class_2960 id) {
			return byId.computeIfAbsent(id, class_2248::create);
		}

		/** The read-only view of the registry. */
		public Blocks method_46771() {
			return this;
		}
	}
}
