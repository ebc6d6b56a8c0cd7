package standin.launch;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the Fabric loader's mixin step and launch: reads fabric.mod.json, boots Mixin once per JVM with
 * the mod's mixin configs, then runs each session in a fresh {@link GameClassLoader}: the console opens, the client
 * entry points run, and the console reads the session's commands.
 */
public final class Launcher {
	private static Boot boot;

	static {
		if (System.getProperty("org.slf4j.simpleLogger.showThreadName") == null) {
			System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
		}
		// the mod's debug lines too, as the game's debug log keeps them
		System.setProperty("org.slf4j.simpleLogger.log.airship", "debug");
	}

	private Launcher() {
	}

	/** Runs the session file named by the first argument, or standard input for none or "-". */
	public static void main(String[] args) throws Exception {
		// the mod's log at info, also under "mvn -q" (which sets the shared slf4j-simple level to error)
		System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
		String file = args.length > 0 ? args[0] : "-";
		try (Reader in = file.equals("-") ? new InputStreamReader(System.in, StandardCharsets.UTF_8)
				: Files.newBufferedReader(Path.of(file))) {
			session(in, System.out::println);
		}
	}

	/** Runs one session with a fresh class loader; every printed line goes to {@code out} (tests call this in-process). */
	public static synchronized void session(Reader in, Consumer<String> out) throws Exception {
		Boot b = boot();
		GameClassLoader loader = new GameClassLoader(b, out);
		Thread thread = Thread.currentThread();
		ClassLoader previous = thread.getContextClassLoader();
		thread.setContextClassLoader(loader);
		try {
			Class<?> console = loader.loadClass("standin.Session");
			console.getMethod("open", Consumer.class).invoke(null, out);
			// installed mods are there before any entry point runs: show the session's mods (up to its join) first
			BufferedReader lines = new BufferedReader(in);
			lines.mark(1 << 20);
			for (String line; (line = lines.readLine()) != null; ) {
				String[] a = line.replaceAll("(^|\\s)#.*", "").trim().split("\\s+");
				if (a[0].equals("join")) {
					break;
				}
				try {
					for (int i = 1; i < a.length && a[0].equals("mods"); i++) {
						loader.showMod(a[i]);
					}
				} catch (IllegalArgumentException e) {
					// the console reports it (and stops at it too)
				}
			}
			lines.reset();
			Method init = loader.loadClass("net.fabricmc.api.ClientModInitializer").getMethod("onInitializeClient");
			for (String entryPoint : b.entryPoints) {
				init.invoke(loader.loadClass(entryPoint).getConstructor().newInstance());
			}
			applyMixins(loader, b, out);
			console.getMethod("run", Reader.class).invoke(null, lines);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ex ? ex : e;
		} finally {
			thread.setContextClassLoader(previous);
		}
	}

	/** Loads every visible mixin target (without initialising it) so its mixins apply; prints the count when it changed. */
	static void applyMixins(GameClassLoader loader, Boot b, Consumer<String> out) {
		for (Config config : b.configs) {
			for (String target : new TreeSet<>(config.getConfig().getTargets())) {
				try {
					Class.forName(target.replace('/', '.'), false, loader);
				} catch (ClassNotFoundException e) {
					// an optional mod the session has not named
				}
			}
		}
		List<String> waiting = new ArrayList<>();
		for (String mixin : b.mixins) {
			if (!loader.applied.contains(mixin)) {
				waiting.add(mixin);
			}
		}
		if (loader.reported != waiting.size()) {
			loader.reported = waiting.size();
			out.accept("[launch] mixins: " + (b.mixins.size() - waiting.size()) + " of " + b.mixins.size()
					+ " applied, none failed" + (waiting.isEmpty() ? "" : "; not loaded: " + String.join(" ", waiting)));
		}
	}

	static synchronized Boot boot() throws Exception {
		if (boot == null) {
			boot = new Boot();
		}
		return boot;
	}

	private static JsonObject json(String resource) throws Exception {
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException(resource + " is not on the class path");
			}
			return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** Mixin booted with the mod's configs: the transformer, the entry points and the mixin classes. */
	static final class Boot {
		final List<String> entryPoints = new ArrayList<>();
		/** The mixins as the configs name them (relative to their package). */
		final List<String> mixins = new ArrayList<>();
		final List<Config> configs = new ArrayList<>();
		private final List<String> packages = new ArrayList<>();
		private final IMixinTransformer transformer;

		Boot() throws Exception {
			JsonObject mod = json("fabric.mod.json");
			mod.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(e -> entryPoints.add(e.getAsString()));
			MixinBootstrap.init();
			for (JsonElement e : mod.getAsJsonArray("mixins")) {
				String name = e.getAsString();
				JsonObject config = json(name);
				packages.add(config.get("package").getAsString() + ".");
				config.getAsJsonArray("mixins").forEach(m -> mixins.add(m.getAsString()));
				Mixins.addConfiguration(name);
			}
			configs.addAll(Mixins.getConfigs());
			Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
			gotoPhase.setAccessible(true);
			gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
			gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
			transformer = StandinMixinService.createTransformer();
		}

		boolean isMixin(String name) {
			return packages.stream().anyMatch(name::startsWith);
		}

		/** A class's bytes with its mixins applied; records which mixins applied for the loader. */
		synchronized byte[] transform(GameClassLoader loader, String name, byte[] bytes) {
			StandinMixinService.takeApplied();
			byte[] result;
			try {
				result = transformer.transformClassBytes(name, name, bytes);
			} catch (Throwable t) {
				Throwable cause = t;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				String message = "mixin failed on " + name + ": " + cause;
				loader.out.accept("[launch] " + message);
				throw (NoClassDefFoundError) new NoClassDefFoundError(message).initCause(t);
			}
			for (String applied : StandinMixinService.takeApplied()) {
				loader.applied.add(applied.substring(applied.indexOf(':') + 1, applied.indexOf(" from ")));
			}
			return result;
		}
	}
}
