package com.dalrozo.aidbwapi_core;

import net.minecraft.commands.CommandSourceStack;
import standin.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

/**
 * Loads the mod once per test run on the stand-in server, in a fresh game dir (target/test-run),
 * and runs typed lines as console commands.
 */
public final class TestServer {
    private static StandInServer server;

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            delete(Path.of("config"));
            delete(Path.of("world"));
            server = StandInServer.start();
        }
        return server;
    }

    /** The chat lines a source of the given permission level receives; later lines are added as they come. */
    public static List<String> run(String line, int permissionLevel) throws Exception {
        List<String> lines = new CopyOnWriteArrayList<>();
        get().run(line, new CommandSourceStack(permissionLevel, lines::add));
        return lines;
    }

    public static List<String> run(String line) throws Exception {
        return run(line, 4);
    }

    /** Replaces the keynames file and reloads, as an admin who edits it by hand. */
    public static void useKeyNames(String json) throws Exception {
        get();
        Files.writeString(Path.of("config", "aidbwapi_core-keynames.json"), json);
        run("dbwapi reload");
    }

    /** Waits until lines holds at least count lines, for replies sent from another thread. */
    public static List<String> await(List<String> lines, int count) throws InterruptedException {
        for (int i = 0; i < 200 && lines.size() < count; i++) {
            Thread.sleep(50);
        }
        return lines;
    }

    public static void delete(Path path) throws IOException {
        if (!Files.exists(path)) return;
        try (Stream<Path> files = Files.walk(path)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        }
    }
}
