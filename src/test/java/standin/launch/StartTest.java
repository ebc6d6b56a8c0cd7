package standin.launch;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void entryPointRunsWithItsMixinsAndJoinAsksForShips() throws Exception {
		List<String> lines = Sessions.run("join\n");
		String all = String.join("\n", lines);
		assertTrue(lines.stream().anyMatch(l -> l.contains("DaldelinAirships Client Mod initialized successfully")), all);
		assertTrue(lines.contains("[launch] mixins: 13 of 15 applied, none failed; not loaded: "
				+ "btp.BTPCameraManagerMixin btp.BTPCustomCameraMixin"), all);
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("[server] votivemods:load_all_ships")), all);

		// a second session in the same JVM: the Better Third Person mixins apply once that mod is present
		lines = Sessions.run("mods betterthirdperson\n");
		assertTrue(lines.contains("[launch] mixins: 15 of 15 applied, none failed"), String.join("\n", lines));
	}
}
