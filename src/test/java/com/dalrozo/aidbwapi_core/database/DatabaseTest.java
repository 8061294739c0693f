/*
 * Exercises category storage end to end: each test makes sure the shared test server runs,
 * registers a category through AiCoreAPI, then checks the handle, the JSON files under
 * world/aidbwapi_core or the lines a console command prints through TestServer.run. A category
 * folder holds global.json and players/<uuid>.json, as the paths the tests read and delete show.
 * Each test uses its own category name, since the API instance and the world folder are shared by
 * all of them.
 */
package com.dalrozo.aidbwapi_core.database;

import com.dalrozo.aidbwapi_core.TestServer;
import com.dalrozo.aidbwapi_core.api.AiCoreAPI;
import com.dalrozo.aidbwapi_core.api.CategoryDatabaseHandle;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static com.dalrozo.aidbwapi_core.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DatabaseTest {
    private static final Path ROOT = Path.of("world", "aidbwapi_core");
    private final AiCoreAPI api = AiCoreAPI.getInstance();

    @BeforeEach
    void started() throws Exception {
        TestServer.get();
    }

    /**
     * Registers first and only then fetches the handle, because getCategoryDatabase returns null
     * for a name that has not been registered, as the first test checks.
     */
    private CategoryDatabaseHandle category(String name) {
        api.registerCategory(name);
        return api.getCategoryDatabase(name);
    }

    @Test
    void categoriesKeepPlayerAndGlobalValuesInTheWorld() throws Exception {
        assertNull(api.getCategoryDatabase("quests"));
        CategoryDatabaseHandle db = category("quests");
        UUID steve = UUID.randomUUID();
        UUID alex = UUID.randomUUID();
        db.getPlayerDB().set(steve, "level", 5);
        db.getGlobalDB().set("season", "winter");
        assertEquals(5, db.getPlayerDB().get(steve, "level"));
        // A fresh PlayerDatabase on the same folder reads 5.0 rather than 5, so the value went
        // through the JSON file on disk and came back as a double.
        assertEquals(5.0, new PlayerDatabase(ROOT.resolve("quests")).get(steve, "level"));

        Path players = ROOT.resolve("quests/players");
        Files.writeString(players.resolve(alex + ".json"), "{\"level\": 2}");
        // A file whose name is not a UUID; the expected set holds only steve and alex, so
        // getAllPlayerIds scans the folder on disk and skips such names.
        Files.writeString(players.resolve("notes.json"), "{}");
        assertEquals(Set.of(steve, alex), Set.copyOf(db.getPlayerDB().getAllPlayerIds()));

        Files.writeString(ROOT.resolve("quests/global.json"), "{\"season\": \"summer\"}");
        // Rewriting global.json leaves the cached value unchanged until load() reads the file
        // again.
        assertEquals("winter", db.getGlobalDB().get("season"));
        db.getGlobalDB().load();
        assertEquals("summer", db.getGlobalDB().get("season"));
    }

    @Test
    void dbListAndInfoDescribeTheCategories() throws Exception {
        CategoryDatabaseHandle db = category("shop");
        db.getGlobalDB().set("open", true);
        db.getPlayerDB().set(UUID.randomUUID(), "coins", 3);

        assertTrue(run("dbwapi db list").contains("[AiDb] - shop"));
        assertEquals(List.of("[AiDb]  Category Info: shop", "[AiDb]  Root Path: shop", "[AiDb]  GlobalDB Keys: 1",
                "[AiDb]  PlayerDB Cached Users: 1"), run("dbwapi db info shop"));
        assertEquals(List.of("[AiDb] Category not found: nope"), run("dbwapi db info nope"));
    }

    @Test
    void dbSaveWritesEveryCategoryAgain() throws Exception {
        CategoryDatabaseHandle db = category("saved");
        UUID player = UUID.randomUUID();
        db.getGlobalDB().set("key", "value");
        db.getPlayerDB().set(player, "coins", 3);
        // Deleting both files means the save command has to write them again from memory.
        Files.delete(ROOT.resolve("saved/global.json"));
        Files.delete(ROOT.resolve("saved/players/" + player + ".json"));

        assertEquals(List.of("[AiDb] Saving all databases...", "[AiDb] Save complete."), run("dbwapi db save"));
        assertTrue(Files.readString(ROOT.resolve("saved/global.json")).contains("\"key\": \"value\""));
        assertTrue(Files.readString(ROOT.resolve("saved/players/" + player + ".json")).contains("\"coins\": 3"));
    }

    @Test
    void storageFailuresAreQueuedAsDbErrors() throws Exception {
        run("dbwapi db errors clear");
        Files.createDirectories(ROOT.resolve("broken"));
        Files.writeString(ROOT.resolve("broken/global.json"), "{not json");
        // A plain file where the blocked category folder would go, so making its players folder
        // fails (MKDIR) and so does writing its global.json (WRITE), while the invalid JSON of
        // broken gives the READ error.
        Files.writeString(ROOT.resolve("blocked"), "a file where the category folder would be");
        category("broken");
        category("blocked").getGlobalDB().set("key", "value");

        List<String> errors = run("dbwapi db errors");
        assertEquals(3, errors.size(), errors.toString());
        assertTrue(errors.get(0).matches("\\[AiDb] \\[[\\d:]+] \\[READ] world.aidbwapi_core.broken.global\\.json - .+"), errors.get(0));
        assertTrue(errors.get(1).matches("\\[AiDb] \\[[\\d:]+] \\[MKDIR] world.aidbwapi_core.blocked.players - .+"), errors.get(1));
        assertTrue(errors.get(2).matches("\\[AiDb] \\[[\\d:]+] \\[WRITE] world.aidbwapi_core.blocked.global\\.json - .+"), errors.get(2));
        // A count lists only the last errors of the queue: 1 gives just errors.get(2), the WRITE
        // error.
        assertEquals(List.of(errors.get(2)), run("dbwapi db errors 1"));
        assertTrue(run("dbwapi status").contains("[AiDb]   DB Errors (queued): 3"));
        run("dbwapi db errors clear");
        assertEquals(List.of("[AiDb] No DB errors found."), run("dbwapi db errors"));
    }
}
