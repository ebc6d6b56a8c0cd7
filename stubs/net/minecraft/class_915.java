package net.minecraft;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): the item frame renderer; prints each frame drawn. */
public class class_915 extends class_897<class_1533> {
	public class_915(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public void render(class_1533 frame, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		class_243 pos = frame.method_30950(tickDelta);
		Out.print("render", "item frame at " + Frame.xyz(pos.field_1352, pos.field_1351, pos.field_1350) + " rotation " + frame.method_6934() + " item " + frame.method_6940() + " light " + blockLight(light));
	}
}
