/*
 * Hooks only print a btp line with their arguments rather than moving any camera.
 */
package io.socol.betterthirdperson.api;

import io.socol.betterthirdperson.api.adapter.IMovementInputAdapter;
import io.socol.betterthirdperson.api.adapter.IPlayerAdapter;
import standin.Frame;
import standin.Out;

/** Stand-in for Better Third Person (optional mod): its camera manager; each hook prints that it ran. */
public class CustomCameraManager {
	private final CustomCamera camera = new CustomCamera();

	public boolean hasCustomCamera() {
		return true;
	}

	/** Host: the manager's camera. */
	public CustomCamera camera() {
		return camera;
	}

	public void onRenderTickStart(IPlayerAdapter player, float tickDelta) {
		Out.print("btp", "render tick start " + player.name() + " " + Frame.f2(tickDelta));
	}

	public void onInputEvents(IPlayerAdapter player) {
		Out.print("btp", "input events " + player.name());
	}

	public void onPlayerTick(IPlayerAdapter player, TickPhase phase) {
		Out.print("btp", "player tick " + phase + " " + player.name());
	}

	public void handleMovementInputs(IPlayerAdapter player, IMovementInputAdapter input, TickPhase phase) {
		Out.print("btp", "movement input " + phase + " " + player.name() + " " + Frame.f2(input.forward()) + " "
				+ Frame.f2(input.sideways()));
	}
}
