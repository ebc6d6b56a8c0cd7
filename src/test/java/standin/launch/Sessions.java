package standin.launch;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs a session text through the launcher in-process (a fresh class loader each time). */
public final class Sessions {
	private Sessions() {
	}

	/** The lines the session printed, with the log lines (standard error) in between, in order. */
	public static List<String> run(String sessionText) throws Exception {
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		PrintStream err = System.err;
		System.setErr(new PrintStream(new LineSink(lines, err), true, StandardCharsets.UTF_8));
		try {
			Launcher.session(new StringReader(sessionText), lines::add);
		} finally {
			System.err.flush();
			System.setErr(err);
		}
		return lines;
	}

	/** Collects whole lines, and passes the bytes on to the real standard error. */
	private static final class LineSink extends OutputStream {
		private final List<String> lines;
		private final PrintStream echo;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LineSink(List<String> lines, PrintStream echo) {
			this.lines = lines;
			this.echo = echo;
		}

		@Override
		public synchronized void write(int b) {
			echo.write(b);
			if (b == '\n') {
				lines.add(line.toString(StandardCharsets.UTF_8).stripTrailing());
				line.reset();
			} else {
				line.write(b);
			}
		}
	}
}
