package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** The example host as a test drives it: action lines in, what the player was shown out. */
abstract class HostSession {
    protected final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    protected ExampleHost host = restart();
    private int mark;

    /** A fresh server and world with the player joined; the mod stays loaded. */
    protected ExampleHost restart() {
        return ExampleHost.start(new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines through the host; returns what they printed. */
    protected String run(String... lines) {
        for (String line : lines) host.run(line);
        String all = printed.toString(StandardCharsets.UTF_8);
        // Only text printed since the previous call is returned. The printed buffer keeps growing
        // across restart, so mark stays a valid offset into it.
        String out = all.substring(mark);
        mark = all.length();
        return out;
    }
}
