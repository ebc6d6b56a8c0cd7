package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for the Minecraft client (host): a living entity. Its tick calls tickMovement (method_6007), which
 * follows the server's position updates over the tracking increments, moves by the velocity and swings the limbs.
 */
public class class_1309 extends class_1297 {
	public float field_6283, field_6220;
	public float field_6241, field_6259;
	public float field_6225, field_6211, field_6249;
	/** Ticks left to reach the server's position, and its head yaw. */
	private int field_6210;
	private int field_6265;
	private double serverX, serverY, serverZ;
	private float serverHeadYaw;
	private class_1799 mainHand;

	public class_1309(class_1937 world, String name, UUID uuid) {
		super(world, name, uuid);
	}

	@Override
	public void tick() {
		super.tick();
		field_6220 = field_6283;
		field_6259 = field_6241;
		this.method_6007();
	}

	/** tickMovement. */
	public void method_6007() {
		double x0 = method_23317();
		double z0 = method_23321();
		if (field_6210 > 0) {
			method_5814(method_23317() + (serverX - method_23317()) / field_6210,
					method_23318() + (serverY - method_23318()) / field_6210,
					method_23321() + (serverZ - method_23321()) / field_6210);
			field_6210--;
		}
		if (field_6265 > 0) {
			field_6241 += (serverHeadYaw - field_6241) / field_6265;
			field_6283 = field_6241;
			field_6265--;
		}
		if (!velocity().equals(class_243.field_1353)) {
			move(velocity());
		}
		double dx = method_23317() - x0;
		double dz = method_23321() - z0;
		float speed = (float) Math.min(Math.sqrt(dx * dx + dz * dz) * 4.0, 1.0);
		field_6211 = field_6225;
		field_6225 += (speed - field_6225) * 0.4f;
		field_6249 += field_6225;
	}

	/** Host: the server moved this entity; it gets there over three ticks. */
	public void trackTo(double x, double y, double z, float headYaw) {
		serverX = x;
		serverY = y;
		serverZ = z;
		serverHeadYaw = headYaw;
		field_6210 = 3;
		field_6265 = 3;
	}

	/** On a climbable block (ladder) at the feet. */
	public boolean isClimbing() {
		return field_6002.blockAt((int) Math.floor(method_23317()), (int) Math.floor(method_23318()), (int) Math.floor(method_23321()))
				.method_26164(class_3481.field_22414);
	}

	public class_1799 method_6047() {
		return mainHand;
	}

	/** Host: the console's hold. */
	public void setMainHand(class_1799 stack) {
		mainHand = stack;
	}

	public void method_6104(class_1268 hand) {
		standin.Out.print("game", "swing " + name + " main hand");
	}
}
