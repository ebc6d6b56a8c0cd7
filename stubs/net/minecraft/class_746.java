package net.minecraft;

/**
 * Stand-in for the Minecraft client (host): the local player. Its tick runs the living tick (with
 * tickMovement, method_6007) and then sends its movement packet, printed when position or rotation changed.
 */
public class class_746 extends class_742 {
	/** The movement input (console: input, key). */
	public final Input field_3913 = new Input();
	public float field_3914, field_3916;
	public float field_3931, field_3932;
	private String lastSent;

	public class_746(class_1937 world, String name) {
		super(world, name);
	}

	@Override
	public void tick() {
		super.tick();
		sendMovementPackets();
	}

	@Override
	public void method_6007() {
		super.method_6007();
	}

	public void sendMovementPackets() {
		String sent = standin.Frame.xyz(method_23317(), method_23318(), method_23321()) + " yaw "
				+ standin.Frame.f1(method_36454()) + " pitch " + standin.Frame.f1(method_36455());
		if (!sent.equals(lastSent)) {
			lastSent = sent;
			standin.Out.print("server", "move " + sent);
		}
	}

	/** The player's movement input. */
	public static final class Input {
		public float field_3905;
		public float field_3907;
	}
}
