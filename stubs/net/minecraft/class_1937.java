package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Minecraft client (host): the client's world. It keeps every entity (players included), a
 * table of block states by position (everything else is air), block light spread from the emitters in it
 * (level minus the distance in blocks), the tick count, and prints the particles it is asked to show.
 */
public class class_1937 implements class_1922 {
	public final List<class_1297> entities = new ArrayList<>();
	public final class_5819 field_9229 = class_5819.method_43047();
	private final class_5321<class_1937> key;
	private final Map<class_2338, class_2680> blocks = new HashMap<>();
	private final Map<String, Integer> particles = new LinkedHashMap<>();
	private final Chunks chunks = new Chunks();
	private long time;

	public class_1937(String dimension) {
		this.key = new class_5321<>(new class_2960(dimension));
	}

	/** The dimension's key. */
	public class_5321<class_1937> method_27983() {
		return key;
	}

	/** The world's tick count. */
	public long method_8510() {
		return time;
	}

	/** Host: one tick passed. */
	public void advanceTime() {
		time++;
	}

	public List<class_742> method_18456() {
		List<class_742> players = new ArrayList<>();
		for (class_1297 e : entities) {
			if (e instanceof class_742 p) {
				players.add(p);
			}
		}
		return players;
	}

	public Iterable<class_1297> method_18112() {
		return new ArrayList<>(entities);
	}

	/** Entities whose box meets the box, except the one given. */
	public List<class_1297> method_8335(class_1297 except, class_238 box) {
		List<class_1297> found = new ArrayList<>();
		for (class_1297 e : entities) {
			if (e != except && e.method_5829().method_994(box)) {
				found.add(e);
			}
		}
		return found;
	}

	public Chunks method_2935() {
		return chunks;
	}

	/** Shows a particle; the ones shown during one console command print as one line each kind. */
	public void method_8406(Object effect, double x, double y, double z, double vx, double vy, double vz) {
		particles.merge(String.valueOf(effect), 1, Integer::sum);
	}

	/** Host: prints the particles shown since the last call, one line each kind with its count. */
	public void flushParticles() {
		particles.forEach((effect, count) -> standin.Out.print("particle", effect + " x" + count));
		particles.clear();
	}

	/** Block light (the only type) at the position, from the table's emitters. */
	public int method_8314(class_1944 type, class_2338 pos) {
		int best = 0;
		for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
			class_2338 p = e.getKey();
			int d = Math.abs(p.method_10263() - pos.method_10263()) + Math.abs(p.method_10264() - pos.method_10264())
					+ Math.abs(p.method_10260() - pos.method_10260());
			best = Math.max(best, e.getValue().method_26213() - d);
		}
		return best;
	}

	/** Host: puts a block state in the table. */
	public void setBlock(int x, int y, int z, class_2680 state) {
		blocks.put(new class_2338(x, y, z), state);
	}

	/** Host: the block state at a position (air when the table has none). */
	public class_2680 blockAt(int x, int y, int z) {
		return blocks.getOrDefault(new class_2338(x, y, z), class_2246.field_10124.method_9564());
	}

	/** Host: the collision boxes of the table's blocks that meet the box, in world space. */
	public List<class_238> blockBoxes(class_238 box) {
		List<class_238> found = new ArrayList<>();
		for (Map.Entry<class_2338, class_2680> e : blocks.entrySet()) {
			class_2338 p = e.getKey();
			for (class_238 b : e.getValue().method_26220(this, p).boxes()) {
				class_238 w = b.method_989(p.method_10263(), p.method_10264(), p.method_10260());
				if (w.method_994(box)) {
					found.add(w);
				}
			}
		}
		return found;
	}

	/** The loaded chunks: all of them. */
	public static final class Chunks {
		public boolean method_12123(int chunkX, int chunkZ) {
			return true;
		}
	}
}
