package io.socol.betterthirdperson.api.adapter;

/** Stand-in for Better Third Person (optional mod): its view of the player. */
public interface IPlayerAdapter {
	String name();
}
