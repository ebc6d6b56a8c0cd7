package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Stand-in for the Fabric loader's class loader: loads the game, the mod and the optional mods child-first
 * (a fresh copy per session), passes each class's bytes through Mixin, and hides an optional mod's packages
 * until the session names the mod ({@link #showMod}). Everything else comes from the parent.
 */
public final class GameClassLoader extends ClassLoader {
	private static final List<String> GAME = List.of("net.minecraft.", "com.mojang.", "net.fabricmc.", "io.socol.",
			"net.diebuddies.", "com.zeydie.", "net.xolt.", "airship.", "com.daldelin.", "standin.");
	private static final Map<String, String> MODS = Map.of("io.socol.", "betterthirdperson", "net.diebuddies.", "physicsmod",
			"com.zeydie.", "emotecraft", "net.xolt.", "freecam");

	private final Launcher.Boot boot;
	final Consumer<String> out;
	private final Set<String> shown = new HashSet<>();
	/** The mixins applied in this loader, and how many were still waiting at the last report. */
	final Set<String> applied = new HashSet<>();
	int reported = -1;

	GameClassLoader(Launcher.Boot boot, Consumer<String> out) {
		super("game", GameClassLoader.class.getClassLoader());
		this.boot = boot;
		this.out = out;
	}

	/** Makes an optional mod's classes visible (physicsmod, emotecraft, freecam, betterthirdperson). */
	public void showMod(String id) {
		if (!MODS.containsValue(id)) {
			throw new IllegalArgumentException("unknown mod " + id);
		}
		if (shown.add(id)) {
			Launcher.applyMixins(this, boot, out);
		}
	}

	static boolean isGame(String name) {
		return !name.startsWith("standin.launch.") && GAME.stream().anyMatch(name::startsWith);
	}

	boolean isHidden(String name) {
		return MODS.entrySet().stream().anyMatch(e -> name.startsWith(e.getKey()) && !shown.contains(e.getValue()));
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		if (!isGame(name)) {
			return super.loadClass(name, resolve);
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				c = findClass(name);
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (isHidden(name) || boot.isMixin(name)) {
			throw new ClassNotFoundException(name);
		}
		byte[] bytes = bytes(name.replace('.', '/'));
		if (bytes == null) {
			throw new ClassNotFoundException(name);
		}
		bytes = boot.transform(this, name, bytes);
		return defineClass(name, bytes, 0, bytes.length);
	}

	/** A class's bytes as they are on the class path, or null. */
	static byte[] bytes(String internalName) {
		try (InputStream in = GameClassLoader.class.getClassLoader().getResourceAsStream(internalName + ".class")) {
			return in == null ? null : in.readAllBytes();
		} catch (IOException e) {
			return null;
		}
	}
}
