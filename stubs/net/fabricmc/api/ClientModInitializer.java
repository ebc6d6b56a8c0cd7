package net.fabricmc.api;

/** Stand-in for the Fabric loader (host): a client entry point, called once after the mixins are applied. */
public interface ClientModInitializer {
	void onInitializeClient();
}
