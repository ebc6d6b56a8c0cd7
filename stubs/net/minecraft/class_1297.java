package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Minecraft client (host): an entity. Position, rotations, box, velocity and the previous
 * values the renderer interpolates are real; move runs adjustMovementForCollisions against the world's
 * block table. The physics getters are the ones the physics mod adds (non-zero only while it is present).
 */
public class class_1297 {
	private static int nextId = 1;

	public class_1937 field_6002;
	private final int id = nextId++;
	private final UUID uuid;
	/** Host: the name the console uses for this entity. */
	public final String name;
	private double x, y, z;
	private float yaw, pitch;
	/** Previous tick's position (interpolation start). */
	public double field_6014, field_6036, field_5969;
	/** Last render position. */
	public double field_6038, field_5971, field_5989;
	public float field_5982;
	public float field_6004;
	public float field_6017;
	public float field_5973, field_6039;
	private class_243 velocity = class_243.field_1353;
	protected boolean sneaking;
	private class_1297 vehicle;
	protected float width = 0.5f, height = 0.5f, eyeHeight = 0.25f;

	public class_1297(class_1937 world, String name, UUID uuid) {
		this.field_6002 = world;
		this.name = name;
		this.uuid = uuid;
	}

	public UUID method_5667() {
		return uuid;
	}

	public int method_5628() {
		return id;
	}

	public double method_23317() {
		return x;
	}

	public double method_23318() {
		return y;
	}

	public double method_23321() {
		return z;
	}

	public class_243 method_19538() {
		return new class_243(x, y, z);
	}

	/** Sets the position only. */
	public void method_23327(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Sets the position (the box follows it). */
	public void method_5814(double x, double y, double z) {
		method_23327(x, y, z);
	}

	/** Host: position, previous and last-render positions all at once (a teleport or spawn). */
	public void placeAt(double x, double y, double z) {
		method_5814(x, y, z);
		field_6014 = field_6038 = x;
		field_6036 = field_5971 = y;
		field_5969 = field_5989 = z;
	}

	public class_243 method_30950(float tickDelta) {
		return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta,
				field_5969 + (z - field_5969) * tickDelta);
	}

	public float method_36454() {
		return yaw;
	}

	public float method_36455() {
		return pitch;
	}

	public void method_36456(float yaw) {
		this.yaw = yaw;
	}

	public void method_36457(float pitch) {
		this.pitch = pitch;
	}

	public float method_5751() {
		return eyeHeight;
	}

	/** Eye position at the interpolated place. */
	public class_243 method_5836(float tickDelta) {
		return method_30950(tickDelta).method_1031(0, eyeHeight, 0);
	}

	/** Unit look vector from the interpolated pitch and yaw (yaw 0 looks toward +z, yaw 90 toward -x). */
	public class_243 method_5828(float tickDelta) {
		double p = Math.toRadians(field_6004 + (pitch - field_6004) * tickDelta);
		double w = Math.toRadians(field_5982 + (yaw - field_5982) * tickDelta);
		return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
	}

	public class_238 method_5829() {
		return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
	}

	public void method_18799(class_243 velocity) {
		this.velocity = velocity;
	}

	public void method_18800(double x, double y, double z) {
		this.velocity = new class_243(x, y, z);
	}

	/** Host: the velocity. */
	public class_243 velocity() {
		return velocity;
	}

	public void method_24830(boolean onGround) {
	}

	public boolean method_5715() {
		return sneaking;
	}

	/** Host: the sneak key. */
	public void setSneaking(boolean sneaking) {
		this.sneaking = sneaking;
	}

	public boolean method_5809() {
		return false;
	}

	/** Whether the entity left the world (they stay in the stand-in). */
	public boolean method_31481() {
		return false;
	}

	public class_1297 method_5854() {
		return vehicle;
	}

	/** Host: the console's ride. */
	public void startRiding(class_1297 vehicle) {
		this.vehicle = vehicle;
	}

	/** One tick: the current values become the previous ones. */
	public void tick() {
		placeAt(x, y, z);
		field_5982 = yaw;
		field_6004 = pitch;
	}

	/** Moves by the given amount, stopped by the world's blocks (and whatever else adjusts the movement). */
	public class_243 move(class_243 movement) {
		List<class_265> collisions = new ArrayList<>();
		class_243 moved = adjustMovementForCollisions(this, movement, method_5829(), field_6002, collisions);
		method_5814(x + moved.field_1352, y + moved.field_1351, z + moved.field_1350);
		if (moved.field_1351 != movement.field_1351) {
			velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
		}
		return moved;
	}

	/** The movement left after the world's full blocks near the box: y first, then the smaller horizontal axis. */
	public static class_243 adjustMovementForCollisions(class_1297 entity, class_243 movement, class_238 box,
			class_1937 world, List<class_265> collisions) {
		List<class_238> blocks = world.blockBoxes(box.method_1012(movement.field_1352, movement.field_1351, movement.field_1350));
		// the arguments stay as given: a RETURN injection reads them from their slots
		double dy = clip(box, blocks, movement.field_1351, 1);
		class_238 moved = box.method_989(0, dy, 0);
		double dx;
		double dz;
		if (Math.abs(movement.field_1352) < Math.abs(movement.field_1350)) {
			dz = clip(moved, blocks, movement.field_1350, 2);
			moved = moved.method_989(0, 0, dz);
			dx = clip(moved, blocks, movement.field_1352, 0);
		} else {
			dx = clip(moved, blocks, movement.field_1352, 0);
			moved = moved.method_989(dx, 0, 0);
			dz = clip(moved, blocks, movement.field_1350, 2);
		}
		return new class_243(dx, dy, dz);
	}

	private static double clip(class_238 box, List<class_238> blocks, double d, int axis) {
		for (class_238 b : blocks) {
			if (!overlaps(box, b, (axis + 1) % 3) || !overlaps(box, b, (axis + 2) % 3)) {
				continue;
			}
			if (d > 0 && min(b, axis) >= max(box, axis) - 1e-7) {
				d = Math.min(d, min(b, axis) - max(box, axis));
			} else if (d < 0 && max(b, axis) <= min(box, axis) + 1e-7) {
				d = Math.max(d, max(b, axis) - min(box, axis));
			}
		}
		return d;
	}

	private static boolean overlaps(class_238 a, class_238 b, int axis) {
		return max(a, axis) > min(b, axis) + 1e-7 && min(a, axis) < max(b, axis) - 1e-7;
	}

	private static double min(class_238 b, int axis) {
		return axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
	}

	private static double max(class_238 b, int axis) {
		return axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
	}

	// The physics mod's entity getters: an offset, roll and pitch it gives entities floating on its water.

	private static boolean physics() {
		return standin.Session.hasMod("physicsmod");
	}

	public double getPhysicsYOffset(float tickDelta) {
		return getPhysicsOldYOffset() + (getPhysicsYOffset() - getPhysicsOldYOffset()) * tickDelta;
	}

	public double getPhysicsYOffset() {
		return physics() ? 0.25 : 0.0;
	}

	public double getPhysicsOldYOffset() {
		return physics() ? 0.2 : 0.0;
	}

	public double getPhysicsRoll(float tickDelta) {
		return getPhysicsOldRoll() + (getPhysicsRoll() - getPhysicsOldRoll()) * tickDelta;
	}

	public double getPhysicsRoll() {
		return physics() ? 4.0 : 0.0;
	}

	public double getPhysicsOldRoll() {
		return physics() ? 3.0 : 0.0;
	}

	public double getPhysicsPitch(float tickDelta) {
		return getPhysicsOldPitch() + (getPhysicsPitch() - getPhysicsOldPitch()) * tickDelta;
	}

	public double getPhysicsPitch() {
		return physics() ? 2.0 : 0.0;
	}

	public double getPhysicsOldPitch() {
		return physics() ? 1.0 : 0.0;
	}

	@Override
	public String toString() {
		return name;
	}
}
