package net.minecraft;

/** Stand-in for the Minecraft client (host): an entity renderer (players and item frames are the entities here). */
public abstract class class_897<T extends class_1297> {
	protected class_897(class_5617.class_5618 context) {
	}

	public abstract void render(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light);

	/** Block light at the entity: the world's (nothing burns here). */
	protected int getBlockLight(T entity, class_2338 pos) {
		return entity.field_6002.method_8314(class_1944.field_9282, pos);
	}

	/** Host: the packed light the renderer is given (sky 15, block from getBlockLight). */
	public final int light(T entity, float tickDelta) {
		class_243 pos = entity.method_30950(tickDelta);
		class_2338 blockPos = new class_2338((int) Math.floor(pos.field_1352), (int) Math.floor(pos.field_1351), (int) Math.floor(pos.field_1350));
		return 15 << 20 | getBlockLight(entity, blockPos) << 4;
	}

	/** Host: the block part of a packed light. */
	protected static int blockLight(int packedLight) {
		return (packedLight & 0xFFFF) >> 4;
	}
}
