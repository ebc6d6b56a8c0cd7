package standin;

import java.util.function.Consumer;

/**
 * Stand-in host's output: every line the session console shows goes through here, prefixed by
 * who saw it ("[server] ...", "[render] ...", "[hud] ...", "[chat] ...").
 */
public final class Out {
	/** Where the lines go; the launcher sets it (standard output by default). */
	public static Consumer<String> sink = System.out::println;

	private Out() {
	}

	public static void print(String who, String text) {
		sink.accept("[" + who + "] " + text);
	}
}
