/*
 * Tests the keyname subcommands on the shared server and checks both their chat replies and what
 * they save to the keynames file. Every test begins from an empty pool, so entries added by one
 * test never reach another.
 */
package com.dalrozo.aidbwapi_core.command;

import com.dalrozo.aidbwapi_core.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static com.dalrozo.aidbwapi_core.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyNameCommandsTest {
    private static final Path FILE = Path.of("config", "aidbwapi_core-keynames.json");

    @BeforeEach
    void emptyPool() throws Exception {
        // Writes an empty pool and reloads before each test.
        TestServer.useKeyNames("{\"keyNames\": {}, \"models\": []}");
    }

    @Test
    void addRefusesADuplicateAndInfoMasksTheKey() throws Exception {
        // The quoted URL is stored without its quotes, as the info output below shows.
        assertEquals(List.of("[AiDb] Added KeyName: k"), run("dbwapi keyname add k \"http://127.0.0.1:1/v1\" sk-123456"));
        // A second add with the same name is refused even with a different URL and key.
        assertEquals(List.of("[AiDb] Already exists: k"), run("dbwapi keyname add k http://other other"));
        // The key sk-123456 is shown as its first four characters followed by ****.
        assertEquals(List.of("[AiDb] KeyName: k", "[AiDb]   URL: http://127.0.0.1:1/v1", "[AiDb]   Key: sk-1****"),
                run("dbwapi keyname info k"));
        assertEquals(List.of("[AiDb] KeyName not found: nope"), run("dbwapi keyname info nope"));

        run("dbwapi keyname add short u abcd");
        // For a four-character key no characters are shown, only ****.
        assertEquals("[AiDb]   Key: ****", run("dbwapi keyname info short").get(2));
    }

    @Test
    void anEmptyOrNullFieldFileLoadsAsAnEmptyPool() throws Exception {
        // An empty file loads as an empty pool.
        TestServer.useKeyNames("");
        assertEquals(List.of("[AiDb] No KeyNames registered."), run("dbwapi keyname list"));
        assertEquals(List.of("[AiDb] No models registered."), run("dbwapi model list"));

        // Null fields are treated as empty maps or lists, so adding to them works right after the
        // load.
        TestServer.useKeyNames("{\"keyNames\": null, \"models\": null}");
        assertEquals(List.of("[AiDb] Added KeyName: k"), run("dbwapi keyname add k u x"));
        assertEquals(List.of("[AiDb] Added model: k.m"), run("dbwapi model add k.m"));
    }

    @Test
    void removeWarnsFirstThenDeletesTheKeyNameWithItsModels() throws Exception {
        run("dbwapi keyname add k u x");
        run("dbwapi keyname add other u x");
        run("dbwapi model add k.m");
        run("dbwapi model add other.m");

        // Without true, or with false, remove only prints the confirming command and leaves the
        // file unchanged.
        assertEquals(List.of("[AiDb] DELETE k ? -> /dbwapi keyname remove k true"), run("dbwapi keyname remove k"));
        assertEquals(List.of("[AiDb] DELETE k ? -> /dbwapi keyname remove k true"), run("dbwapi keyname remove k false"));
        assertTrue(Files.readString(FILE).contains("\"k\""));

        // The confirmed remove deletes k together with k.m. Only other.m is left, hence one entry.
        assertEquals(List.of("[AiDb] Deleted: k"), run("dbwapi keyname remove k true"));
        String saved = Files.readString(FILE);
        assertFalse(saved.contains("\"k\""), saved);
        assertEquals("[AiDb] Model list (1 entries)", run("dbwapi model list").get(0));
    }

    @Test
    void setKeyAndSetUrlAreSaved() throws Exception {
        run("dbwapi keyname add k u x");
        // Quotes allow a key with a space, and both changes are written to the file.
        assertEquals(List.of("[AiDb] Updated API key for: k"), run("dbwapi keyname setkey k \"new key\""));
        assertEquals(List.of("[AiDb] Updated URL for: k"), run("dbwapi keyname seturl k http://127.0.0.1:2/v1"));
        String saved = Files.readString(FILE);
        assertTrue(saved.contains("\"apiKey\": \"new key\"") && saved.contains("\"apiUrl\": \"http://127.0.0.1:2/v1\""), saved);
        assertEquals(List.of("[AiDb] KeyName not found: nope"), run("dbwapi keyname seturl nope u"));
    }
}
