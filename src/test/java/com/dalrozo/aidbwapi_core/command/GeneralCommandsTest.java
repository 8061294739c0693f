/*
 * Checks the server-wide behavior of the dbwapi command tree on the shared test server: the files
 * written at start, reload, status, version, permission checks and tab completion. Each command is
 * run as a console line, and the test asserts on the chat lines sent back.
 */
package com.dalrozo.aidbwapi_core.command;

import com.dalrozo.aidbwapi_core.TestServer;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import net.minecraft.commands.CommandSourceStack;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeneralCommandsTest {

    @Test
    void startWritesConfigFilesAndTheWorldFolder() throws Exception {
        // The first get() wipes the config and world folders and starts the server, so these files
        // come from the mod's start-up.
        TestServer.get();
        assertTrue(Files.readString(Path.of("config", "aidbwapi_core-common.toml")).contains("commandPermissionLevel = 2"));
        assertTrue(Files.isDirectory(Path.of("world", "aidbwapi_core")));

        // With the keynames file gone, reload writes the default pool again, and the check looks
        // for two of its entries.
        Files.delete(Path.of("config", "aidbwapi_core-keynames.json"));
        TestServer.run("dbwapi reload");
        String keyNames = Files.readString(Path.of("config", "aidbwapi_core-keynames.json"));
        assertTrue(keyNames.contains("\"openrouter\"") && keyNames.contains("llama-3.1-8b-instant"), keyNames);
    }

    @Test
    void statusAndKeyNameListRunThroughTheRegisteredTree() throws Exception {
        // A leading slash is accepted like a plain command. The first line counts the loaded key
        // names, and four lines are sent in total.
        List<String> status = TestServer.run("/dbwapi status");
        assertEquals("[AiDb] Status - KeyNames: " + KeyNameManager.getConfig().keyNames.size(), status.get(0));
        assertEquals(4, status.size());

        TestServer.run("dbwapi keyname add listed https://example.invalid/v1 abcdefgh");
        List<String> list = TestServer.run("/dbwapi keyname list");
        assertEquals("[AiDb] KeyName list (" + KeyNameManager.getConfig().keyNames.size() + " entries)", list.get(0));
        // List masks the key to its first four characters, so abcdefgh shows as abcd****.
        assertTrue(list.contains("[AiDb]   listed | https://example.invalid/v1 | Key: abcd****"), list.toString());
    }

    @Test
    void reloadRereadsBothFilesAndSortsModels() throws Exception {
        Path toml = Path.of("config", "aidbwapi_core-common.toml");
        TestServer.get();
        // Edits the TOML on disk. useKeyNames then runs reload, which must reread this file as
        // well as the keynames file.
        Files.writeString(toml, Files.readString(toml).replaceAll("requestTimeoutSeconds = \\d+", "requestTimeoutSeconds = 33"));
        TestServer.useKeyNames("""
                {"keyNames": {"k": {"apiUrl": "http://127.0.0.1:1/v1", "apiKey": "x"}},
                 "models": [{"keyName": "k", "modelName": "late", "priority": 9, "enabled": true},
                            {"keyName": "k", "modelName": "early", "priority": 1, "enabled": true}]}""");

        assertEquals(List.of("[AiDb] Debug Logging: false", "[AiDb] Timeout(sec): 33"), TestServer.run("dbwapi config show"));
        List<String> models = TestServer.run("dbwapi model list");
        // The list is sorted by priority, so early (1) comes before late (9) even though it is
        // second in the file.
        assertTrue(models.get(1).contains("[1] k.early") && models.get(2).contains("[9] k.late"), models.toString());
    }

    @Test
    void versionComesFromTheModMetadata() throws Exception {
        String line = TestServer.run("dbwapi version").get(0);
        assertTrue(line.matches("\\[AiDb] AI Databasewapi Core v\\d+\\.\\d+\\.\\d+"), line);
    }

    @Test
    void sourcesBelowThePermissionLevelCannotUseTheCommands() throws Exception {
        // Below level 2, the default command permission level, the command is hidden from the
        // source as if it did not exist. At level 0 it is not even offered as a completion.
        assertEquals(List.of("Unknown or incomplete command"), TestServer.run("dbwapi status", 1));
        assertEquals("[AiDb] Status - KeyNames: ", TestServer.run("dbwapi status", 2).get(0).replaceAll("\\d+$", ""));
        assertEquals(List.of(), TestServer.get().complete("dbw", new CommandSourceStack(0, line -> {})));
    }

    @Test
    void tabCompletesKeyNamesAndModelIds() throws Exception {
        // These models have no "enabled" field, and completion still lists them.
        TestServer.useKeyNames("""
                {"keyNames": {"alpha": {"apiUrl": "u", "apiKey": "x"}, "beta": {"apiUrl": "u", "apiKey": "x"}},
                 "models": [{"keyName": "alpha", "modelName": "m1", "priority": 1},
                            {"keyName": "beta", "modelName": "m2", "priority": 2}]}""");
        CommandSourceStack console = new CommandSourceStack(4, line -> {});

        // Completion ignores case, so "AL" matches alpha.
        assertEquals(List.of("alpha"), TestServer.get().complete("dbwapi keyname setkey AL", console));
        assertEquals(List.of("alpha.m1", "beta.m2"), TestServer.get().complete("dbwapi model move ", console));
        // Completes the direction after a model id.
        assertEquals(List.of("up", "down"), TestServer.get().complete("dbwapi model move beta.m2 ", console));
    }
}
