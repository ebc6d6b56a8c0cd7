package standin.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Issue 9: the jobs with the optional mods (Better Third Person, the physics mod, the emote mod, Freecam). */
class OptionalModsJobsTest {
	/** A three-block ship "skiff" at 0.5 64 4.5 (paused: "true" or "false"). */
	private static String ship(String paused) {
		return "packet votivemods:ships byte:0 str:skiff bool:" + paused + " double:0.5 double:64 double:4.5 float:0 int:3"
				+ " int:0 int:0 int:0 str:OAK_PLANKS str:minecraft:oak_planks int:1 int:0 int:0 str:OAK_PLANKS str:minecraft:oak_planks"
				+ " int:2 int:0 int:0 str:OAK_PLANKS str:minecraft:oak_planks int:0 int:0 int:0\n";
	}

	private static final String PILOT = "packet votivemods:ships byte:7 str:skiff double:0 double:0 double:0 double:0 double:1 double:0\n";

	/** A type 16 batch: each entry is name, seated (grounds), walking (sneak). */
	private static String batch(Object... entries) {
		StringBuilder s = new StringBuilder("packet votivemods:ships byte:16 str:skiff int:" + entries.length / 3);
		for (int i = 0; i < entries.length; i += 3) {
			s.append(" uuid:").append(entries[i]).append(" double:0 double:1 double:0 float:0 float:0 bool:")
					.append(entries[i + 1]).append(" bool:").append(entries[i + 2]);
		}
		return s.append('\n').toString();
	}

	/** The lines split at each line starting with {@code mark}: the part before each mark line, and the mark line. */
	private static List<List<String>> parts(List<String> lines, String mark) {
		List<List<String>> parts = new ArrayList<>();
		List<String> part = new ArrayList<>();
		for (String line : lines) {
			part.add(line);
			if (line.startsWith(mark)) {
				parts.add(part);
				part = new ArrayList<>();
			}
		}
		return parts;
	}

	private static List<String> with(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).toList();
	}

	private static final Pattern DRAW = Pattern.compile("\\[render\\] draw vertex buffer #\\d+: .* at [-\\d.]+,([-\\d.]+),");

	/** The height the ship's mesh was last drawn at. */
	private static double drawnY(List<String> lines) {
		double y = Double.NaN;
		for (String line : lines) {
			Matcher m = DRAW.matcher(line);
			if (m.find()) {
				y = Double.parseDouble(m.group(1));
			}
		}
		return y;
	}

	private static final List<String> BTP_HOOKS = List.of("[btp] player tick START Player", "[btp] camera tick START Player",
			"[btp] movement input START Player 0.00 0.00", "[btp] camera movement input START 0.00 0.00",
			"[btp] custom camera yes", "[btp] render tick start Player 1.00", "[btp] input events Player");

	@Test
	void betterThirdPersonRunsOffAShipAndIsCancelledOnOne() throws Exception {
		List<String> lines = Sessions.run("mods betterthirdperson\njoin\n" + ship("false")
				+ "tick\nframe\nprint player\n"
				// standing on the ship gives a presence (at the end of that tick)
				+ "player 1.5 65 4.5\ntick\nprint player\ntick\nframe\nprint player\n"
				// off it again (type 3 drops the presence), then piloting it (a current ship)
				+ "player 20 64 20\npacket votivemods:ships byte:3\ntick\nframe\nprint player\n"
				+ PILOT + "tick\nframe\nprint player\n");
		String all = String.join("\n", lines);
		assertTrue(lines.contains("[launch] mixins: 15 of 15 applied, none failed"), all);
		List<List<String>> parts = parts(lines, "[player]");
		assertEquals(5, parts.size(), all);
		assertEquals(BTP_HOOKS, with(parts.get(0), "[btp]"), all);
		assertEquals(List.of("[btp] custom camera no"), with(parts.get(2), "[btp]"), all);
		assertEquals(BTP_HOOKS, with(parts.get(3), "[btp]"), all);
		assertEquals(List.of("[btp] custom camera no"), with(parts.get(4), "[btp]"), all);
	}

	@Test
	void physicsModDrivesTheBobAndItsGettersGiveZeroOnAShip() throws Exception {
		String session = "join\n" + ship("false") + "spawn player Bob 3 64 3\n" + batch("Bob", true, false)
				+ "tick\nframe\ntick 40\nframe\nprint player\nprint entity Bob\n" + PILOT + "tick\nprint player\n";
		List<String> lines = Sessions.run("mods physicsmod\n" + session);
		String all = String.join("\n", lines);
		// the stand-in ocean's wave 0.4 sin(0.1 x + 0.07 z + t) lifts the hull; without the mod it rides otherwise
		double y = drawnY(lines);
		assertEquals(64.34, y, 0.011, all);
		List<String> without = Sessions.run(session);
		assertTrue(Math.abs(drawnY(without) - y) > 0.1, String.join("\n", without));
		// in a world without its ocean the local waves run on with the world's ticks, as they do without the mod
		String nether = "join\n" + ship("false") + "tick\nframe\nworld minecraft:the_nether\ntick\n" + ship("false") + "frame\ntick 20\nframe\n";
		assertEquals(drawnY(Sessions.run(nether)), drawnY(Sessions.run("mods physicsmod\n" + nether)), 0.001, all);
		List<String> printed = with(lines, "[player]");
		String off = "physics y 0.25/0.20/0.23 roll 4.00/3.00/3.50 pitch 2.00/1.00/1.50";
		String zero = "physics y 0.00/0.00/0.00 roll 0.00/0.00/0.00 pitch 0.00/0.00/0.00";
		assertTrue(printed.get(0).endsWith(off), all);
		assertTrue(with(lines, "[entity] Bob").get(0).endsWith(zero), all);
		assertTrue(printed.get(1).endsWith(zero), all);
	}

	@Test
	void emoteModSuppressionFollowsWhoIsOnAShip() throws Exception {
		List<String> lines = Sessions.run("mods emotecraft\njoin\n" + ship("false")
				+ "spawn player Bob 3 64 3\nspawn player Carl 5 64 5\nspawn player Dan 6 64 6\n"
				// Bob seated, Carl standing still, Dan walking
				+ batch("Bob", true, false, "Carl", false, false, "Dan", false, true) + "tick\nprint emotes\n"
				// the local player stands on the ship, neither seated nor walking
				+ "player 1.5 65 4.5\ntick\nprint emotes\n"
				// the local player and Carl walk: both drop out
				+ "input 1 0\n" + batch("Carl", false, true) + "tick\nprint emotes\n"
				// piloting suppresses the local player whatever it does
				+ PILOT + "tick\nprint emotes\n");
		assertEquals(List.of("[emotes] local false suppressed Bob,Carl", "[emotes] local true suppressed Bob,Carl",
				"[emotes] local false suppressed Bob", "[emotes] local true suppressed Bob"), with(lines, "[emotes]"),
				String.join("\n", lines));
	}

	@Test
	void freecamReleasesControlsPausesTheCountdownAndLeavesPlayerAndRidersAlone() throws Exception {
		List<String> lines = Sessions.run("mods freecam\njoin\n" + ship("true") + PILOT
				+ "packet votivemods:ships byte:10 int:2\nspawn player Bob 2 64 2\nride Bob Player\nplayer 0 64 0 0 10\n"
				+ "key forward down\nkey left down\nkey jump down\ntick\nframe\nprint navigator\n"
				+ "freecam on\nplayer 10 64 10\ntick\ntick\nframe\nprint navigator\nprint player\n"
				+ "freecam off\ntick\nprint navigator\nprint player\n");
		String all = String.join("\n", lines);
		List<List<String>> parts = parts(lines, "[navigator]");
		assertEquals(3, parts.size(), all);
		String control = "[server] votivemods:ship_control ";
		String skiff = "00 00 00 05 73 6b 69 66 66 ";
		// held: movement FORWARD, turn LEFT, vertical UP; the rider Bob takes its mount's pitch
		assertEquals(List.of(control + "02 " + skiff + "00 00 00 07 46 4f 52 57 41 52 44",
				control + "03 " + skiff + "00 00 00 04 4c 45 46 54", control + "06 " + skiff + "00 00 00 02 55 50"),
				with(parts.get(0), control), all);
		assertTrue(with(parts.get(0), "[render] player Bob").get(0).contains(" head 10,0,0 "), all);
		assertEquals("[navigator] active", parts.get(0).get(parts.get(0).size() - 1), all);
		// Freecam on: NONE once for each held state over two ticks, then nothing (no position either); the
		// countdown (one tick left) pauses, the player stays where it went, Bob keeps its own pitch
		String none = "00 00 00 04 4e 4f 4e 45";
		assertEquals(List.of(control + "02 " + skiff + none, control + "03 " + skiff + none, control + "06 " + skiff + none),
				with(parts.get(1), control), all);
		assertTrue(with(parts.get(1), "[render] player Bob").get(0).contains(" head 0,0,0 "), all);
		assertEquals("[navigator] active", parts.get(1).get(parts.get(1).size() - 1), all);
		// off again: the held keys are sent again, the countdown ends and the player is pinned to the ship
		assertTrue(with(parts.get(2), control).size() >= 3, all);
		assertEquals("[navigator] idle", parts.get(2).get(parts.get(2).size() - 1), all);
		List<String> players = with(lines, "[player]");
		assertTrue(players.get(0).startsWith("[player] Player 10.00,64.00,10.00 "), all);
		assertTrue(players.get(1).startsWith("[player] Player 0.50,64.00,4.50 "), all);
	}

	@Test
	void withoutTheModsTheModFallsBack() throws Exception {
		List<String> lines = Sessions.run("join\n" + ship("true") + "spawn player Bob 2 64 2\n" + batch("Bob", true, false)
				+ "ride Bob Player\nplayer 0 64 0 0 10\ntick\nframe\nprint player\nprint emotes\n"
				+ PILOT + "packet votivemods:ships byte:10 int:2\nfreecam on\nkey forward down\nplayer 10 64 10\n"
				+ "tick 2\nframe\nprint navigator\nprint player\n");
		String all = String.join("\n", lines);
		// Better Third Person: its mixins wait for classes that are not there, and none of its hooks runs
		assertTrue(lines.contains("[launch] mixins: 13 of 15 applied, none failed; not loaded: "
				+ "btp.BTPCameraManagerMixin btp.BTPCustomCameraMixin"), all);
		assertTrue(with(lines, "[btp]").isEmpty(), all);
		// the physics mod: no physics getters (the bob without it: see the physics test)
		assertFalse(all.contains("physics y"), all);
		// the emote mod: its lookup fails quietly every tick
		assertTrue(lines.contains("[emotes] absent"), all);
		assertFalse(all.contains("Exception"), all);
		// Freecam: the console has none, ship control counts it as off, the camera stays the player
		assertTrue(lines.contains("[console] freecam is not present"), all);
		assertTrue(lines.contains("[server] votivemods:ship_control 02 00 00 00 05 73 6b 69 66 66 00 00 00 07 46 4f 52 57 41 52 44"), all);
		assertTrue(with(lines, "[render] player Bob").get(1).contains(" head 10,0,0 "), all);
		assertTrue(lines.contains("[navigator] idle"), all);
		List<String> players = with(lines, "[player]");
		assertTrue(players.get(1).startsWith("[player] Player 0.50,64.00,4.50 "), all);
	}
}
