package net.fabricmc.fabric.api.client.model;

import java.util.function.Consumer;

import net.minecraft.class_1091;

/** Stand-in for Fabric API (host): names extra models to load (the stand-in passes no resource manager). */
@FunctionalInterface
public interface ExtraModelProvider {
	void provideExtraModels(Object manager, Consumer<class_1091> out);
}
