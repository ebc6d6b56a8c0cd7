package standin.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/** Issue 5: the jobs the server drives through packets on votivemods:ships. */
class ServerJobsTest {
	private static final String SHIPS = "packet votivemods:ships ";
	private static final String PLANK = " str:OAK_PLANKS str:minecraft:oak_planks";
	/** Type 0: ship "skiff" at 0.5 64 4.5, yaw 0, three planks in a row along x, min corner 0 0 0. */
	private static final String SKIFF = SHIPS + "byte:0 str:skiff bool:false double:0.5 double:64 double:4.5 float:0 int:3"
			+ " int:0 int:0 int:0" + PLANK + " int:1 int:0 int:0" + PLANK + " int:2 int:0 int:0" + PLANK + " int:0 int:0 int:0\n";
	/** Type 4: corners 3 64 -2 and 1 66 5, anchor 2 64 1, facing byte appended by the caller. */
	private static final String BOUNDS = SHIPS + "byte:4 double:3 double:64 double:-2 double:1 double:66 double:5"
			+ " double:2 double:64 double:1 byte:";

	private static List<String> run(String session) throws Exception {
		return Sessions.run(session);
	}

	/** The lines matching the pattern, in order. */
	private static List<String> only(List<String> lines, String regex) {
		return lines.stream().filter(l -> l.matches(".*(" + regex + ").*")).collect(Collectors.toList());
	}

	/** The lines after the last one equal to the marker. */
	private static List<String> after(List<String> lines, String marker) {
		return lines.subList(lines.lastIndexOf(marker) + 1, lines.size());
	}

	/** Per frame, the ships' vertex buffers drawn: "N quads at x,z", sorted. */
	private static List<List<String>> draws(List<String> lines) {
		List<List<String>> frames = new ArrayList<>();
		for (String l : lines) {
			if (l.startsWith("[render] camera at")) {
				frames.add(new ArrayList<>());
			} else if (l.matches("\\[render\\] draw vertex buffer.*")) {
				frames.get(frames.size() - 1).add(l.replaceAll(".*: (\\d+ quads).* at ([-\\d.]+),[-\\d.]+,([-\\d.]+) .*", "$1 at $2,$3"));
			}
		}
		frames.forEach(Collections::sort);
		return frames;
	}

	private static boolean has(List<String> lines, String text) {
		return lines.stream().anyMatch(l -> l.contains(text));
	}

	@Test
	void syncOnJoinRetriesAsksAgainAndClears() throws Exception {
		StringBuilder s = new StringBuilder("channels off\njoin\n");
		for (int i = 0; i < 5; i++) {
			s.append("wait 1300\ntick\n"); // the retry thread sleeps 1 s, then queues the next attempt
		}
		s.append("channels on\nwait 3600\ntick\n") // 10 s after the join
				.append("channels off\nworld minecraft:the_nether\ntick\nchannels on\nwait 1300\ntick\n")
				.append(SKIFF).append(BOUNDS).append("0\n")
				.append(SHIPS + "byte:11 str:t1 str:big bool:false double:9.5 double:64 double:9.5 float:0 int:0 int:0 int:0 int:1\n")
				.append(SHIPS + "byte:12 str:t1 int:1 int:0 int:0 int:0" + PLANK + "\n")
				.append("tick\nframe\ndisconnect\njoin minecraft:the_nether\n" + SHIPS + "byte:13 str:t1\ntick\nframe\n");
		List<String> lines = run(s.toString());
		String all = String.join("\n", lines);
		String ask = "[server] votivemods:load_all_ships";
		assertEquals(List.of("[game] join minecraft:overworld",
				"DEBUG airship.ShipSync - Channel not ready, retry 1/5 in 1 second...",
				"DEBUG airship.ShipSync - Channel not ready, retry 2/5 in 1 second...",
				"DEBUG airship.ShipSync - Channel not ready, retry 3/5 in 1 second...",
				"DEBUG airship.ShipSync - Channel not ready, retry 4/5 in 1 second...",
				"DEBUG airship.ShipSync - Channel not ready, retry 5/5 in 1 second...",
				"WARN airship.ShipSync - Failed to send LOAD_ALL_SHIPS after 5 attempts",
				"INFO airship.ShipSync - Join retry — re-requesting all ships (10s after join)", ask,
				"[game] world minecraft:the_nether",
				"DEBUG airship.ShipSync - Channel not ready, retry 1/5 in 1 second...", ask,
				"[game] disconnect", "[game] join minecraft:the_nether", ask),
				only(lines, "load_all|retry|Failed|\\[game\\] [jwd]"), all);
		// before the disconnect the ship and the selection were drawn; after it, neither, and the transfer is gone
		List<String> before = lines.subList(0, lines.indexOf("[game] disconnect"));
		assertTrue(has(before, "draw vertex buffer") && has(before, "tessellator"), all);
		List<String> later = after(lines, "[game] join minecraft:the_nether");
		assertTrue(later.contains("Transfer не найден при завершении: t1"), all);
		assertFalse(has(later, "vertex buffer #") || has(later, "tessellator") || has(later, "model votiveairships"), all);

		// world change with a ship: the ship is gone from the next frame on
		lines = run("join\n" + SKIFF + "tick\nframe\nworld minecraft:the_end\ntick\nframe\n");
		later = after(lines, "[game] world minecraft:the_end");
		assertTrue(later.contains(ask) && has(later, "close vertex buffer #1"), String.join("\n", lines));
		assertFalse(has(later, "draw vertex buffer"), String.join("\n", lines));
	}

	@Test
	void shipDataMakesMovesChangesAndRemovesShips() throws Exception {
		List<String> lines = run("join\n" + SKIFF + "frame\n"
				+ SHIPS + "byte:22 str:skiff int:1 int:0 int:0 str:minecraft:glowstone\n"
				+ SHIPS + "byte:8 str:skiff str:NORTH\n"
				+ SHIPS + "byte:1 str:skiff double:10.5 double:64 double:4.5 double:0 double:0 double:0\n"
				+ SHIPS + "byte:1 str:ghost double:-0.5 double:64 double:-17 double:0 double:0 double:0\n"
				+ "tick\nwait 200\ntick\nframe\n" // a tick sets the pose the ship is drawn at, 100 ms in the past
				// slot 1: the helm's wheel turns 2.5° a tick up to 30°
				+ SHIPS + "byte:14 str:skiff int:1\ntick\nframe\ntick 10\nframe\ntick\nframe\ntick\nframe\n"
				// chunked: two blocks in two data packets
				+ SHIPS + "byte:11 str:t1 str:big bool:false double:20.5 double:64 double:4.5 float:0 int:0 int:0 int:0 int:2\n"
				+ SHIPS + "byte:12 str:t1 int:1 int:0 int:0 int:0" + PLANK + "\n"
				+ SHIPS + "byte:12 str:t1 int:1 int:0 int:1 int:0" + PLANK + "\n"
				+ SHIPS + "byte:13 str:t1\nframe\n"
				+ SHIPS + "byte:6 str:skiff\nframe\n");
		String all = String.join("\n", lines);
		String skiff = "16 quads at 10.00,4.00";
		assertEquals(List.of(List.of("14 quads at 0.00,4.00"), // type 0: three planks in a row, 14 faces
				// type 22 (glowstone lets the neighbours' faces show) and type 1: rebuilt, drawn at the new place
				List.of(skiff), List.of(skiff), List.of(skiff), List.of(skiff), List.of(skiff),
				List.of("10 quads at 20.00,4.00", skiff), // the chunked ship
				List.of("10 quads at 20.00,4.00")), draws(lines), all); // type 6 took the skiff away
		// unknown ship: its chunk is asked for, x -0.5 in chunk -1, z -17 in chunk -2
		assertEquals(List.of("[server] votivemods:load_chunk_ships ff ff ff ff ff ff ff fe"), only(lines, "load_chunk"), all);
		// the wheel turns about its pivot 0.575,0.5397 (scale 0.8), so it sits 0.8 * (0.575 (1 - cos a) + 0.5397 sin a)
		// to +x of the helm's base: a = 0, then 2.5° after a tick, 27.5° after 11, 30° from 12 on
		List<String> helm = only(lines, "helm_(base|wheel).* at (9|10)\\.");
		double[] turn = {0, 2.5, 27.5, 30, 30};
		for (int i = 0; i < turn.length; i++) {
			double a = Math.toRadians(turn[i]);
			double dx = x(helm.get(2 * i + 1)) - x(helm.get(2 * i));
			assertEquals(0.8 * (0.575 * (1 - Math.cos(a)) + 0.5397 * Math.sin(a)), dx, 0.012, all);
		}
	}

	private static double x(String line) {
		return Double.parseDouble(line.replaceAll(".* at ([-\\d.]+),.*", "$1"));
	}

	@Test
	void seatingAndReleasingThePlayer() throws Exception {
		String seat = SHIPS + "byte:7 str:skiff double:9 double:9 double:9 double:1 double:1 double:0\nframe\nprint player\n";
		List<String> lines = run("join\n" + SKIFF + "tick\nplayer 3 70 3\n"
				// seated at anchor + (1, 1 - 1, 0); released without a saved exit: stays
				+ seat + SHIPS + "byte:3\ntick\nprint player\n"
				// seated again, sneak dismounts and saves the exit 1.5 ahead of the anchor (yaw 0: -z)
				+ seat + "key sneak down\ntick\nkey sneak up\n" + SHIPS + "byte:3\ntick\nprint player\n"
				+ "key forward down\ntick\nkey forward up\n"
				// other players: ship-local position and angles, head lock on and off
				+ "spawn player Bob 2 65 9\n"
				+ SHIPS + "byte:16 str:skiff int:1 uuid:Bob double:1 double:1 double:0 float:90 float:10 bool:true bool:false\n"
				+ SHIPS + "byte:10 int:3\ntick\nprint entity Bob\nframe\n"
				+ SHIPS + "byte:15 uuid:Bob bool:true\nframe\n" + SHIPS + "byte:15 uuid:Bob bool:false\nframe\n");
		String all = String.join("\n", lines);
		String seated = "\\[player\\] Player 1\\.50,6(4\\.0|3\\.9)\\d,4\\.50 yaw 0\\.0 pitch 0\\.0 .* velocity 0\\.00,0\\.00,0\\.00 .*";
		List<String> players = only(lines, "\\[player\\]");
		assertEquals(4, players.size(), all);
		assertTrue(players.get(0).matches(seated) && players.get(1).matches(seated) && players.get(2).matches(seated), all);
		assertTrue(players.get(3).startsWith("[player] Player 0.50,64.00,3.00 "), all);
		// the dismount went out while seated; once released, keys steer no ship
		assertEquals(2, only(lines, "ship_control (02|00) .*").size(), all);
		List<String> released = after(lines, players.get(3));
		assertFalse(has(released, "ship_control"), all);
		assertTrue(has(released, "[entity] Bob 1.50,64.00,4.50 yaw 0.0 pitch 10.0 body 90.0 head 90.0"), all);
		assertEquals(List.of("head 10,0,0", "head 0,0,0", "head 10,0,0"),
				only(released, "\\[render\\] player Bob").stream().map(l -> l.replaceAll(".*(head \\S+).*", "$1"))
						.collect(Collectors.toList()), all);
	}

	@Test
	void effectsParticlesSoundsAndTheSelection() throws Exception {
		List<String> lines = run("join\n"
				+ SHIPS + "byte:23 str:skiff double:1 double:65 double:2 byte:0 double:3 str:oak_planks\n"
				+ SHIPS + "byte:23 str:skiff double:1 double:65 double:2 byte:1 double:3 str:stone\n"
				+ SHIPS + "byte:23 str:skiff double:1 double:65 double:2 byte:2 double:3 str:glass\ntick\n"
				+ BOUNDS + "3\nframe\nframe\n" + BOUNDS + "0\nframe\n" + SHIPS + "byte:5\nframe\n");
		String all = String.join("\n", lines);
		assertEquals(List.of("[sound] minecraft:block.wood.hit blocks volume 0.30 pitch 1.00",
				"[sound] minecraft:block.stone.hit blocks volume 0.60 pitch 1.00",
				"[sound] minecraft:block.glass.hit blocks volume 1.00 pitch 0.70",
				"[particle] minecraft:block minecraft:oak_planks x5", "[particle] minecraft:block minecraft:stone x15",
				"[particle] minecraft:block minecraft:glass x30"), only(lines, "\\[sound\\]|\\[particle\\]"), all);
		List<String> drawn = only(lines, "tessellator|camera at");
		String box = "from 1.00,64.00,-2.00 to 4.00,67.00,6.00";
		List<String> frame = List.of(
				"[render] camera at 0.00,65.62,0.00 yaw 0.0 pitch 0.0",
				"[render] tessellator: 6 quads, shader position_color, " + box,
				"[render] tessellator: 12 lines #CC00FF4C, shader position_color, " + box + ", width 3.0",
				"[render] tessellator: 6 quads, shader position_color, from 3.00,64.00,-2.00 to 4.00,65.00,-1.00",
				"[render] tessellator: 12 lines #FFFFFF00, shader position_color, from 3.00,64.00,-2.00 to 4.00,65.00,-1.00, width 3.0",
				"[render] tessellator: 6 quads, shader position_color, from 1.00,66.00,5.00 to 2.00,67.00,6.00",
				"[render] tessellator: 12 lines #FF3399FF, shader position_color, from 1.00,66.00,5.00 to 2.00,67.00,6.00, width 3.0",
				"[render] tessellator: 6 quads, shader position_color, from 2.00,64.00,1.00 to 3.00,65.00,2.00",
				"[render] tessellator: 12 lines #FFFF0000, shader position_color, from 2.00,64.00,1.00 to 3.00,65.00,2.00, width 3.0");
		// NORTH (3): the arrow runs 2 blocks toward -z above the anchor; EAST (0) toward +x
		String north = "[render] tessellator: 5 lines #FFFF9900, shader position_color, from 2.10,65.10,-0.50 to 2.90,65.90,1.50, width 5.0";
		String east = "[render] tessellator: 5 lines #FFFF3333, shader position_color, from 2.50,65.10,1.10 to 4.50,65.90,1.90, width 5.0";
		assertEquals(frame, drawn.subList(0, 9), all);
		assertEquals(north, drawn.get(9), all);
		assertEquals(drawn.subList(0, 10), drawn.subList(10, 20), all);
		assertEquals(frame, drawn.subList(20, 29), all);
		assertEquals(east, drawn.get(29), all);
		// type 5: the last frame draws no selection
		assertEquals(List.of("[render] camera at 0.00,65.62,0.00 yaw 0.0 pitch 0.0"), drawn.subList(30, drawn.size()), all);
	}

	@Test
	void badPacketsAreDroppedOrSkipped() throws Exception {
		String head = SHIPS + "byte:0 str:bad bool:false double:0.5 double:64 double:4.5 float:0 ";
		List<String> lines = run("join\n"
				// string lengths outside 0..32767: dropped with the log
				+ SHIPS + "byte:0 int:40000 str:x\n" + SHIPS + "byte:6 int:-1\n"
				// block counts outside 0..10000
				+ head + "int:10001\n" + head + "int:-1\n"
				// unknown type
				+ SHIPS + "byte:99 str:skiff\n"
				// one trailing flag byte only: the second read fails and the packet is dropped
				+ head + "int:1 int:0 int:0 int:0" + PLANK + " int:0 int:0 int:0 bool:false\ntick\nframe\n"
				// a block with an empty material is skipped; the packet ends after the min corner: flags keep their defaults
				+ SHIPS + "byte:0 str:ok bool:false double:0.5 double:64 double:4.5 float:0 int:2 int:0 int:0 int:0"
				+ " str: str:minecraft:stone int:1 int:0 int:0" + PLANK + " int:0 int:0 int:0\ntick\nframe\n"
				// a chunked transfer counting a skipped block is rejected
				+ SHIPS + "byte:11 str:t2 str:chunked bool:false double:20.5 double:64 double:4.5 float:0 int:0 int:0 int:0 int:2\n"
				+ SHIPS + "byte:12 str:t2 int:2 int:0 int:0 int:0" + PLANK + " int:1 int:0 int:0 str: str:minecraft:stone\n"
				+ SHIPS + "byte:13 str:t2\ntick\nframe\n");
		String all = String.join("\n", lines);
		assertEquals(List.of("Ошибка handleShipData: String length out of bounds: 40000",
				"java.lang.IllegalArgumentException: String length out of bounds: 40000",
				"java.lang.IllegalArgumentException: String length out of bounds: -1"),
				only(lines, "out of bounds"), all);
		assertTrue(has(lines, "Ошибка handleShipData: readerIndex"), all);
		assertEquals(2, only(lines, "Пропуск блока с пустым material").size(), all);
		assertTrue(lines.contains("ОШИБКА: Неполные данные корабля chunked! Получено блоков: 1/2"), all);
		// only the ship "ok", with its one plank, was ever made
		List<String> ok = List.of("6 quads at 0.00,4.00");
		assertEquals(List.of(List.of(), ok, ok), draws(lines), all);
	}
}
