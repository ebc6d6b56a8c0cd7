package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1533;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2259;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2540;
import net.minecraft.class_2708;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_634;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import com.mojang.brigadier.StringReader;

/**
 * Stand-in host's session console: plays the user's and the server's part, one command a line (see
 * ../shared/standin.md). The launcher calls {@link #open} before the mod's entry points and {@link #run} after.
 */
public final class Session {
	private static final Set<String> MODS = new HashSet<>();
	private static class_310 client;

	private Session() {
	}

	/** Sets the output and creates the client. */
	public static void open(Consumer<String> out) {
		Out.sink = out;
		client = new class_310();
	}

	/** Whether the session named this optional mod (physicsmod, emotecraft, freecam, betterthirdperson). */
	public static boolean hasMod(String id) {
		return MODS.contains(id);
	}

	/** Reads and runs commands to the end of the input. */
	public static void run(Reader in) throws IOException {
		BufferedReader lines = new BufferedReader(in);
		String line;
		while ((line = lines.readLine()) != null) {
			line = line.replaceAll("(^|\\s)#.*", "").trim();
			if (line.isEmpty()) {
				continue;
			}
			try {
				command(line.split("\\s+"));
			} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
				Out.print("console", "bad command: " + line + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")"));
			} catch (RuntimeException e) {
				Out.print("console", "error in " + line + ": " + e);
			}
			if (client.field_1687 != null) {
				client.field_1687.flushParticles();
			}
		}
	}

	private static void command(String[] a) {
		switch (a[0]) {
			case "mods" -> {
				for (int i = 1; i < a.length; i++) {
					showMod(a[i]);
				}
			}
			case "channels" -> ClientPlayNetworking.accepted = onOff(a[1]);
			case "join" -> join(a.length > 1 ? a[1] : "minecraft:overworld");
			case "world" -> changeWorld(a[1]);
			case "disconnect" -> disconnect();
			case "player" -> client.method_1562().onPlayerPositionLook(new class_2708(d(a[1]), d(a[2]), d(a[3]),
					a.length > 5 ? (float) d(a[4]) : player().method_36454(), a.length > 5 ? (float) d(a[5]) : player().method_36455()));
			case "spawn" -> spawn(a);
			case "ride" -> entity(a[1]).startRiding(entity(a[2]));
			case "hold" -> player().setMainHand(new class_1799(class_1802.byName(a[1]), null));
			case "key" -> key(a[1], onOff(a[2]));
			case "input" -> {
				player().field_3913.field_3905 = (float) d(a[1]);
				player().field_3913.field_3907 = (float) d(a[2]);
			}
			case "packet" -> packet(a);
			case "tick" -> {
				int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
				for (int i = 0; i < n; i++) {
					tick();
				}
			}
			case "frame" -> frame(a.length > 1 ? (float) d(a[1]) : 1.0f);
			case "move" -> {
				class_746 p = player();
				class_243 moved = p.move(new class_243(d(a[1]), d(a[2]), d(a[3])));
				Out.print("game", "moved " + Frame.xyz(moved.field_1352, moved.field_1351, moved.field_1350) + " to "
						+ Frame.xyz(p.method_23317(), p.method_23318(), p.method_23321()));
			}
			case "attack" -> client.doAttack();
			case "use" -> client.doItemUse();
			case "freecam" -> freecam(onOff(a[1]));
			case "wait" -> {
				try {
					Thread.sleep(Long.parseLong(a[1]));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			case "print" -> print(a);
			case "block" -> world().setBlock(i(a[1]), i(a[2]), i(a[3]),
					class_2259.method_41955(class_7923.field_41175.method_46771(), new StringReader(a[4]), false).comp_622());
			case "hud" -> client.field_1690.field_1866 = !onOff(a[1]);
			default -> throw new IllegalArgumentException("unknown command");
		}
	}

	// ---- world and players

	private static void join(String dimension) {
		class_1937 world = new class_1937(dimension);
		class_746 player = new class_746(world, "Player");
		player.placeAt(0, 64, 0);
		player.setMainHand(class_1799.EMPTY);
		world.entities.add(player);
		class_634 handler = new class_634();
		client.field_1687 = world;
		client.field_1724 = player;
		client.field_1719 = player;
		client.field_1761 = new Object();
		client.setNetworkHandler(handler);
		Out.print("game", "join " + dimension);
		ClientPlayConnectionEvents.JOIN.fire(l -> l.onPlayReady(handler, null, client));
	}

	private static void changeWorld(String dimension) {
		class_746 player = player();
		class_1937 world = new class_1937(dimension);
		player.field_6002 = world;
		world.entities.add(player);
		client.field_1687 = world;
		Out.print("game", "world " + dimension);
	}

	private static void disconnect() {
		class_634 handler = client.method_1562();
		if (handler != null) {
			ClientPlayConnectionEvents.DISCONNECT.fire(l -> l.onPlayDisconnect(handler, client));
		}
		client.field_1687 = null;
		client.field_1724 = null;
		client.field_1719 = null;
		client.field_1761 = null;
		client.setNetworkHandler(null);
		Out.print("game", "disconnect");
	}

	private static void spawn(String[] a) {
		class_1937 world = world();
		if (a[1].equals("player")) {
			class_1297 known = find(a[2]);
			if (known instanceof class_1309 living) {
				living.trackTo(d(a[3]), d(a[4]), d(a[5]), living.field_6241);
				return;
			}
			class_742 other = new class_742(world, a[2]);
			other.placeAt(d(a[3]), d(a[4]), d(a[5]));
			other.setMainHand(class_1799.EMPTY);
			world.entities.add(other);
		} else if (a[1].equals("frame")) {
			class_2487 nbt = null;
			if (a.length > 7) {
				nbt = new class_2487();
				nbt.putInt("CustomModelData", i(a[7]));
				if (a.length > 8) {
					nbt.putString("MMOITEMS_ITEM_ID", a[8]);
				}
			}
			world.entities.add(new class_1533(world, d(a[2]), d(a[3]), d(a[4]), i(a[5]),
					new class_1799(class_1802.byName(a[6]), nbt)));
		} else {
			throw new IllegalArgumentException("spawn player|frame");
		}
	}

	private static void key(String name, boolean down) {
		class_310.Options o = client.field_1690;
		class_310.Key key = switch (name) {
			case "forward" -> o.field_1894;
			case "back" -> o.field_1881;
			case "left" -> o.field_1913;
			case "right" -> o.field_1849;
			case "jump" -> o.field_1903;
			case "sneak" -> o.field_1832;
			default -> throw new IllegalArgumentException("no key " + name);
		};
		key.pressed = down;
		if (key == o.field_1832 && client.field_1724 != null) {
			client.field_1724.setSneaking(down);
		}
	}

	// ---- the server's packets

	private static void packet(String[] a) {
		ByteBuffer bytes = ByteBuffer.allocate(65536);
		for (int i = 2; i < a.length; i++) {
			int colon = a[i].indexOf(':');
			String type = a[i].substring(0, colon);
			String value = a[i].substring(colon + 1);
			switch (type) {
				case "byte" -> bytes.put((byte) Integer.parseInt(value));
				case "int" -> bytes.putInt(Integer.parseInt(value));
				case "long" -> bytes.putLong(Long.parseLong(value));
				case "float" -> bytes.putFloat(Float.parseFloat(value));
				case "double" -> bytes.putDouble(Double.parseDouble(value));
				case "bool" -> bytes.put((byte) (Boolean.parseBoolean(value) ? 1 : 0));
				case "str" -> {
					// The length goes as a four-byte big-endian int, unlike Minecraft's
					// PacketByteBuf.writeString, which writes a VarInt length before the UTF-8
					// bytes.
					byte[] text = value.getBytes(StandardCharsets.UTF_8);
					bytes.putInt(text.length).put(text);
				}
				case "uuid" -> {
					UUID id = class_742.uuidOf(value);
					bytes.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
				}
				default -> throw new IllegalArgumentException("no value type " + type);
			}
		}
		ClientPlayNetworking.PlayChannelHandler receiver = ClientPlayNetworking.receiver(a[1]);
		if (receiver == null) {
			Out.print("console", "no receiver for " + a[1]);
			return;
		}
		class_2540 buf = new class_2540(Unpooled.wrappedBuffer(bytes.array(), 0, bytes.position()));
		// The receiver runs on the console thread with a null response sender, where Fabric calls
		// play-channel receivers on the network thread with a sender for replies.
		receiver.receive(client, client.method_1562(), buf, null);
	}

	// ---- ticks and frames

	private static void tick() {
		client.runTasks();
		class_1937 world = client.field_1687;
		if (world != null) {
			world.advanceTime();
			hook("io.socol.betterthirdperson.BetterThirdPerson", "onTick");
			for (class_1297 entity : new ArrayList<>(world.entities)) {
				entity.tick();
			}
		}
		ClientTickEvents.END_CLIENT_TICK.fire(l -> l.onEndTick(client));
	}

	private static void frame(float tickDelta) {
		client.runTasks();
		client.setTickDelta(tickDelta);
		if (client.field_1687 != null) {
			hook("io.socol.betterthirdperson.BetterThirdPerson", "onFrame", tickDelta);
		}
		Frame.run(tickDelta);
	}

	// ---- optional mods

	private static void showMod(String id) {
		ClassLoader loader = Session.class.getClassLoader();
		try {
			loader.getClass().getMethod("showMod", String.class).invoke(loader, id);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("unknown mod " + id);
		}
		MODS.add(id);
	}

	/** Calls a static method of an optional mod (Better Third Person or Freecam) when the session named that mod. */
	private static void hook(String className, String method, Object... args) {
		if (!hasMod(className.startsWith("io.socol.") ? "betterthirdperson" : "freecam")) {
			return;
		}
		try {
			Class<?> c = Class.forName(className, true, Session.class.getClassLoader());
			for (Method m : c.getMethods()) {
				if (m.getName().equals(method)) {
					m.invoke(null, args);
				}
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void freecam(boolean on) {
		if (!hasMod("freecam")) {
			Out.print("console", "freecam is not present");
			return;
		}
		hook("net.xolt.freecam.Freecam", "setEnabled", on);
		Out.print("freecam", on ? "on" : "off");
	}

	// ---- print

	private static void print(String[] a) {
		switch (a[1]) {
			case "player" -> Out.print("player", describe(player()));
			case "entity" -> Out.print("entity", describe(entity(a[2])));
			case "camera" -> {
				class_4184 camera = client.field_1773.method_19418();
				class_1297 focused = client.method_1560();
				Out.print("camera", (focused == null ? "none" : focused.name) + " " + camera.describe());
			}
			case "emotes" -> Out.print("emotes", emotes());
			// the mod's navigator countdown, which nothing in the game shows
			case "navigator" -> Out.print("navigator", airship.ShipNavigator.getInstance().isActive() ? "active" : "idle");
			default -> throw new IllegalArgumentException("print player|camera|entity <name>|emotes|navigator");
		}
	}

	private static String describe(class_1297 e) {
		StringBuilder s = new StringBuilder(e.name + " " + Frame.xyz(e.method_23317(), e.method_23318(), e.method_23321())
				+ " yaw " + Frame.f1(e.method_36454()) + " pitch " + Frame.f1(e.method_36455()));
		if (e instanceof class_1309 l) {
			s.append(" body ").append(Frame.f1(l.field_6283)).append(" head ").append(Frame.f1(l.field_6241))
					.append(" limbs ").append(Frame.f2(l.field_6225));
		}
		class_243 v = e.velocity();
		s.append(" velocity ").append(Frame.xyz(v.field_1352, v.field_1351, v.field_1350));
		if (e instanceof class_1309 l) {
			s.append(" fall ").append(Frame.f2(e.field_6017)).append(l.isClimbing() ? " climbing" : "");
		}
		if (e.method_5854() != null) {
			s.append(" riding ").append(e.method_5854().name);
		}
		if (hasMod("physicsmod")) {
			s.append(" physics y ").append(Frame.f2(e.getPhysicsYOffset())).append('/').append(Frame.f2(e.getPhysicsOldYOffset()))
					.append('/').append(Frame.f2(e.getPhysicsYOffset(0.5f)))
					.append(" roll ").append(Frame.f2(e.getPhysicsRoll())).append('/').append(Frame.f2(e.getPhysicsOldRoll()))
					.append('/').append(Frame.f2(e.getPhysicsRoll(0.5f)))
					.append(" pitch ").append(Frame.f2(e.getPhysicsPitch())).append('/').append(Frame.f2(e.getPhysicsOldPitch()))
					.append('/').append(Frame.f2(e.getPhysicsPitch(0.5f)));
		}
		return s.toString();
	}

	private static String emotes() {
		if (!hasMod("emotecraft")) {
			return "absent";
		}
		try {
			Class<?> api = Class.forName("com.zeydie.emotecontroller.api.EmotecraftAPI", true, Session.class.getClassLoader());
			Field local = api.getField("suppressLocalPlayerMovement");
			Set<String> names = new TreeSet<>();
			for (Object id : (Collection<?>) api.getField("suppressedPlayerMovement").get(null)) {
				class_1297 e = client.field_1687 == null ? null : byUuid((UUID) id);
				names.add(e == null ? id.toString() : e.name);
			}
			return "local " + local.getBoolean(null) + " suppressed " + (names.isEmpty() ? "none" : String.join(",", names));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- lookups and values

	private static class_1937 world() {
		if (client.field_1687 == null) {
			throw new IllegalArgumentException("not joined");
		}
		return client.field_1687;
	}

	private static class_746 player() {
		if (client.field_1724 == null) {
			throw new IllegalArgumentException("not joined");
		}
		return client.field_1724;
	}

	private static class_1297 find(String name) {
		for (class_1297 e : world().entities) {
			if (e.name.equals(name)) {
				return e;
			}
		}
		return null;
	}

	private static class_1297 entity(String name) {
		class_1297 e = find(name);
		if (e == null) {
			throw new IllegalArgumentException("no entity " + name);
		}
		return e;
	}

	private static class_1297 byUuid(UUID id) {
		for (class_1297 e : client.field_1687.entities) {
			if (e.method_5667().equals(id)) {
				return e;
			}
		}
		return null;
	}

	private static boolean onOff(String s) {
		return switch (s) {
			case "on", "down" -> true;
			case "off", "up" -> false;
			default -> throw new IllegalArgumentException("on|off or down|up");
		};
	}

	private static double d(String s) {
		return Double.parseDouble(s);
	}

	private static int i(String s) {
		return Integer.parseInt(s);
	}
}
