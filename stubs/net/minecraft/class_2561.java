package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Minecraft client (host): chat text; toString gives the plain text. */
public interface class_2561 {
	/** Plain text. */
	static class_2561 method_43470(String text) {
		return new Literal(text);
	}

	/** Adds formatting and returns this text. */
	class_2561 method_27695(class_124... formats);

	/** A literal text with its formatting. */
	final class Literal implements class_2561 {
		private final String text;
		/** Host side: the formatting added so far. */
		public final List<class_124> formats = new ArrayList<>();

		private Literal(String text) {
			this.text = text;
		}

		@Override
		public class_2561 method_27695(class_124... add) {
			formats.addAll(List.of(add));
			return this;
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
