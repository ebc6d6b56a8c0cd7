package io.socol.betterthirdperson.api.adapter;

/** Stand-in for Better Third Person (optional mod): its view of the player's movement input. */
public interface IMovementInputAdapter {
	float forward();

	float sideways();
}
