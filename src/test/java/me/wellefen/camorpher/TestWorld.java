package me.wellefen.camorpher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import me.wellefen.camorpher.command.MorphCommand;

import net.minecraft.class_2168;
import net.minecraft.class_3222;
import standin.Host;

/**
 * One started host for the whole test run (the mod's entry points run once a process), with the
 * morph commands registered behind the licence check, as a try of them would.
 */
public final class TestWorld {
    /**
     * One host is shared by every test class. host() is synchronized so two classes starting at
     * once cannot start it twice.
     */
    private static Host host;

    public static synchronized Host host() {
        if (host == null) {
            try {
                host = Host.start(Files.createTempDirectory("camorpher-test"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Registered straight on the dispatcher, so tests reach /morph even though
            // isLicenseValid is false.
            MorphCommand.register(host.server.method_3734().method_9235());
        }
        return host;
    }

    /** Runs the lines on the host and returns what was printed and logged meanwhile. */
    public static String log(String... lines) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer before it is read back.
        PrintStream both = new PrintStream(bytes, true);
        System.setOut(both);
        System.setErr(both);
        try {
            for (String line : lines) host().handle(line);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return bytes.toString();
    }

    /** Runs a command as the console and returns its feedback, errors prefixed with "error: ". */
    public static List<String> console(String command) {
        // Level 4 is the highest permission level, so the console passes every requirement in the
        // tree.
        return run(command, 4, null);
    }

    public static List<String> as(class_3222 player, String command) {
        // The level comes from the server's operator list, so a player who was never opped runs
        // unprivileged.
        return run(command, host().server.method_3760().getOpLevel(player.method_7334().getName()), player);
    }

    private static List<String> run(String command, int level, class_3222 player) {
        List<String> lines = new ArrayList<>();
        // Feedback is collected in the order it is sent. The error flag adds the "error: " prefix.
        class_2168 source = new class_2168((text, error) -> lines.add((error ? "error: " : "") + text), level, player, host().server);
        host().runCommand(source, command);
        return lines;
    }
}
