package net.minecraft;

/** Stand-in for the Minecraft client (host): the game's entity-interaction packet; printed when sent. */
public class class_2824 {
	private final int entityId;
	private final boolean sneaking;

	private class_2824(int entityId, boolean sneaking) {
		this.entityId = entityId;
		this.sneaking = sneaking;
	}

	/** Interact with the entity using a hand. */
	public static class_2824 method_34207(class_1297 entity, boolean sneaking, class_1268 hand) {
		return new class_2824(entity.method_5628(), sneaking);
	}

	@Override
	public String toString() {
		return "interact entity " + entityId + " main hand" + (sneaking ? " sneaking" : "");
	}
}
