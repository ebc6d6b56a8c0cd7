package standin;

import java.util.ArrayList;
import java.util.Locale;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1007;
import net.minecraft.class_1297;
import net.minecraft.class_1533;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5617;
import net.minecraft.class_742;
import net.minecraft.class_897;
import net.minecraft.class_915;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Stand-in for the host's frame: camera update, world-render events, each entity through its renderer, then the
 * HUD. What the game would draw is printed as it happens ("[render] ...", "[hud] ...").
 */
public final class Frame {
	private static final class_5617.class_5618 CONTEXT = new class_5617.class_5618();
	private static final class_1007 PLAYERS = new class_1007(CONTEXT);
	private static final class_915 ITEM_FRAMES = new class_915(CONTEXT);

	/** The camera position of the frame being drawn: the world matrices are camera-relative. */
	private static double cameraX, cameraY, cameraZ;

	private Frame() {
	}

	private record Context(class_4587 matrixStack, float tickDelta, class_4184 camera) implements WorldRenderContext {
	}

	public static void run(float tickDelta) {
		class_310 client = class_310.method_1551();
		class_1937 world = client.field_1687;
		class_1297 focused = client.method_1560();
		if (world == null || focused == null) {
			Out.print("render", "frame: no world");
			return;
		}
		boolean firstPerson = client.field_1690.method_31044().method_31034();
		class_4184 camera = client.field_1773.method_19418();
		// Passes false as the front-view flag, where Minecraft passes whether the current
		// perspective is the front-facing third-person one.
		camera.update(world, focused, !firstPerson, false, tickDelta);
		class_243 cameraPos = camera.method_19326();
		cameraX = cameraPos.field_1352;
		cameraY = cameraPos.field_1351;
		cameraZ = cameraPos.field_1350;
		Out.print("render", "camera at " + camera.describe());

		class_4587 matrices = new class_4587();
		Context context = new Context(matrices, tickDelta, camera);
		// Only three of Fabric's world-render events fire here (start, before entities, after
		// entities); Fabric also fires others such as after setup, last and end.
		WorldRenderEvents.START.fire(listener -> listener.onStart(context));
		WorldRenderEvents.BEFORE_ENTITIES.fire(listener -> listener.beforeEntities(context));
		class_4597.class_4598 consumers = client.method_22940().method_23000();
		for (class_1297 entity : new ArrayList<>(world.entities)) {
			if (entity == focused && firstPerson) {
				continue;
			}
			if (entity instanceof class_742 player) {
				draw(PLAYERS, player, tickDelta, matrices, consumers);
			} else {
				// Every entity that is not a player goes to the item-frame renderer, where
				// Minecraft picks each entity's renderer by its type.
				draw(ITEM_FRAMES, (class_1533) entity, tickDelta, matrices, consumers);
			}
		}
		consumers.method_22993();
		WorldRenderEvents.AFTER_ENTITIES.fire(listener -> listener.afterEntities(context));
		consumers.method_22993();

		// The HUD callback fires whatever the hide-HUD option holds, while Minecraft skips its
		// in-game HUD, and with it Fabric's HudRenderCallback, when the HUD is hidden.
		HudRenderCallback.EVENT.fire(listener -> listener.onHudRender(new class_4587(), tickDelta));
	}

	private static <T extends class_1297> void draw(class_897<T> renderer, T entity, float tickDelta, class_4587 matrices, class_4597 consumers) {
		class_243 pos = entity.method_30950(tickDelta);
		float yaw = entity.field_5982 + (entity.method_36454() - entity.field_5982) * tickDelta;
		matrices.method_22903();
		matrices.method_22904(pos.field_1352 - cameraX, pos.field_1351 - cameraY, pos.field_1350 - cameraZ);
		renderer.render(entity, yaw, tickDelta, matrices, consumers, renderer.light(entity, tickDelta));
		matrices.method_22909();
	}

	/** World position and yaw of a camera-relative pose: "x,y,z yaw Y". */
	public static String place(Matrix4f pose) {
		Vector3f origin = pose.transformPosition(new Vector3f());
		Vector3f forward = pose.transformDirection(new Vector3f(0.0F, 0.0F, 1.0F));
		double yaw = Math.toDegrees(Math.atan2(forward.x, forward.z));
		yaw = ((yaw % 360.0) + 360.0) % 360.0;
		if (Math.abs(yaw - 360.0) < 0.05) {
			yaw = 0.0;
		}
		return xyz(origin.x + cameraX, origin.y + cameraY, origin.z + cameraZ) + " yaw " + f1(yaw);
	}

	/** World position of a camera-relative point: "x,y,z". */
	public static String world(double x, double y, double z) {
		return xyz(x + cameraX, y + cameraY, z + cameraZ);
	}

	public static String xyz(double x, double y, double z) {
		return f2(x) + "," + f2(y) + "," + f2(z);
	}

	public static String f2(double value) {
		return clean(String.format(Locale.ROOT, "%.2f", value));
	}

	public static String f1(double value) {
		return clean(String.format(Locale.ROOT, "%.1f", value));
	}

	/** A whole number without decimals, else two. */
	public static String num(double value) {
		return value == Math.rint(value) ? Long.toString((long) value) : f2(value);
	}

	public static String hex(int color) {
		return String.format(Locale.ROOT, "#%08X", color);
	}

	private static String clean(String number) {
		return number.matches("-0(\\.0+)?") ? number.substring(1) : number;
	}
}
