package io.socol.betterthirdperson;

import io.socol.betterthirdperson.api.CustomCameraManager;
import io.socol.betterthirdperson.api.TickPhase;
import io.socol.betterthirdperson.api.adapter.IMovementInputAdapter;
import io.socol.betterthirdperson.api.adapter.IPlayerAdapter;
import net.minecraft.class_310;
import net.minecraft.class_746;
import standin.Out;

/**
 * Stand-in for Better Third Person (optional mod): what the mod does each client tick and frame, called by the
 * console while the mod is present: its manager's hooks and its camera's own hooks.
 */
public final class BetterThirdPerson {
	private static final CustomCameraManager MANAGER = new CustomCameraManager();

	private BetterThirdPerson() {
	}

	public static void onTick() {
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) {
			return;
		}
		IPlayerAdapter adapter = () -> player.name;
		IMovementInputAdapter input = new IMovementInputAdapter() {
			@Override
			public float forward() {
				return player.field_3913.field_3905;
			}

			@Override
			public float sideways() {
				return player.field_3913.field_3907;
			}
		};
		MANAGER.onPlayerTick(adapter, TickPhase.START);
		MANAGER.camera().tick(TickPhase.START, adapter);
		MANAGER.handleMovementInputs(adapter, input, TickPhase.START);
		MANAGER.camera().handleMovementInputs(input, TickPhase.START);
	}

	public static void onFrame(float tickDelta) {
		class_746 player = class_310.method_1551().field_1724;
		if (player == null) {
			return;
		}
		IPlayerAdapter adapter = () -> player.name;
		Out.print("btp", "custom camera " + (MANAGER.hasCustomCamera() ? "yes" : "no"));
		MANAGER.onRenderTickStart(adapter, tickDelta);
		MANAGER.onInputEvents(adapter);
	}
}
