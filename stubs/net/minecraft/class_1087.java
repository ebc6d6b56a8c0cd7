package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.fabric.api.client.model.ModelLoadingRegistry;

/**
 * Stand-in for the Minecraft client (host): a baked model, boxes with one quad per face. Block models are unit
 * cubes; the mod's own models are read from its model JSON ("elements" from/to/faces), see {@link Manager}.
 */
public class class_1087 {
	private static final List<String> FACES = List.of("down", "up", "north", "south", "west", "east");
	private final String name;
	private final List<class_777> unculled = new ArrayList<>();
	private final Map<class_2350, List<class_777>> culled = new HashMap<>();

	class_1087(String name) {
		this.name = name;
	}

	/** Host: a unit cube whose faces are culled by their own direction. */
	static class_1087 cube(String name) {
		class_1087 model = new class_1087(name);
		for (String face : FACES) {
			model.addFace(face, direction(face), new float[]{0, 0, 0}, new float[]{1, 1, 1});
		}
		return model;
	}

	/** quads for a cull face (null: quads without one) */
	public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) {
		if (face == null) {
			return Collections.unmodifiableList(unculled);
		}
		return Collections.unmodifiableList(culled.getOrDefault(face, List.of()));
	}

	@Override
	public String toString() {
		return name;
	}

	/** The direction of a face name, by its id (down, up, north, south, west, east). */
	private static class_2350 direction(String name) {
		return class_2350.method_10143(FACES.indexOf(name));
	}

	/** Adds one face of the box from..to, its corners wound counter-clockwise seen from outside. */
	private void addFace(String faceName, class_2350 cullFace, float[] from, float[] to) {
		float x0 = from[0], y0 = from[1], z0 = from[2], x1 = to[0], y1 = to[1], z1 = to[2];
		float[][] corners = switch (faceName) {
			case "down" -> new float[][]{{x0, y0, z1}, {x0, y0, z0}, {x1, y0, z0}, {x1, y0, z1}};
			case "up" -> new float[][]{{x0, y1, z0}, {x0, y1, z1}, {x1, y1, z1}, {x1, y1, z0}};
			case "north" -> new float[][]{{x1, y1, z0}, {x1, y0, z0}, {x0, y0, z0}, {x0, y1, z0}};
			case "south" -> new float[][]{{x0, y1, z1}, {x0, y0, z1}, {x1, y0, z1}, {x1, y1, z1}};
			case "west" -> new float[][]{{x0, y1, z0}, {x0, y0, z0}, {x0, y0, z1}, {x0, y1, z1}};
			default -> new float[][]{{x1, y1, z1}, {x1, y0, z1}, {x1, y0, z0}, {x1, y1, z0}};
		};
		int[] data = new int[32];
		for (int i = 0; i < 4; i++) {
			data[i * 8] = Float.floatToRawIntBits(corners[i][0]);
			data[i * 8 + 1] = Float.floatToRawIntBits(corners[i][1]);
			data[i * 8 + 2] = Float.floatToRawIntBits(corners[i][2]);
		}
		class_777 quad = new class_777(data, -1, direction(faceName), true);
		if (cullFace != null) {
			culled.computeIfAbsent(cullFace, f -> new ArrayList<>()).add(quad);
		} else {
			unculled.add(quad);
		}
	}

	/**
	 * Host: the baked model manager (what the client hands out for method_1554). On the first lookup it bakes
	 * every id the mod's model providers asked for, from assets/&lt;ns&gt;/models/item/&lt;path&gt;.json; an id that
	 * was not asked for, or has no JSON, gives the missing model. Model ids are read from their text form "ns:path#variant".
	 */
	public static final class Manager {
		private final class_1087 missing = cube("missing");
		private Map<String, class_1087> baked;

		/** model by id */
		public class_1087 method_4742(class_1091 id) {
			if (baked == null) {
				baked = new HashMap<>();
				for (class_1091 requested : ModelLoadingRegistry.INSTANCE.requestedModels()) {
					String key = String.valueOf(requested);
					class_1087 model = bake(key);
					if (model != null) {
						baked.put(key, model);
					}
				}
			}
			return baked.getOrDefault(String.valueOf(id), missing);
		}

		/** the missing model */
		public class_1087 method_4744() {
			return missing;
		}

		private static class_1087 bake(String key) {
			int colon = key.indexOf(':');
			String resource = "assets/" + key.substring(0, colon) + "/models/item/" + key.substring(colon + 1, key.indexOf('#')) + ".json";
			InputStream in = class_1087.class.getClassLoader().getResourceAsStream(resource);
			if (in == null) {
				return null;
			}
			JsonObject json;
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				json = JsonParser.parseReader(reader).getAsJsonObject();
			} catch (IOException e) {
				return null;
			}
			class_1087 model = new class_1087(key);
			for (JsonElement element : json.getAsJsonArray("elements")) {
				JsonObject box = element.getAsJsonObject();
				float[] from = vector(box.getAsJsonArray("from"));
				float[] to = vector(box.getAsJsonArray("to"));
				for (String face : box.getAsJsonObject("faces").keySet()) {
					model.addFace(face, null, from, to);
				}
			}
			return model;
		}

		private static float[] vector(JsonArray array) {
			return new float[]{array.get(0).getAsFloat() / 16.0F, array.get(1).getAsFloat() / 16.0F, array.get(2).getAsFloat() / 16.0F};
		}
	}
}
