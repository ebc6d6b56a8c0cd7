package io.socol.betterthirdperson.api;

import io.socol.betterthirdperson.api.adapter.IMovementInputAdapter;
import io.socol.betterthirdperson.api.adapter.IPlayerAdapter;
import standin.Frame;
import standin.Out;

/** Stand-in for Better Third Person (optional mod): its third-person camera; each hook prints that it ran. */
public class CustomCamera {
	public void tick(TickPhase phase, IPlayerAdapter player) {
		Out.print("btp", "camera tick " + phase + " " + player.name());
	}

	public void handleMovementInputs(IMovementInputAdapter input, TickPhase phase) {
		Out.print("btp", "camera movement input " + phase + " " + Frame.f2(input.forward()) + " " + Frame.f2(input.sideways()));
	}
}
