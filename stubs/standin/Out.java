package standin;

import java.util.function.Consumer;

/**
 * Stand-in host's output: every line the session console shows goes through here, prefixed by
 * who saw it ("[server] ...", "[render] ...", "[hud] ...", "[chat] ...").
 */
public final class Out {
	/** Where the lines go; Session.open sets it. */
	public static Consumer<String> sink;

	private Out() {
	}

	public static void print(String who, String text) {
		sink.accept("[" + who + "] " + text);
	}
}
