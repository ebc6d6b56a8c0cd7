package net.minecraft;

import org.joml.Quaternionf;

/** Stand-in for the Minecraft client (host): rotations about the positive X, Y and Z axes (joml quaternions). */
public interface class_7833 {
	class_7833 field_40714 = degrees -> new Quaternionf().rotationX((float) Math.toRadians(degrees));
	class_7833 field_40716 = degrees -> new Quaternionf().rotationY((float) Math.toRadians(degrees));
	class_7833 field_40718 = degrees -> new Quaternionf().rotationZ((float) Math.toRadians(degrees));

	/** Rotation by this many degrees about the axis. */
	Quaternionf rotationDegrees(float degrees);
}
