package net.fabricmc.fabric.api.client.model;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1091;

/** Stand-in for Fabric API (host): keeps model providers; the model manager (class_1087.Manager) asks them. */
public final class ModelLoadingRegistry {
	public static final ModelLoadingRegistry INSTANCE = new ModelLoadingRegistry();

	private final List<ExtraModelProvider> providers = new ArrayList<>();

	private ModelLoadingRegistry() {
	}

	public void registerModelProvider(ExtraModelProvider provider) {
		providers.add(provider);
	}

	/** Host: every model id the providers ask for. */
	public List<class_1091> requestedModels() {
		List<class_1091> ids = new ArrayList<>();
		for (ExtraModelProvider provider : providers) {
			provider.provideExtraModels(null, ids::add);
		}
		return ids;
	}
}
