package net.minecraft;

/** Stand-in for the Minecraft client (host): an item stack (one item, optional NBT). */
public class class_1799 {
	/** Host side: the empty stack. */
	public static final class_1799 EMPTY = new class_1799(class_1802.byName("air"), null);

	private final class_1792 item;
	private final class_2487 nbt;

	/** Host side: a stack of this item with this NBT (may be null). */
	public class_1799(class_1792 item, class_2487 nbt) {
		this.item = item;
		this.nbt = nbt;
	}

	public class_1792 method_7909() {
		return item;
	}

	/** Whether the stack holds nothing. */
	public boolean method_7960() {
		return item.toString().equals("minecraft:air");
	}

	/** Whether the stack holds this item. */
	public boolean method_31574(class_1792 other) {
		return item == other;
	}

	/** The stack's NBT, or null. */
	public class_2487 method_7969() {
		return nbt;
	}

	@Override
	public String toString() {
		return method_7960() ? "empty" : nbt == null ? item.toString() : item + nbt.toString();
	}
}
