package net.minecraft;

import com.mojang.brigadier.StringReader;
import java.util.TreeMap;

/** Stand-in for the Minecraft client (host): the block-state parser for strings like "minecraft:oak_stairs[facing=east]". */
public final class class_2259 {
	private class_2259() {
	}

	/** The parsed state. */
	public record Result(class_2680 comp_622) {
	}

	/**
	 * Reads a block id and an optional [name=value,...] list from the reader. Bad syntax (a missing '=' or ']',
	 * an empty or repeated property, or other characters, NBT too, right after the id or list) throws IllegalArgumentException.
	 */
	public static Result method_41955(class_7923.Blocks registry, StringReader reader, boolean allowNbt) {
		class_2960 id = new class_2960(readToken(reader, true));
		class_2248 block = registry.method_10223(id);
		TreeMap<String, String> properties = new TreeMap<>();
		if (reader.canRead() && reader.peek() == '[') {
			reader.skip();
			reader.skipWhitespace();
			while (reader.canRead() && reader.peek() != ']') {
				String name = readToken(reader, false);
				reader.skipWhitespace();
				expect(reader, '=');
				reader.skipWhitespace();
				String value = readToken(reader, false);
				if (properties.put(name, value) != null) fail(reader, "Property " + name + " given twice");
				reader.skipWhitespace();
				if (reader.canRead() && reader.peek() == ',') {
					reader.skip();
					reader.skipWhitespace();
				} else if (!reader.canRead() || reader.peek() != ']') {
					fail(reader, "Expected ',' or ']'");
				}
			}
			expect(reader, ']');
		}
		if (reader.canRead() && !Character.isWhitespace(reader.peek())) {
			fail(reader, reader.peek() == '{' ? "NBT not allowed here" : "Unknown block type");
		}
		return new Result(block.state(properties));
	}

	private static String readToken(StringReader reader, boolean identifier) {
		int start = reader.getCursor();
		while (reader.canRead() && isTokenChar(reader.peek(), identifier)) {
			reader.skip();
		}
		String token = reader.getString().substring(start, reader.getCursor());
		if (token.isEmpty()) fail(reader, identifier ? "Expected a block id" : "Expected a property name or value");
		return token;
	}

	private static boolean isTokenChar(char c, boolean identifier) {
		return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || c == '+'
				|| identifier && (c == ':' || c == '/');
	}

	private static void expect(StringReader reader, char c) {
		if (!reader.canRead() || reader.peek() != c) fail(reader, "Expected '" + c + "'");
		reader.skip();
	}

	private static void fail(StringReader reader, String message) {
		throw new IllegalArgumentException(message + " at position " + reader.getCursor() + ": " + reader.getString());
	}
}
