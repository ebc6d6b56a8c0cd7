package standin.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Issue 6: ship rendering, helm markers, the compass HUD and the look-at outline, run from the session console. */
class ScreenJobsTest {
	/** Ship NAME anchored at X+0.5 64 4.5 (yaw 0), blocks "x NAME" at y 64 z 4; the first one is the origin; tail: flags. */
	private static String ship(String name, int x, String tail, String... blocks) {
		StringBuilder s = new StringBuilder("packet votivemods:ships byte:0 str:" + name + " bool:false double:" + (x + 0.5)
				+ " double:64 double:4.5 float:0 int:" + blocks.length);
		for (String b : blocks) {
			String[] p = b.split(" ");
			s.append(" int:").append(p[0]).append(" int:64 int:4 str:").append(p[1]).append(" str:minecraft:")
					.append(p[1].toLowerCase(Locale.ROOT));
		}
		return s.append(" int:").append(blocks[0].split(" ")[0]).append(" int:64 int:4").append(tail).append('\n').toString();
	}

	private static final String ROW = ship("skiff", 0, "", "0 OAK_PLANKS", "1 OAK_PLANKS", "2 CHEST", "3 OAK_DOOR");
	private static final String PILOT = "packet votivemods:ships byte:7 str:skiff double:0 double:0 double:0 double:0 double:1 double:0\n";

	/** The printed lines, split at each "[render] camera" line (one part a frame; part 0 is before the first). */
	private static List<List<String>> frames(String session) throws Exception {
		List<List<String>> parts = new ArrayList<>();
		parts.add(new ArrayList<>());
		for (String l : Sessions.run("join\n" + session)) {
			if (l.startsWith("[render] camera")) {
				parts.add(new ArrayList<>());
			}
			parts.get(parts.size() - 1).add(l);
		}
		return parts;
	}

	private static List<String> with(List<String> lines, String prefix) {
		return lines.stream().filter(l -> l.startsWith(prefix)).toList();
	}

	@Test
	void shipsAreMeshedOnceDrawnAtTheirPoseRebuiltRelitAndLeaveAWake() throws Exception {
		// a first frame without ships, so that the frames compared below run without loading classes in between
		List<List<String>> f = frames("frame\n" + ship("skiff", 0, "", "0 OAK_PLANKS", "1 OAK_PLANKS", "2 GLASS")
				+ ship("far", 200, "", "200 OAK_PLANKS") + "tick\nframe\nframe\n"
				+ "packet votivemods:ships byte:22 str:skiff int:1 int:64 int:4 str:minecraft:oak_planks\nframe\nwait 300\nframe\n"
				+ "packet votivemods:ships byte:1 str:skiff double:2.5 double:64 double:4.5 double:90 double:0.1 double:0\n"
				+ "tick\nwait 200\ntick\nframe\nframe\nframe\nframe\nframe\nframe\n");
		String all = f.toString();
		// one quad per uncovered face: the planks hide each other's faces, the glass hides none (10 solid, 5 cutout)
		assertEquals(List.of("[render] upload vertex buffer #1: 10 quads", "[render] upload vertex buffer #2: 5 quads",
				"[render] draw vertex buffer #1: 10 quads, shader solid, at 0.00,64.00,4.00 yaw 0.0",
				"[render] draw vertex buffer #2: 5 quads, shader cutout, at 0.00,64.00,4.00 yaw 0.0",
				"[render] model votiveairships:helm_base#inventory at 0.00,64.75,4.00 yaw 0.0, 6 quads",
				"[render] model votiveairships:helm_wheel#inventory at 0.00,64.75,4.00 yaw 0.0, 6 quads",
				"[render] layer cutout: 12 quads"), f.get(2).subList(1, f.get(2).size()));
		// meshed once; a block change rebuilds; 250 ms later the same buffers are relit; the far ship (200 blocks) never shows
		assertTrue(with(f.get(3), "[render] upload").isEmpty(), all);
		assertEquals(List.of("[render] close vertex buffer #1", "[render] close vertex buffer #2",
				"[render] upload vertex buffer #3: 10 quads", "[render] upload vertex buffer #4: 5 quads"),
				with(f.get(4), "[render] ").subList(1, 5));
		assertEquals(List.of("[render] upload vertex buffer #3: 10 quads", "[render] upload vertex buffer #4: 5 quads"),
				with(f.get(5), "[render] upload"));
		assertTrue(f.stream().flatMap(List::stream).noneMatch(l -> l.matches("\\[render] (draw|model) .* at (19|20)\\d\\..*")), all);
		// moved and turned (yaw 90 draws as 270 here), tilted and lifted by its bob; moving at 0.1 it leaves a wake
		assertTrue(with(f.get(6), "[render] draw vertex buffer #3").get(0).matches(".* at 3\\.0\\d,64\\.0\\d,4\\.\\d\\d yaw 270\\.0"), all);
		assertTrue(f.subList(6, 12).stream().flatMap(List::stream).anyMatch(l -> l.startsWith("[particle] minecraft:wake x")), all);
		assertTrue(f.subList(2, 6).stream().flatMap(List::stream).noneMatch(l -> l.startsWith("[particle]")), all);
		// moving along z leaves one too
		List<String> lines = Sessions.run("join\n" + ROW + "packet votivemods:ships byte:1 str:skiff double:0.5 double:64 double:4.5"
				+ " double:0 double:0 double:0.1\ntick\n" + "frame\n".repeat(6));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("[particle] minecraft:wake x")), lines.toString());
	}

	@Test
	void withoutThePhysicsModTheBobFollowsTheLocalWavesAndTheWheelTurnsWithTheHeadYaw() throws Exception {
		// the local approximation lifts this hull by about 0.18 after 20 ticks (the synthetic rocking would give 0.02 at most)
		List<List<String>> f = frames(ship("skiff", 0, "", "0 OAK_PLANKS", "1 OAK_PLANKS", "2 OAK_PLANKS")
				+ "packet votivemods:ships byte:14 str:skiff int:1\ntick 20\nframe\n");
		String all = f.toString();
		assertTrue(with(f.get(1), "[render] draw vertex buffer #1").get(0).contains(" at 0.00,64.18,4.00 yaw 0.0"), all);
		// stride level 1 turns the wheel (about its pivot, so its origin moves) but not the base
		assertTrue(with(f.get(1), "[render] model votiveairships:helm_base").get(0).contains(" at 0.01,64.93,4.00 "), all);
		assertTrue(with(f.get(1), "[render] model votiveairships:helm_wheel").get(0).contains(" at 0.29,64.75,4.00 "), all);
	}

	@Test
	void helmMarkersReplaceTheirFramesFacingByRotationWithin64Blocks() throws Exception {
		List<List<String>> f = frames("spawn frame 1.5 65 4.5 2 flint 564342\nspawn frame 3.5 65 4.5 4 flint 564342\n"
				+ "spawn frame 5.5 65 4.5 6 flint 564342 SHIP_MARKER\nspawn frame 7.5 65 4.5 7 flint 564342\n"
				+ "spawn frame 9.5 65 4.5 0 flint 1\nspawn frame 11.5 65 4.5 0 stick 564342\nspawn frame 13.5 65 4.5 0 flint\n"
				+ "spawn frame 70.5 65 4.5 0 flint 564342\nframe\nspawn frame 15.5 65 4.5 0 flint 564342\nframe\nwait 1001\nframe\n");
		String all = f.toString();
		assertEquals(List.of(
				"[render] item frame at 9.50,65.00,4.50 rotation 0 item minecraft:flint{CustomModelData:1} light 0",
				"[render] item frame at 11.50,65.00,4.50 rotation 0 item minecraft:stick{CustomModelData:564342} light 0",
				"[render] item frame at 13.50,65.00,4.50 rotation 0 item minecraft:flint light 0",
				"[render] model votiveairships:helm#inventory at 2.00,65.25,4.00 yaw 270.0, 6 quads",
				"[render] model votiveairships:helm#inventory at 4.00,65.25,5.00 yaw 180.0, 6 quads",
				"[render] model votiveairships:helm#inventory at 5.00,65.25,5.00 yaw 90.0, 6 quads",
				"[render] model votiveairships:helm#inventory at 7.00,65.25,4.00 yaw 0.0, 6 quads",
				"[render] layer cutout: 24 quads"), f.get(1).subList(1, f.get(1).size()));
		// a new marker frame is hidden at once, but its helm waits for the next scan (at most once a second)
		assertEquals(f.get(1), f.get(2), all);
		assertTrue(f.get(3).contains("[render] model votiveairships:helm#inventory at 15.00,65.25,4.00 yaw 0.0, 6 quads"), all);
		assertTrue(f.get(3).contains("[render] layer cutout: 30 quads"), all);
	}

	@Test
	void compassShowsHeadingSpeedAndWhoIsAboard() throws Exception {
		String move = "packet votivemods:ships byte:1 str:skiff double:0.5 double:64 double:4.5 double:";
		List<List<String>> f = frames(ROW + "tick\n" + PILOT + "tick\nframe\n" + move + "350 double:0 double:0\ntick\nframe\n"
				+ move + "90 double:0.2 double:0\ntick\nframe 0.5\nhud off\nframe\nhud on\npacket votivemods:ships byte:3\n"
				+ "frame\n".repeat(16) + "player 0.5 65 4.5\nwait 200\ntick\nframe\n" + move + "90 double:0 double:0.2\ntick\nframe\n");
		String all = f.toString();
		List<String> hud = with(f.get(1), "[hud]");
		// the panel 190 x 33, centred, 52 px above the bottom of the 640 x 360 screen
		assertEquals(List.of("[hud] fill 225,275 415,308 #FF0D0907", "[hud] fill 226,276 414,307 #FF3A2519",
				"[hud] fill 227,277 413,306 #DD1C1310"), hud.subList(0, 3));
		// the dial: a tick every 15° within ±90° (taller every 45°), the letters at their angles
		assertEquals(11, hud.stream().filter(l -> l.matches("\\[hud\\] fill \\d+,28[89] \\d+,291 #FF(4E3626|3A2A1E)")).count(), all);
		assertTrue(hud.containsAll(List.of("[hud] fill 365,288 366,291 #FF4E3626", "[hud] fill 335,289 336,291 #FF3A2A1E",
				"[hud] text \"Ю\" 317,280 #FFE8D5B5", "[hud] text \"ЮЗ\" 359,280 #FF8A7560", "[hud] text \"ЮВ\" 269,280 #FF8A7560")), all);
		// controlling: the filled icon, speed 0, heading 0 (south)
		assertEquals(List.of("[hud] text \"♦\" 231,294 #FFD4A56A shadow", "[hud] text \"0.0\" 346,294 #FFE8D5B5 shadow",
				"[hud] text \"000° Ю\" 373,294 #FF8A7560 shadow"), with(hud, "[hud] text").subList(3, 6));
		// each tick the heading turns 58 % of the short way: toward 350 to -5.8 (354°), then toward 90 to 49.8, drawn
		// halfway at tickDelta 0.5 (22°, still in the sector Ю); 0.2 a tick is 4.0, half the bar
		assertTrue(with(f.get(2), "[hud]").contains("[hud] text \"354° Ю\" 373,294 #FF8A7560 shadow"), all);
		assertTrue(with(f.get(3), "[hud]").containsAll(List.of("[hud] fill 244,297 293,299 #FFA67C52",
				"[hud] text \"4.0\" 346,294 #FFE8D5B5 shadow", "[hud] text \"022° Ю\" 373,294 #FF8A7560 shadow")), all);
		// hidden HUD: nothing; after the ship key goes away the last panel stays for 15 frames
		assertTrue(with(f.get(4), "[hud]").isEmpty(), all);
		for (int i = 5; i < 20; i++) {
			assertTrue(f.get(i).contains("[hud] fill 225,275 415,308 #FF0D0907"), i + " " + all);
		}
		assertTrue(with(f.get(20), "[hud]").isEmpty(), all);
		// only aboard: the hollow icon, the heading seeded from the ship's drawn yaw
		assertTrue(with(f.get(21), "[hud] text").containsAll(List.of("[hud] text \"♢\" 231,294 #FF8A7560 shadow",
				"[hud] text \"090° З\" 373,294 #FF8A7560 shadow")), all);
		// moving along z at 0.2 a tick is as fast as along x
		assertTrue(with(f.get(22), "[hud]").contains("[hud] text \"4.0\" 346,294 #FFE8D5B5 shadow"), all);
	}

	@Test
	void outlineColoursTheShipBlockOrHelmLookedAt() throws Exception {
		String look = "tick\nframe\nplayer 2.5 64 2 0 30\ntick\nframe\nplayer 3.5 64 2 0 30\ntick\nframe\n"
				+ "player 0.4 64 2 0 11\ntick\nframe\nplayer 0.4 64 2 180 11\ntick\nframe\nplayer 2.5 64 -2 0 10\ntick\nframe\n";
		List<List<String>> f = frames(ROW + "player 1.5 64 2 0 30\n" + look + PILOT + "tick\nplayer 0.5 65 4.5 -90 30\ntick\nframe\n"
				+ "packet votivemods:ships byte:3\nplayer 0.5 65 4.5 -90 30\ntick\nframe\n");
		String all = f.toString();
		// plain block red, a container red by the default flags, a door green, the helm's silhouette (two boxes) yellow
		assertEquals(List.of("[render] layer lines: 12 lines #99B22626"), with(f.get(1), "[render] layer lines"), all);
		assertEquals(List.of("[render] layer lines: 12 lines #B2CC3333"), with(f.get(2), "[render] layer lines"), all);
		assertEquals(List.of("[render] layer lines: 12 lines #B2268C26"), with(f.get(3), "[render] layer lines"), all);
		assertEquals(List.of("[render] layer lines: 12 lines #CCE5CC33"), with(f.get(4), "[render] layer lines"), all);
		// looking away, out of reach, or down at the deck while controlling the ship: no outline; released, the same look
		// outlines the door ahead
		for (int i = 5; i < 8; i++) {
			assertTrue(with(f.get(i), "[render] layer lines").isEmpty(), i + " " + all);
		}
		assertEquals(List.of("[render] layer lines: 12 lines #B2268C26"), with(f.get(8), "[render] layer lines"), all);
		// containers are green when the flags let the player in (not locked, or allowed)
		for (String flags : new String[] {" bool:false bool:false", " bool:true bool:true"}) {
			f = frames(ship("skiff", 0, flags, "0 OAK_PLANKS", "1 OAK_PLANKS", "2 CHEST") + "player 2.5 64 2 0 30\ntick\nframe\n");
			assertEquals(List.of("[render] layer lines: 12 lines #B2268C26"), with(f.get(1), "[render] layer lines"), f.toString());
		}
	}
}
