package standin.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Issue 8: other players on ships, collision and climbing, ship light, riding a player. */
class WorldJobsTest {
	/** Ship "skiff" at 0.5,64,4.5 turned 90 degrees (local +x runs to world +z): blocks at local x 0, 1, 2. */
	private static String ship(String b0, String b1, String b2) {
		return "packet votivemods:ships byte:0 str:skiff bool:false double:0.5 double:64 double:4.5 float:90 int:3"
				+ " int:0 int:0 int:0 str:" + b0 + " str:minecraft:" + b0 + " int:1 int:0 int:0 str:" + b1 + " str:minecraft:" + b1
				+ " int:2 int:0 int:0 str:" + b2 + " str:minecraft:" + b2 + " int:0 int:0 int:0\n";
	}

	/** One player batch entry: name, ship-local x y z, yaw, pitch, seated (owner), moving. */
	private static String entry(String name, double x, double y, double z, float yaw, float pitch, boolean owner, boolean moving) {
		return " uuid:" + name + " double:" + x + " double:" + y + " double:" + z + " float:" + yaw + " float:" + pitch
				+ " bool:" + owner + " bool:" + moving;
	}

	private static String batch(String... entries) {
		return "packet votivemods:ships byte:16 str:skiff int:" + entries.length + String.join("", entries) + "\n";
	}

	/** Asserts that some line matches the pattern (a regular expression) in full. */
	private static void has(List<String> lines, String regex) {
		Pattern p = Pattern.compile(regex);
		assertTrue(lines.stream().anyMatch(l -> p.matcher(l).matches()), regex + "\n" + String.join("\n", lines));
	}

	/** The lines from the n-th frame (counted from 1) on. */
	private static List<String> fromFrame(List<String> lines, int n) {
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith("[render] camera at") && --n == 0) {
				return lines.subList(i, lines.size());
			}
		}
		throw new AssertionError("too few frames\n" + String.join("\n", lines));
	}

	@Test
	void otherPlayersOnShipsArePlacedTurnedAnimatedAndPosed() throws Exception {
		List<String> lines = Sessions.run("mods freecam\njoin\n" + ship("oak_planks", "oak_planks", "oak_planks")
				+ "spawn player Alex 10 64 10\nspawn player Bob 12 64 10\nspawn player Cid 14 64 10\n"
				+ batch(entry("Alex", 1, 1, 0, 30, 10, false, true), entry("Bob", 2, 2, 0, 0, 20, true, true),
						entry("Cid", 0, 1, 0, 0, 0, false, false))
				// the helm's stride makes its pitch (and the steering arms) sway
				+ "packet votivemods:ships byte:14 str:skiff int:1\n"
				+ "tick\nspawn player Alex 20 64 20\ntick\nprint entity Alex\nprint entity Bob\nprint entity Cid\n"
				+ "frame\npacket votivemods:ships byte:15 uuid:Bob bool:true\nframe\n"
				// a new server offset: drawn halfway after one tick, there after two; put back after the draw
				+ batch(entry("Alex", 3, 1, 0, 30, 10, false, true)) + "tick\nframe\nprint entity Alex\ntick\nframe\n"
				// the local player seated at the helm (type 7), seen from a free camera
				+ "packet votivemods:ships byte:7 str:skiff double:0 double:0 double:0 double:1 double:2 double:0\n"
				+ "tick\nfreecam on\nframe\n"
				// stale after 5 s: vanilla movement follows the server again
				+ "freecam off\nwait 5100\ntick\nspawn player Cid 14 64 10\ntick\nprint entity Cid\n");

		// ship local (1,1,0) turned 90 degrees is world (0,1,1) from the anchor; yaw 30 + ship 90; a moving
		// non-owner swings its limbs (0.28, then 0.448), the server's own update does not pull it off the ship
		has(lines, "\\[entity\\] Alex 0\\.50,65\\.00,5\\.50 yaw 0\\.0 pitch 10\\.0 body 120\\.0 head 120\\.0 limbs 0\\.45 .*");
		// the owner is one block lower (2,1,0) and does not swing; a still non-owner does not either
		has(lines, "\\[entity\\] Bob 0\\.50,65\\.00,6\\.50 yaw 0\\.0 pitch 20\\.0 body 90\\.0 head 90\\.0 limbs 0\\.00 .*");
		has(lines, "\\[entity\\] Cid 0\\.50,65\\.00,4\\.50 .* body 90\\.0 head 90\\.0 limbs 0\\.00 .*");
		// drawn (the deck bobs): Alex as it is; Bob in the steering pose, arms' roll 25 - 0.182 * 60 = 14 degrees
		has(lines, "\\[render\\] player Alex at 0\\.50,6[45]\\.\\d\\d,5\\.50 body 120\\.0 head 10,0,0 arms 0,0,0 0,0,0 light 0");
		has(lines, "\\[render\\] player Bob at 0\\.50,6[45]\\.\\d\\d,6\\.50 body 90\\.0 head 20,0,0 arms -105,35,14 -65,-35,-36 light 0");
		// head-locked (type 15): head straight
		has(fromFrame(lines, 2), "\\[render\\] player Bob .* head 0,0,0 arms -105,35,\\d+ .*");
		// blend: drawn at local x 2 while the tick placed it at x 3 (put back after the entities)
		has(fromFrame(lines, 3), "\\[render\\] player Alex at 0\\.50,6[45]\\.\\d\\d,6\\.50 .*");
		has(fromFrame(lines, 3), "\\[entity\\] Alex 0\\.50,65\\.00,7\\.50 .*");
		has(fromFrame(lines, 4), "\\[render\\] player Alex at 0\\.50,6[45]\\.\\d\\d,7\\.50 .*");
		// the local player at the helm: steering pose
		has(fromFrame(lines, 5), "\\[render\\] player Player at .* arms -105,35,\\d+ -65,-35,-\\d+ .*");
		// stale: vanilla tracking moves Cid a third of the way to 14,64,10 again
		has(lines, "\\[entity\\] Cid 5\\.00,64\\.67,6\\.33 .*");
	}

	@Test
	void movingIntoAShipStopsAtItsTurnedFacesStepsUpAndClimbsItsLadder() throws Exception {
		List<String> lines = Sessions.run("join\n" + ship("oak_planks", "ladder", "oak_planks") + "tick\n"
				// along +z at x 0 into the hull (world x 0..1, z 4..7): stops at its face
				+ "move 0 0 10\n"
				// along -x at z 5.5: the thin ladder lies at world x 0..0.19 only in the turned frame
				+ "player 3 64 5.5\nmove -10 0 0\n"
				// 0.1 into the top of a block: pushed out on top; 0.2 in: not
				+ "player 0.5 64.9 4.5\nmove 0 0 0\nplayer 0.5 64.8 4.5\nmove 0 0 0\n"
				// away from the ship the world's own result is kept
				+ "block 0 64 -5 minecraft:stone\nplayer 0.5 64 0\nmove 0 0 -10\n"
				// in the ladder's cell: climbing; on top of a plank: not
				+ "player 0.5 64.5 5.5\nprint player\nplayer 0.5 65 4.5\nprint player\n");
		has(lines, "\\[game\\] moved 0\\.00,0\\.00,3\\.70 to 0\\.00,64\\.00,3\\.70");
		has(lines, "\\[game\\] moved -2\\.51,0\\.00,0\\.00 to 0\\.49,64\\.00,5\\.50");
		has(lines, "\\[game\\] moved 0\\.00,0\\.10,0\\.00 to 0\\.50,65\\.00,4\\.50");
		has(lines, "\\[game\\] moved 0\\.00,0\\.00,0\\.00 to 0\\.50,64\\.80,4\\.50");
		has(lines, "\\[game\\] moved 0\\.00,0\\.00,-3\\.70 to 0\\.50,64\\.00,-3\\.70");
		has(lines, "\\[player\\] Player 0\\.50,64\\.50,5\\.50 .* climbing");
		has(lines, "\\[player\\] Player 0\\.50,65\\.00,4\\.50 .* fall 0\\.00");
	}

	@Test
	void shipLightReachesEntitiesNearItUnlessTheWorldIsBrighter() throws Exception {
		List<String> lines = Sessions.run("join\n" + ship("oak_planks", "oak_planks", "glowstone")
				// the first frame builds the ship and its light
				+ "tick\nframe\nspawn player Alex 0.5 66 10\nspawn player Far 60 64 4.5\nframe\n"
				+ "block 0 66 12 minecraft:glowstone\nframe\n");
		// glowstone at local x 2; Alex rounds to local (6,2,0): four steps from it, 15 - 4 = 11
		has(lines, "\\[render\\] player Alex at 0\\.50,66\\.00,10\\.00 .* light 11");
		has(lines, "\\[render\\] player Far at 60\\.00,64\\.00,4\\.50 .* light 0");
		// the world's glowstone two blocks away gives 13, higher than the ship's
		has(fromFrame(lines, 3), "\\[render\\] player Alex at .* light 13");
	}

	@Test
	void aPlayerRidingAPlayerIsDrawnWithItsMountsAnglesExceptUnderAFreeCamera() throws Exception {
		List<String> lines = Sessions.run("mods freecam\njoin\n" + ship("oak_planks", "oak_planks", "oak_planks")
				// Bob on the ship gets yaw 30 + 90 and pitch 20
				+ "spawn player Alex 3 64 3\nspawn player Bob 5 64 5\n" + batch(entry("Bob", 1, 1, 0, 30, 20, false, false))
				+ "tick\nride Alex Bob\nframe\nprint entity Alex\nfreecam on\nframe\n");
		has(lines, "\\[render\\] player Alex at 3\\.00,64\\.00,3\\.00 body 120\\.0 head 20,0,0 .*");
		has(lines, "\\[entity\\] Alex 3\\.00,64\\.00,3\\.00 yaw 0\\.0 pitch 0\\.0 body 0\\.0 head 0\\.0 .* riding Bob");
		has(fromFrame(lines, 2), "\\[render\\] player Alex at 3\\.00,64\\.00,3\\.00 body 0\\.0 head 0,0,0 .*");
	}
}
