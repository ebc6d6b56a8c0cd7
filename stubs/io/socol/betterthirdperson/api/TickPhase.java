package io.socol.betterthirdperson.api;

/** Stand-in for Better Third Person (optional mod): the phase of a tick a hook runs in. */
public enum TickPhase {
	START
}
