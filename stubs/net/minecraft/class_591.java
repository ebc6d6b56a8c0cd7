package net.minecraft;

/** Stand-in for the Minecraft client (host): the player model, its parts' angles (radians) set by setAngles. */
public class class_591<T extends class_1309> {
	/** head, hat */
	public final Part field_3398 = new Part(), field_3394 = new Part();
	/** body, jacket */
	public final Part field_3391 = new Part(), field_3483 = new Part();
	/** right arm and sleeve, left arm and sleeve */
	public final Part field_3401 = new Part(), field_3486 = new Part(), field_27433 = new Part(), field_3484 = new Part();
	/** right leg and pants, left leg and pants */
	public final Part field_3392 = new Part(), field_3479 = new Part(), field_3397 = new Part(), field_3482 = new Part();

	/** Head follows the given yaw and pitch (degrees), every other part stands straight. */
	public void setAngles(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
		for (Part part : new Part[]{field_3391, field_3483, field_3401, field_3486, field_27433, field_3484, field_3392, field_3479, field_3397, field_3482}) {
			part.field_3654 = 0.0F;
			part.field_3675 = 0.0F;
			part.field_3674 = 0.0F;
		}
		field_3398.field_3675 = (float) Math.toRadians(headYaw);
		field_3398.field_3654 = (float) Math.toRadians(headPitch);
		field_3398.field_3674 = 0.0F;
		field_3394.field_3675 = field_3398.field_3675;
		field_3394.field_3654 = field_3398.field_3654;
		field_3394.field_3674 = 0.0F;
	}

	/** A model part: pitch, yaw, roll in radians. */
	public static final class Part {
		public float field_3654;
		public float field_3675;
		public float field_3674;

		/** Host: "pitch,yaw,roll" in whole degrees. */
		public String describe() {
			return Math.round(Math.toDegrees(field_3654)) + "," + Math.round(Math.toDegrees(field_3675)) + "," + Math.round(Math.toDegrees(field_3674));
		}
	}
}
