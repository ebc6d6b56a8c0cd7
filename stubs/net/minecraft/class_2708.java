package net.minecraft;

/** Stand-in for the Minecraft client (host): the server's player position-and-look packet. */
public class class_2708 {
	public final double x, y, z;
	public final float yaw, pitch;

	public class_2708(double x, double y, double z, float yaw, float pitch) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.yaw = yaw;
		this.pitch = pitch;
	}
}
