package net.minecraft;

import standin.Frame;

/** Stand-in for the Minecraft client (host): the camera; update follows the focused entity's eyes (first person only). */
public class class_4184 {
	private class_243 field_18712 = new class_243(0.0, 0.0, 0.0);
	private float field_18717;
	private float field_18718;

	/** Sets rotation once, then position (eye position). */
	public void update(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
		method_19325(focusedEntity.field_5982 + (focusedEntity.method_36454() - focusedEntity.field_5982) * tickDelta,
				focusedEntity.field_6004 + (focusedEntity.method_36455() - focusedEntity.field_6004) * tickDelta);
		field_18712 = focusedEntity.method_30950(tickDelta).method_1031(0, focusedEntity.method_5751(), 0);
	}

	/** setRotation */
	protected void method_19325(float yaw, float pitch) {
		field_18718 = yaw;
		field_18717 = pitch;
	}

	/** position */
	public class_243 method_19326() {
		return field_18712;
	}

	/** Host: "x,y,z yaw Y pitch P" for the console. */
	public String describe() {
		return Frame.xyz(field_18712.field_1352, field_18712.field_1351, field_18712.field_1350) + " yaw " + Frame.f1(field_18718) + " pitch " + Frame.f1(field_18717);
	}
}
