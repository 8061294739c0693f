/*
 * Checks that ErrorLogger holds AI and DB errors in memory queues and writes them to JSON files
 * under world/aidbwapi_core/log only when the test server stops, after which both queues are empty
 * and the oldest AI log file has been removed.
 */
package com.dalrozo.aidbwapi_core.log;

import com.dalrozo.aidbwapi_core.TestServer;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ErrorLogTest {

    private static List<Path> files(Path dir) throws Exception {
        // Try-with-resources closes the directory stream that Files.list keeps open.
        try (Stream<Path> files = Files.list(dir)) {
            return files.toList();
        }
    }

    @Test
    void queuedErrorsAreWrittenAtServerStopAndTheOldestFilesDeleted() throws Exception {
        TestServer.get();
        Path aiLogs = Path.of("world", "aidbwapi_core", "log", "error_ai");
        TestServer.delete(aiLogs.getParent());
        Files.createDirectories(aiLogs);
        for (int i = 0; i < 20; i++) {
            Path old = Files.writeString(aiLogs.resolve("error_ai_old" + i + ".json"), "[]");
            // Gives old0 the oldest modification time and old19 the newest, so the pruning order
            // is known.
            Files.setLastModifiedTime(old, FileTime.fromMillis(1_000_000L + i));
        }
        ErrorLogger.logAiError("k.m", "TIMEOUT", "too slow");
        ErrorLogger.logDbError("world/aidbwapi_core/x/global.json", "READ", "bad json");

        TestServer.get().stop();

        List<Path> ai = files(aiLogs);
        // Twenty old files plus the one written at stop make 21, and one is removed, the oldest by
        // modification time.
        assertEquals(20, ai.size());
        assertFalse(Files.exists(aiLogs.resolve("error_ai_old0.json")));
        assertTrue(Files.exists(aiLogs.resolve("error_ai_old1.json")));
        Path written = ai.stream().filter(p -> p.getFileName().toString().matches("error_ai_\\d{4}-\\d\\d-\\d\\d_\\d{4}\\.json")).findFirst().orElseThrow();
        assertTrue(Files.readString(written).contains("\"message\": \"too slow\""));
        List<Path> db = files(aiLogs.resolveSibling("error_db"));
        assertTrue(Files.readString(db.get(0)).contains("\"errorType\": \"READ\""));
        assertEquals(0, ErrorLogger.getAiErrorQueueSize() + ErrorLogger.getDbErrorQueueSize());

        ErrorLogger.logAiError("k.m", "TIMEOUT", "slow again");
        TestServer.get().stop();
        StringBuilder all = new StringBuilder();
        for (Path file : files(aiLogs)) {
            all.append(Files.readString(file));
        }
        // Reading every file covers both outcomes of the second stop, a new file or one shared
        // with the first message.
        assertTrue(all.toString().contains("too slow") && all.toString().contains("slow again"), all.toString());
    }
}
