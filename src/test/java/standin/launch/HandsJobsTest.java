package standin.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

/** Issue 7: clicking ships, piloting, boarding and walking on deck, run from the session console. */
class HandsJobsTest {
	/** A ship "skiff" anchored at 0.5 64 4.5; blocks "x y z NAME", the first block's place is the origin (the helm). */
	private static String ship(boolean paused, int yaw, String... blocks) {
		StringBuilder s = new StringBuilder("packet votivemods:ships byte:0 str:skiff bool:" + paused
				+ " double:0.5 double:64 double:4.5 float:" + yaw + " int:" + blocks.length);
		for (String b : blocks) {
			String[] p = b.split(" ");
			s.append(" int:").append(p[0]).append(" int:").append(p[1]).append(" int:").append(p[2]).append(" str:").append(p[3])
					.append(" str:minecraft:").append(p[3].toLowerCase(Locale.ROOT));
		}
		String[] o = blocks[0].split(" ");
		return s.append(" int:").append(o[0]).append(" int:").append(o[1]).append(" int:").append(o[2]).append('\n').toString();
	}

	private static final String ROW = ship(false, 0, "0 0 0 OAK_PLANKS", "1 0 0 CHEST", "2 0 0 OAK_DOOR", "3 0 0 OAK_PLANKS");
	private static final String SEAT = "packet votivemods:ships byte:7 str:skiff double:0 double:0 double:0 double:0 double:1 double:0\n";
	private static final String RESET = "packet votivemods:ships byte:3\n";

	/**
	 * The session's lines that matter here: packets on votivemods:ship_control decoded ("> op ship values"), the game's
	 * own actions and packets, chat, and players and camera by place and yaw; "print player" lines also mark steps.
	 */
	private static List<String> run(String session) throws Exception {
		List<String> out = new ArrayList<>();
		for (String l : Sessions.run("join\n" + session)) {
			if (l.startsWith("[server] votivemods:ship_control ")) {
				out.add(decode(HexFormat.ofDelimiter(" ").parseHex(l.substring(33))));
			} else if (l.startsWith("[player]") || l.startsWith("[camera]")) {
				String[] w = l.split(" ");
				out.add(String.join(" ", w[0], w[2], w[3], w[4]));
			} else if ((l.startsWith("[game]") && !l.startsWith("[game] join")) || l.startsWith("[chat]")
					|| l.startsWith("[server] move") || l.startsWith("[server] interact") || l.startsWith("[console]")) {
				out.add(l);
			}
		}
		return out;
	}

	private static String decode(byte[] bytes) {
		ByteBuffer b = ByteBuffer.wrap(bytes);
		int op = b.get();
		StringBuilder s = new StringBuilder("> " + op + " " + string(b));
		switch (op) {
			case 0, 2, 3, 6 -> s.append(' ').append(string(b));
			case 1 -> s.append(' ').append(string(b)).append(' ').append(num(b.getDouble())).append(' ').append(num(b.getDouble()))
					.append(' ').append(num(b.getDouble()));
			case 4 -> s.append(' ').append(num(b.getDouble())).append(' ').append(num(b.getDouble())).append(' ').append(num(b.getDouble()))
					.append(" yaw ").append(num(b.getFloat())).append(" pitch ").append(num(b.getFloat())).append(b.get() != 0 ? " moving" : "");
			case 8, 9 -> s.append(' ').append(b.getInt()).append(' ').append(b.getInt()).append(' ').append(b.getInt());
			default -> { }
		}
		return b.hasRemaining() ? s + " +" + b.remaining() + " bytes" : s.toString();
	}

	private static String string(ByteBuffer b) {
		byte[] text = new byte[b.getInt()];
		b.get(text);
		return new String(text, StandardCharsets.UTF_8);
	}

	private static String num(double v) {
		return String.format(Locale.ROOT, "%.2f", Math.round(v * 100) / 100.0);
	}

	@Test
	void clickingAShip() throws Exception {
		List<String> lines = run(ROW + "tick\n"
				+ "player 0 64 -20 180 0\nuse\nattack\n" // nothing hit: the game's own actions
				+ "player 1.5 64 2 0 25\nuse\nwait 210\n" // the chest
				+ "player 2.5 64 2 0 25\nuse\nwait 210\n" // the door
				+ "spawn frame 5 64 2 0 flint 564342 SHIP_MARKER\nplayer 5 64 0 0 0\nuse\n" // a marker
				+ "player 0.4 64 2 0 10\nattack\nuse\nprint player\n"); // the helm: menu, then control
		assertEquals(List.of("[server] move 0.00,64.00,0.00 yaw 0.0 pitch 0.0", "[game] use", "[game] attack",
				"> 8 skiff 1 0 0", "> 9 skiff 2 0 0",
				"[server] interact entity 2 main hand", "[game] swing Player main hand",
				"> 1 skiff OPEN_MENU 0.40 65.26 4.07",
				"> 1 skiff START_CONTROL 0.40 65.28 3.95", "[player] 0.50,63.00,4.50 yaw 0.0"), lines);
	}

	@Test
	void clickRules() throws Exception {
		List<String> lines = run(ROW + "tick\n"
				+ "player 1.5 64 2 0 25\nuse\nuse\n" // a second click within 200 ms is swallowed
				+ "player 3.5 64 2 0 25\nwait 210\nuse\n" // a plain ship block: swallowed, no cooldown
				+ "hold oak_planks\nuse\nframe\nwait 210\nuse\n" // a block item: the warning once in 1.5 s, the flash
				+ "print player\nhold flint\nplayer 0.4 64 2 0 10\nwait 210\nkey sneak down\nuse\nkey sneak up\n" // helm, sneaking
				+ "player 5.5 64 4.5 90 30\nattack\n" // another block within reach: the attack runs
				+ "player 0.4 64 2 0 10\nuse\nprint player\nplayer 0.4 64 2 0 10\nwait 210\nuse\n"); // helm twice
		assertEquals(List.of("[server] move 0.00,64.00,0.00 yaw 0.0 pitch 0.0", "> 8 skiff 1 0 0",
				"[chat] Это корабль! [red, bold]", "[player] 3.50,64.00,2.00 yaw 0.0", "[game] attack",
				"> 1 skiff START_CONTROL 0.40 65.28 3.95", "[player] 0.50,63.00,4.50 yaw 0.0"), lines);
		List<String> all = Sessions.run("join\n" + ROW + "tick\nplayer 3.5 64 2 0 25\nframe\nhold oak_planks\nuse\nframe\n");
		int before = all.indexOf("[chat] Это корабль! [red, bold]");
		assertEquals(1, all.subList(0, before).stream().filter(l -> l.startsWith("[render] layer lines")).count(), "outline");
		assertEquals(2, all.subList(before, all.size()).stream().filter(l -> l.startsWith("[render] layer lines")).count(),
				"outline and flash");
	}

	@Test
	void piloting() throws Exception {
		List<String> lines = run(ship(true, 90, "0 0 0 OAK_PLANKS", "1 0 0 OAK_PLANKS", "2 0 0 OAK_PLANKS")
				+ "key forward down\ntick\n" // no current ship: nothing sent
				+ SEAT + "tick\nprint player\ntick\nkey left down\nkey jump down\ntick\nkey jump up\nframe\nprint camera\n"
				+ "key sneak down\nkey forward up\nkey left up\ntick\n" + RESET + "tick\nprint player\n");
		assertEquals(List.of("[server] move 0.00,64.00,0.00 yaw 0.0 pitch 0.0",
				"[server] move 0.50,64.00,4.50 yaw 0.0 pitch 0.0", "> 2 skiff FORWARD", "[player] 0.50,64.00,4.50 yaw 0.0",
				"> 4 skiff 0.00 1.00 0.00 yaw -90.00 pitch 0.00", // every second tick, yaw relative to the ship
				"> 3 skiff LEFT", "> 6 skiff UP", "[camera] 0.50,65.62,4.50 yaw 0.0",
				"> 2 skiff STOP", "> 0 skiff DISMOUNT", "[chat] overlay §eСлезаем с корабля...",
				"> 4 skiff 0.00 1.00 0.00 yaw -90.00 pitch 0.00",
				"[server] move 2.00,64.00,4.50 yaw 0.0 pitch 0.0", "[player] 2.00,64.00,4.50 yaw 0.0"), lines); // 1.5 along yaw 90
	}

	@Test
	void pilotingRules() throws Exception {
		// the helm at 0 0 2, a deck block ahead (heading yaw 0 is -z); the ship is not paused, then paused
		String[] blocks = {"0 0 2 OAK_PLANKS", "1 0 2 OAK_PLANKS", "0 0 0 OAK_PLANKS"};
		List<String> lines = run(ship(false, 0, blocks) + SEAT
				+ "key jump down\nkey forward down\nkey back down\ntick\n" // jump unpaused and both keys: nothing
				+ "key back up\nkey jump up\ntick\nkey right down\ntick\nkey left down\ntick\n" // right, then with left: NONE
				+ ship(true, 0, blocks) + "player 20 64 20\ntick 45\nprint player\n" // pinned to the helm, never dropped
				+ "key sneak down\ntick\nkey sneak up\n" + RESET + "tick\nprint player\n" // exit raised onto the deck
				+ SEAT + "tick\n" + RESET + "tick\nprint player\n"); // forward still held; no second exit
		String pinned = "> 4 skiff 0.00 1.00 0.00 yaw 0.00 pitch 0.00"; // every second tick, even when put at 20 64 20
		assertEquals(25, lines.stream().filter(pinned::equals).count());
		lines.removeIf(pinned::equals);
		assertEquals(List.of("[server] move 0.50,64.00,4.50 yaw 0.0 pitch 0.0", "> 2 skiff FORWARD", "> 3 skiff RIGHT",
				"> 3 skiff NONE", "[player] 0.50,64.00,4.50 yaw 0.0",
				"> 2 skiff STOP", "> 0 skiff DISMOUNT", "[chat] overlay §eСлезаем с корабля...",
				"[server] move 0.50,65.00,3.00 yaw 0.0 pitch 0.0", "> 5 skiff", "[player] 0.50,65.00,3.00 yaw 0.0",
				"[server] move 0.50,64.00,4.50 yaw 0.0 pitch 0.0", "> 2 skiff FORWARD", "> 5 skiff",
				"[player] 0.50,64.00,4.50 yaw 0.0"), lines);
	}

	@Test
	void boardingAndWalkingOnDeck() throws Exception {
		List<String> lines = run(ship(true, 0, "0 0 0 OAK_PLANKS", "1 0 0 OAK_PLANKS", "2 0 0 OAK_PLANKS")
				+ "player 2.5 65 4.5\ntick\ntick\n" // steps on deck: boarded, then its ship-local place each tick
				+ "packet votivemods:ships byte:1 str:skiff double:1.5 double:64 double:4.5 double:10 double:0 double:0\n"
				+ "tick\nprint player\n" // carried 1 along x and turned by 10 degrees about the anchor
				+ "player 10 64 10\ntick 40\nprint player\ntick\nprint player\n"); // left after more than 40 ticks off
		int off = lines.indexOf("[player] 10.00,64.00,10.00 yaw 10.0");
		assertEquals(List.of("[server] move 2.50,65.00,4.50 yaw 0.0 pitch 0.0", "> 5 skiff",
				"> 4 skiff 2.00 1.00 0.00 yaw 0.00 pitch 0.00",
				"[server] move 3.47,65.00,4.85 yaw 10.0 pitch 0.0", "> 4 skiff 2.00 1.00 0.00 yaw 0.00 pitch 0.00",
				"[player] 3.47,65.00,4.85 yaw 10.0", "> 4 skiff 9.33 0.00 3.94 yaw 0.00 pitch 0.00",
				"[server] move 10.00,64.00,10.00 yaw 10.0 pitch 0.0"), lines.subList(0, 8));
		assertEquals(40, lines.subList(6, off).stream().filter(l -> l.startsWith("> 4 skiff 9.33")).count());
		assertEquals(-1, lines.subList(6, off).indexOf("> 7 skiff"));
		assertEquals(List.of("> 4 skiff 9.33 0.00 3.94 yaw 0.00 pitch 0.00", "> 7 skiff", "[player] 10.00,64.00,10.00 yaw 10.0"),
				lines.subList(off + 1, lines.size()));
	}

	@Test
	void walkingRules() throws Exception {
		String ship = ship(true, 0, "0 0 0 OAK_PLANKS", "1 0 0 OAK_PLANKS", "2 0 0 OAK_PLANKS", "3 0 0 OAK_PLANKS");
		// the hull box reaches 0.3 past the blocks (world x 4.3 here), the coarse box 0.5: 4.4 is not aboard
		assertEquals(List.of("[server] move 4.40,65.00,4.50 yaw 0.0 pitch 0.0", "[server] move 4.20,65.00,4.50 yaw 0.0 pitch 0.0",
				"> 5 skiff"), run(ship + "player 4.4 65 4.5\ntick 2\nplayer 4.2 65 4.5\ntick\n"));
		// aboard: the movement packet and the camera take the pose on the ship (last tick's ship-local place), then
		// the player's own place is back; input makes the position packet say moving
		assertEquals(List.of("[server] move 2.50,65.00,4.50 yaw 0.0 pitch 0.0", "> 5 skiff",
				"[game] moved 0.30,0.00,0.00 to 2.80,65.00,4.50", "[camera] 2.50,66.62,4.50 yaw 0.0", "[player] 2.80,65.00,4.50 yaw 0.0",
				"> 4 skiff 2.30 1.00 0.00 yaw 0.00 pitch 0.00 moving", "[server] move 2.80,65.00,4.50 yaw 0.0 pitch 0.0",
				"> 4 skiff 2.30 1.00 0.00 yaw 0.00 pitch 0.00"),
				run(ship + "player 2.5 65 4.5\ntick\nmove 0.3 0 0\nframe\nprint camera\nprint player\ninput 1 0\ntick\ninput 0 0\ntick\n"));
	}
}
