package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

/** Stand-in for the Minecraft client (host): an NBT compound of named int and string values. */
public class class_2487 {
	private final Map<String, Object> values = new LinkedHashMap<>();

	/** Host side: stores an int. */
	public void putInt(String key, int value) {
		values.put(key, value);
	}

	/** Host side: stores a string. */
	public void putString(String key, String value) {
		values.put(key, value);
	}

	/** Whether the key is present. */
	public boolean method_10545(String key) {
		return values.containsKey(key);
	}

	/** The int under the key, or 0 if it is missing or not a number. */
	public int method_10550(String key) {
		return values.get(key) instanceof Integer i ? i : 0;
	}

	/** The string under the key, or "" if it is missing or not a string. */
	public String method_10558(String key) {
		return values.get(key) instanceof String s ? s : "";
	}

	@Override
	public String toString() {
		return values.entrySet().stream()
				.map(e -> e.getKey() + ":" + (e.getValue() instanceof String s ? "\"" + s + "\"" : e.getValue()))
				.collect(Collectors.joining(",", "{", "}"));
	}
}
