/*
 * Poses the model with zero limb swing and prints position, angles and block light instead of
 * drawing anything; vertexConsumers is never used.
 */
package net.minecraft;

import standin.Frame;
import standin.Out;

/** Stand-in for the Minecraft client (host): the player renderer; poses its model and prints the player drawn. */
public class class_1007 extends class_897<class_742> {
	private final class_591<class_742> model = new class_591<>();

	public class_1007(class_5617.class_5618 context) {
		super(context);
	}

	@Override
	public void render(class_742 player, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {
		float bodyYaw = player.field_6220 + (player.field_6283 - player.field_6220) * tickDelta;
		float headYaw = player.field_6259 + (player.field_6241 - player.field_6259) * tickDelta;
		float pitch = player.field_6004 + (player.method_36455() - player.field_6004) * tickDelta;
		model.setAngles(player, 0.0F, 0.0F, 0.0F, headYaw - bodyYaw, pitch);
		class_243 pos = player.method_30950(tickDelta);
		Out.print("render", "player " + player + " at " + Frame.xyz(pos.field_1352, pos.field_1351, pos.field_1350)
				+ " body " + Frame.f1(bodyYaw) + " head " + model.field_3398.describe()
				+ " arms " + model.field_3401.describe() + " " + model.field_27433.describe()
				+ " light " + blockLight(light));
	}
}
