package com.zeydie.emotecontroller.api;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Stand-in for the emote mod (optional mod): the switches other mods set to stop emotes moving players. */
public final class EmotecraftAPI {
	public static boolean suppressLocalPlayerMovement;
	public static final Set<UUID> suppressedPlayerMovement = new HashSet<>();

	private EmotecraftAPI() {
	}
}
