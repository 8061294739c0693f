package com.dalrozo.aidbwapi_core.command;

import com.dalrozo.aidbwapi_core.TestServer;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GeneralCommandsTest {

    @Test
    void statusAndKeyNameListRunThroughTheRegisteredTree() throws Exception {
        List<String> status = TestServer.run("/dbwapi status");
        assertEquals("[AiDb] Status - KeyNames: " + KeyNameManager.getConfig().keyNames.size(), status.get(0));
        assertEquals(4, status.size());

        TestServer.run("dbwapi keyname add listed https://example.invalid/v1 abcdefgh");
        List<String> list = TestServer.run("/dbwapi keyname list");
        assertEquals("[AiDb] KeyName list (" + KeyNameManager.getConfig().keyNames.size() + " entries)", list.get(0));
        assertTrue(list.contains("[AiDb]   listed | https://example.invalid/v1 | Key: abcd****"), list.toString());
    }
}
