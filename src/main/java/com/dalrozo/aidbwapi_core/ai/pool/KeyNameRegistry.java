/*
 * Wraps the key-name map inside the KeyNameManager config. The map is looked up again on every
 * call. Each add, update or remove saves the config right away.
 */
package com.dalrozo.aidbwapi_core.ai.pool;

import com.dalrozo.aidbwapi_core.config.KeyNameEntry;
import com.dalrozo.aidbwapi_core.config.KeyNameManager;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class KeyNameRegistry {
    private Map<String, KeyNameEntry> getKeyNames() {
        return KeyNameManager.getConfig().keyNames;
    }

    public KeyNameEntry get(String name) {
        return getKeyNames().get(name);
    }

    /**
     * Map.put replaces any entry already stored under the same name, so this both adds and
     * updates.
     */
    public void addOrUpdate(String name, String apiUrl, String apiKey) {
        getKeyNames().put(name, new KeyNameEntry(apiUrl, apiKey));
        KeyNameManager.save();
    }

    public void remove(String name) {
        getKeyNames().remove(name);
        KeyNameManager.save();
    }

    /**
     * Read-only view of the live key set, so names added or removed later show through it.
     */
    public Set<String> getNames() {
        return Collections.unmodifiableSet(getKeyNames().keySet());
    }
}
